/*
 * Builds a driver profile from a JSON object on top of what the User constructor reads. It maps
 * snake_case keys to properties, and also parses nested vehicle and country objects, a
 * brace-wrapped language list and a services string. Parsing has side effects: marketplace ids and
 * the country description are written straight into AppPreferences, so building a Driver from JSON
 * changes app-wide stored settings. Most optional keys are guarded with isNull, which is true both
 * for absent keys and for explicit JSON null, so the property keeps its declared default.
 */
package com.miretor.wingdriver.data

import com.miretor.wingdriver.network.gson.GsonHolder
import com.miretor.wingdriver.utility.AppPreferences
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class Driver : User {
    var driverId: Long? = null
    /**
     * The three requirement flags start true, and the JSON constructor also falls back to true
     * when their keys are absent.
     */
    var barcodeScanRequired: Boolean? = true
    var signatureRequired: Boolean? = true
    var idCardRequired: Boolean? = true
    var vehicleId: Int? = null
    var isDispatchable: Boolean = false
    var vehicle: Vehicle? = null
    var photo: String? = null
    var countryId: Long = 0
    var cityId: Long = 0
    /**
     * Number of decimal places; the JSON constructor uses 2 when decimal_point is missing, while
     * the no-arg constructor leaves 0.
     */
    var decimalPoint: Int = 0

    var isMale: Boolean = false
    var idNo: String? = null
    var countryName: String? = null
    var cityName: String? = null
    var fullAddress: String? = null
    var birthDate: Date? = null
    var birthDateString: String? = null
    var birthDateReadableFormat: String? = null
    var idExpiry: String? = null
    var idExpiryReadableFormat: String? = null
    var languages: List<String>? = null
    var licenseExpiry: String? = null
    var licenseExpiryReadableFormat: String? = null
    var licenseNo: String? = null
    var vehicleImageUrl: String? = ""
    /**
     * The image id fields start at 0 and are replaced only when the matching key is present and
     * not null.
     */
    var vehicleImageId: Long? = 0
    var imageUrl: String? = ""
    var imageId: Long? = 0
    var licenseImageUrl: String? = ""
    var licenseImageId: Long? = 0
    var emiratesIdFrontId: Long? = 0
    var emiratesIdBackId: Long? = 0
    var smsVerificationEnabled: Boolean? = false
    var licenseImage: String? = null
    var rtaCard: String? = null
    var emiratesIdBack: String? = null
    var emiratesIdFront: String? = null
    var companyTradeLicense: String? = null
    /**
     * Set only by the JSON constructor or setServices; stays null when no services key was sent.
     */
    private var services: MutableList<TaxiType>? = null

    var currency: String? = null

    constructor()

    @Throws(JSONException::class)
    constructor(j: JSONObject) : super(j) {
        id = j.optInt("user_id")
        // optLong and optInt give 0 for missing keys, so driverId and vehicleId become 0 rather
        // than null.
        driverId = j.optLong("driver_id")
        vehicleId = j.optInt("vehicle_id")
        decimalPoint = j.optInt("decimal_point", 2)
        barcodeScanRequired = j.optBoolean("barcode_scan_required", true)
        signatureRequired = j.optBoolean("signature_required", true)
        idCardRequired = j.optBoolean("id_card_required", true)
        if (!j.isNull("email")) email = j.optString("email")
        if (!j.isNull("first_name")) firstName = j.optString("first_name")
        if (!j.isNull("last_name")) lastName = j.optString("last_name")
        if (!j.isNull("phone")) phone = j.optString("phone")
        isDispatchable = j.optBoolean("dispatchable", false)
        // Falls back to true when is_male is absent, unlike the field's own false default.
        isMale = j.optBoolean("is_male", true)
        if (!j.isNull("birth_date")) {
            // The date string is wrapped as a JSON primitive so that the Gson instance from
            // GsonHolder, with its Date handling, does the parsing.
            val jsonElement = GsonHolder.gson.toJsonTree(j.optString("birth_date"))
            birthDate = GsonHolder.gson.fromJson(jsonElement, Date::class.java)
        }
        if (!j.isNull("license_image")) licenseImage = j.optString("license_image")
        if (!j.isNull("rta_card")) rtaCard = j.optString("rta_card")
        if (!j.isNull("emirates_id_front")) emiratesIdFront = j.optString("emirates_id_front")
        if (!j.isNull("company_trade_license")) companyTradeLicense = j.optString("company_trade_license")
        if (!j.isNull("emirates_id_back")) emiratesIdBack = j.optString("emirates_id_back")
        if (!j.isNull("photo")) photo = j.optString("photo")
        if (!j.isNull("image_id")) imageId = j.optLong("image_id")
        if (!j.isNull("emirates_id_back_id")) emiratesIdBackId = j.optLong("emirates_id_back_id")
        if (!j.isNull("emirates_id_front_id")) emiratesIdFrontId = j.optLong("emirates_id_front_id")
        if (!j.isNull("license_image_id")) licenseImageId = j.optLong("license_image_id")
        if (!j.isNull("vehicle")) {
            val vehicleJson = j.optJSONObject("vehicle")
            vehicle = Vehicle(vehicleJson)
        }
        if (!j.isNull("languages")) {
            // Languages arrive as "{a,b,...}": strip the braces and split on commas
            val languageJson = j.getString("languages")
            var languageString: String = languageJson.replace("\\{".toRegex(), "")
            languageString = languageString.replace("\\}".toRegex(), "")
            // Example: "{en,ar}" becomes "en,ar" and then ["en","ar"]. Spaces are kept, so "{en,
            // ar}" yields " ar" as the second entry, and dropLastWhile removes trailing empty
            // pieces.
            val splitArr = languageString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            languages = ArrayList<String>()
            Collections.addAll(languages as ArrayList<String>, *splitArr)
        }
        if (!j.isNull("bonus")) {
            // Read from the text as sent, so 0.1 stays 0.1; a non-numeric bonus is left unset.
            bonus = j.optString("bonus").toBigDecimalOrNull()
        }
        if (!j.isNull("services")) {
            // Matching is by substring on the raw text, so input order, quoting and duplicates
            // don't matter; the list is always built in DRIVER_ONLY, LOGISTICS, TAXI order.
            val services = j.getString("services")
            this.services = ArrayList()
            if (services.contains(TaxiType.DRIVER_ONLY.name))
                this.services!!.add(TaxiType.DRIVER_ONLY)
            if (services.contains(TaxiType.LOGISTICS.name))
                this.services!!.add(TaxiType.LOGISTICS)
            if (services.contains(TaxiType.TAXI.name))
                this.services!!.add(TaxiType.TAXI)
        }
        if (!j.isNull("marketplace_id")) {
            // This stores the id in preferences rather than on this object.
            AppPreferences.setMarketplaceId(j.optLong("marketplace_id"))
        }
        if (!j.isNull("marketplace_ids")) {
            val jsonArray = j.optJSONArray("marketplace_ids")
            val len = jsonArray.length()
            var str = ""
            // Joins the ids with commas: [3, 7] gives "3,7" and an empty array gives ""; a
            // non-numeric element makes getLong throw.
            for (i in 0 until len) {
                str = if (i == 0) {
                    jsonArray.getLong(i).toString()
                } else {
                    str + "," + jsonArray.getLong(i).toString()
                }
            }
            AppPreferences.setMarketplaceIds(str)
        }
        if (!j.isNull("country")) {
            val jsonObject = j.getJSONObject("country")
            // optString yields "" when name is missing; the description goes to AppPreferences,
            // not to this object.
            this.countryName = jsonObject.optString("name")
            AppPreferences.setCountryDescription(jsonObject.optString("description"))
        }
        if (!j.isNull("currency")) {
            val currencyObject = j.getJSONObject("currency")
            // getString throws if the currency object has no code, which aborts the whole
            // constructor.
            currency = currencyObject.getString("code")
        }
        // This key is camelCase, unlike the other keys read here.
        if (!j.isNull("smsVerificationEnabled")) {
            this.smsVerificationEnabled = j.optBoolean("smsVerificationEnabled")
        }
    }

    fun setServices(services: MutableList<TaxiType>) {
        this.services = services
    }

    override fun toString(): String {
        // Lists only the identity and contact fields.
        return "Driver{id=$id, first_name='$firstName', last_name='$lastName', phone='$phone', email='$email'}"
    }

}
