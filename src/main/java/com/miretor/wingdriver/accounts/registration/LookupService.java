package com.miretor.wingdriver.accounts.registration;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.CityItem;
import com.miretor.wingdriver.data.MarketPlaceItem;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The public lists the registration reads (cities, supported countries), through the app's
 * UserService. Not for the main thread.
 */
final class LookupService {

    private LookupService() {
    }

    static ArrayList<CityItem> getCity(int countryId) throws JSONException, IOException {
        return App.getInstance().getComponent().userService().getCity(countryId);
    }

    static ArrayList<MarketPlaceItem> getCountry() throws JSONException, IOException {
        return App.getInstance().getComponent().userService().getCountry();
    }
}
