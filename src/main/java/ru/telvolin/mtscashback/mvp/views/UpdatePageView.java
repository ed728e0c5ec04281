package ru.telvolin.mtscashback.mvp.views;

import com.arellomobile.mvp.MvpView;

/**
 * Интерфейс для представления окран обновления
 */
public interface UpdatePageView extends MvpView{
}
