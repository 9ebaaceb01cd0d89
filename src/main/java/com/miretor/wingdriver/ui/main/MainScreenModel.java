package com.miretor.wingdriver.ui.main;

/**
 * The model shared by the main screen's fragments.
 */
public class MainScreenModel {
}
