/*
 * Holds an uploaded file's id and URL; missing keys give id 0 and an empty URL.
 */
package com.miretor.wingdriver.data

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class FileUploadData : Serializable {

    var fileUrl: String? = null
    var id: Long? = null

    constructor()

    @Throws(JSONException::class)
    constructor(j: JSONObject) {

        id = j.optLong("id", 0)
        fileUrl = j.optString("url")

    }
}
