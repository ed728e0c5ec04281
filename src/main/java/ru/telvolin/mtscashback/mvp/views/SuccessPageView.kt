package ru.telvolin.mtscashback.mvp.views

/**
 * Этот интерфейс описывает методы, применяемые для отображения или изменения отображения экрана успешной отправки заявки (Успех)
 */
interface SuccessPageView : MvpViewBase
