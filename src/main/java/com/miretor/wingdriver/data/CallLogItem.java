/*
 * Call log model, filled either by the JSON constructor or by hand through the empty constructor
 * and the setters. Every field is boxed, so a value the reply did not carry stays null rather than
 * 0 or false. The nested driver object is flattened into the three driver fields.
 */
package com.miretor.wingdriver.data;

import org.json.JSONObject;

import java.util.Date;

/**
 * A phone call log of an order, as the call-logs endpoint holds it.
 */
public class CallLogItem {

    private Long id;
    private String calledNumber;
    private String callerNumber;
    private Integer duration;
    private String lastAction;
    /**
     * The JSON constructor fills only logDate, with the raw log_date text; callLogDate stays null
     * unless it is set by hand.
     */
    private Date callLogDate;
    private String logDate;
    private String memberName;
    private Long orderId;
    /**
     * Read from the recorded_file key.
     */
    private String recordFileUrl;
    private String sourceType;
    private String type;
    private String uniqueId;
    /**
     * Latitude and longitude come from the lat and lng keys.
     */
    private Double latitude;
    private Double longitude;
    private Long driverId;
    private String driverName;
    private String driverPhone;

    /**
     * Leaves every field null for the setters to fill.
     */
    public CallLogItem() {
    }

    /**
     * Reads the keys that createOrUpdateCallLog sends; missing or null keys stay null.
     */
    public CallLogItem(JSONObject json) {
        // isNull is true for a missing key as well as for JSON null, so each opt call runs only on
        // a present value. optLong turns a numeric string such as "42" into 42, and any other
        // non-number into 0.
        if (!json.isNull("id")) id = json.optLong("id");
        // optString gives the text of any value, so a number such as 5551234 becomes "5551234".
        if (!json.isNull("called_number")) calledNumber = json.optString("called_number");
        if (!json.isNull("caller_number")) callerNumber = json.optString("caller_number");
        // optInt truncates a fractional value, so 12.7 becomes 12.
        if (!json.isNull("duration")) duration = json.optInt("duration");
        if (!json.isNull("last_action")) lastAction = json.optString("last_action");
        if (!json.isNull("log_date")) logDate = json.optString("log_date");
        if (!json.isNull("member_name")) memberName = json.optString("member_name");
        if (!json.isNull("order_id")) orderId = json.optLong("order_id");
        if (!json.isNull("recorded_file")) recordFileUrl = json.optString("recorded_file");
        if (!json.isNull("source_type")) sourceType = json.optString("source_type");
        if (!json.isNull("type")) type = json.optString("type");
        if (!json.isNull("unique_id")) uniqueId = json.optString("unique_id");
        // optDouble gives NaN for a value that is not a number, so the field then holds NaN, not
        // null.
        if (!json.isNull("lat")) latitude = json.optDouble("lat");
        if (!json.isNull("lng")) longitude = json.optDouble("lng");
        // optJSONObject returns null when driver is missing or is not an object, leaving the three
        // driver fields null.
        JSONObject driver = json.optJSONObject("driver");
        if (driver != null) {
            // Inside driver the same null rule holds for each key, so a driver with only an id
            // leaves the name and phone null.
            if (!driver.isNull("id")) driverId = driver.optLong("id");
            if (!driver.isNull("name")) driverName = driver.optString("name");
            if (!driver.isNull("phone")) driverPhone = driver.optString("phone");
        }
    }

    public Long getId() {
        return id;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getLastAction() {
        return lastAction;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public Date getCallLogDate() {
        return callLogDate;
    }

    public void setCallLogDate(Date callLogDate) {
        this.callLogDate = callLogDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getRecordFileUrl() {
        return recordFileUrl;
    }

    public void setRecordFileUrl(String recordFileUrl) {
        this.recordFileUrl = recordFileUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }
}
