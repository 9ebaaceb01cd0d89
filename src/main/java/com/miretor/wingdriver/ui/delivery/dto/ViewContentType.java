package com.miretor.wingdriver.ui.delivery.dto;

/**
 * The content a SimpleFragmentActivity shows.
 */
public enum ViewContentType {
    ABOUT
}
