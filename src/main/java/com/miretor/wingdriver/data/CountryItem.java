package com.miretor.wingdriver.data;

import java.io.Serializable;

/**
 * A country of the phone code picker, with its phone code.
 */
public class CountryItem implements Serializable {

    private String phoneCode;

    public CountryItem(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
