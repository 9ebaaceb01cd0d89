/*
 * Reads a marketplace id and its country from JSON in init; the private setters mean only this
 * parsing sets them.
 */
package com.miretor.wingdriver.data

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class MarketPlaceItem @Throws(JSONException::class) constructor(obj: JSONObject) : Serializable {

    var marketPlaceId: Long = 0
        private set
    var country: CountryMarketPlace? = null
        private set

    init {
        // An absent or null marketplace_id gives 0.
        if (!obj.isNull("marketplace_id")) marketPlaceId = obj.optLong("marketplace_id")
        else marketPlaceId = 0
        if (!obj.isNull("country")) {
            val jsonObject = obj.getJSONObject("country")
            country = CountryMarketPlace(jsonObject)
        }
    }
}
