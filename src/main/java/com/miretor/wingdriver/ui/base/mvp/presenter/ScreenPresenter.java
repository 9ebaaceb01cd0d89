package com.miretor.wingdriver.ui.base.mvp.presenter;

/**
 * The presenter of a screen fragment, for the screen's model type M.
 */
public class ScreenPresenter<M> {
}
