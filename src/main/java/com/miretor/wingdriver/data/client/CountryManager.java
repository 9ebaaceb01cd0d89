package com.miretor.wingdriver.data.client;

import android.content.Context;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.CountryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * The countries a phone number can belong to and their calling codes (from the phone number
 * library's data), by two-letter country code.
 */
public class CountryManager {

    private static CountryManager instance;

    private final PhoneNumberUtil phoneNumberUtil;

    private CountryManager() {
        phoneNumberUtil = App.getPhoneNumberUtil();
    }

    public static synchronized CountryManager getInstance(Context context) {
        if (instance == null) instance = new CountryManager();
        return instance;
    }

    /**
     * The country with its calling code, e.g. "AE" as "+971"; null for an unknown code.
     */
    public CountryItem getCountryItemByCode(String iso2) {
        int code = iso2 == null ? 0 : phoneNumberUtil.getCountryCodeForRegion(iso2.toUpperCase(Locale.US));
        return code == 0 ? null : new CountryItem("+" + code);
    }

    /**
     * The two-letter codes of all countries, in the order of their names.
     */
    public List<String> getCountryCodes() {
        List<String> codes = new ArrayList<>(phoneNumberUtil.getSupportedRegions());
        Collections.sort(codes, (a, b) -> getCountryName(a).compareToIgnoreCase(getCountryName(b)));
        return codes;
    }

    public String getCountryName(String iso2) {
        return new Locale("", iso2).getDisplayCountry();
    }
}
