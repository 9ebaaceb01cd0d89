/*
 * Parses delivery counters and a success rate from a report JSON object. Each value is read only
 * when its key exists and is not null; otherwise the zero default stays.
 */
package com.miretor.wingdriver.data

import java.io.Serializable
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

class FddsReport : Serializable {

    var deaTotal : Int = 0
    var deaDelivered : Int = 0
    var deaFails : Int = 0
    var deaPending : Int = 0
    var deaAttempt : Int = 0
    var pendingCOD = 0
    var successRate: Int = 0
    var fddsRate: Int = 0
    var hours = 0.0

    constructor()

    @Throws(JSONException::class)
    constructor(json:JSONObject){
        // getString returns "null" for a JSON null, so this check skips nulls; a non-numeric
        // string still makes getDouble or getInt throw.
        if (json.has("success_rate") && json.getString("success_rate") != "null"){
            // Rounded to the nearest integer; for example, 87.5 becomes 88.
            successRate = json.getDouble("success_rate").roundToInt()
        }
        if (json.has("all") && json.getString("all") != "null"){
            deaTotal = json.getInt("all")
        }
        if (json.has("progress") && json.getString("progress") != "null"){
            // The progress count is stored as deaAttempt.
            deaAttempt = json.getInt("progress")
        }
        if (json.has("delivered") && json.getString("delivered") != "null"){
            deaDelivered = json.getInt("delivered")
        }
        if (json.has("fails") && json.getString("fails") != "null"){
            deaFails = json.getInt("fails")
        }
        if (json.has("pending") && json.getString("pending") != "null"){
            deaPending = json.getInt("pending")
        }
    }
}
