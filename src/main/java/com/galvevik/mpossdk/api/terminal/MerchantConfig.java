/*
 * Holds merchant and retailer settings, such as naming, currency, country, language and
 * store-and-forward limits, as strings filled by setters. The object is plain data with no logic
 * tying its fields together.
 */
package com.galvevik.mpossdk.api.terminal;

public class MerchantConfig {

    private String retailerNameEng;
    private String retailerNumber;
    private String downloadPhone;
    private String terminalSerialNo;
    private String currencyCode;
    private String countryCode;
    private String currencyExponent;
    private String emvEermType;
    private String currencySymbolEng;
    private String currencySymbolArb;
    private String retailerLanguage;
    private String autoLoadFlag;
    private String SAFRetryLimit;
    private String SAFLimit;

    /**
     * Starts every field as an empty string, so an object that was never filled still yields empty
     * values instead of null; a setter given null will still store null.
     */
    public MerchantConfig() {
        retailerNameEng = "";
        retailerNumber ="";
        downloadPhone ="";
        terminalSerialNo ="";
        currencyCode ="";
        countryCode ="";
        currencyExponent ="";
        emvEermType ="";
        currencySymbolEng ="";
        currencySymbolArb ="";
        retailerLanguage ="";
        autoLoadFlag ="";
        SAFRetryLimit = "";
        SAFLimit ="";
    }

    public void setAutoLoadFlag(String autoLoadFlag) {
        this.autoLoadFlag = autoLoadFlag;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * The exponent is kept as text like the currency code beside it; nothing here converts it to a
     * number or checks it against that code.
     */
    public void setCurrencyExponent(String currencyExponent) {
        this.currencyExponent = currencyExponent;
    }

    /**
     * The Arabic and English symbols are separate fields, and setting one leaves the other
     * unchanged.
     */
    public void setCurrencySymbolArb(String currencySymbolArb) {
        this.currencySymbolArb = currencySymbolArb;
    }

    public void setCurrencySymbolEng(String currencySymbolEng) {
        this.currencySymbolEng = currencySymbolEng;
    }

    public void setDownloadPhone(String downloadPhone) {
        this.downloadPhone = downloadPhone;
    }

    public void setEmvEermType(String emvEermType) {
        this.emvEermType = emvEermType;
    }

    public void setRetailerLanguage(String retailerLanguage) {
        this.retailerLanguage = retailerLanguage;
    }

    public void setRetailerNameEng(String retailerNameEng) {
        this.retailerNameEng = retailerNameEng;
    }

    public void setRetailerNumber(String retailerNumber) {
        this.retailerNumber = retailerNumber;
    }

    /**
     * The SAF limit and SAF retry limit are independent strings; no check ensures either is
     * numeric or non-negative.
     */
    public void setSAFLimit(String SAFLimit) {
        this.SAFLimit = SAFLimit;
    }

    public void setSAFRetryLimit(String SAFRetryLimit) {
        this.SAFRetryLimit = SAFRetryLimit;
    }

    public void setTerminalSerialNo(String terminalSerialNo) {
        this.terminalSerialNo = terminalSerialNo;
    }
}
