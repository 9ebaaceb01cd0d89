/*
 * Holds terminal-wide limits as strings together with a list of contactless limit entries. The
 * constructor empties the string fields, while the list is only set through its setter.
 */
package com.galvevik.mpossdk.api.limits;

import java.util.List;

public class TerminalLimits {
    private String MAXSAFDepth;
    private String MAXSAFAmount;
    private String idleTime;
    private String MAXReconAmount;
    private String MAXReconCount;
    private String QRPrintIndicator;
    private String GPSLocation;

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are seen here; passing null clears it.
     */
    public void setContactlessLimits(List<ContactlessLimits> contactlessLimits) {
        this.contactlessLimits = contactlessLimits;
    }

    /**
     * Package-private and not touched by the constructor, so it stays null until the setter runs.
     */
    List<ContactlessLimits> contactlessLimits;

    public TerminalLimits() {
        MAXSAFDepth = "";
        MAXSAFAmount = "";
        idleTime = "";
        MAXReconAmount = "";
        MAXReconCount = "";
        QRPrintIndicator = "";
        GPSLocation = "";
    }

    public void setGPSLocation(String GPSLocation) {
        this.GPSLocation = GPSLocation;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public void setMAXReconAmount(String MAXReconAmount) {
        this.MAXReconAmount = MAXReconAmount;
    }

    public void setMAXReconCount(String MAXReconCount) {
        this.MAXReconCount = MAXReconCount;
    }

    public void setMAXSAFAmount(String MAXSAFAmount) {
        this.MAXSAFAmount = MAXSAFAmount;
    }

    public void setMAXSAFDepth(String MAXSAFDepth) {
        this.MAXSAFDepth = MAXSAFDepth;
    }

    public void setQRPrintIndicator(String QRPrintIndicator) {
        this.QRPrintIndicator = QRPrintIndicator;
    }
}
