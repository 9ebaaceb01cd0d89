package com.miretor.wingdriver.utility;

/**
 * The kinds of card terminal the app can take a card payment with.
 */
public enum PosTerminalType {
    /**
     * The Bluetooth mPOS terminal, driven through the com.galvevik.mpossdk SDK.
     */
    MPOS_INTERSOFT
}
