package ru.telvolin.mtscashback.mvp.views;

/**
 * Интерфейс для представления экрана авторизации
 */
public interface SignInView extends MvpViewBase {
}
