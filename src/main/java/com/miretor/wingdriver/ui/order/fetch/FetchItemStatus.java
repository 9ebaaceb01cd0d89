package com.miretor.wingdriver.ui.order.fetch;

/**
 * The state of a fetch (shopping) item; toString() gives the wire string, since org.json writes
 * the constant through it.
 */
public enum FetchItemStatus {

    AWAITING_CONFIRMATION("awaiting_confirmation");

    String value;

    FetchItemStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
