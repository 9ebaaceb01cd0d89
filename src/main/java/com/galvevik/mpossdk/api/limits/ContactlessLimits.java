/*
 * Holds one set of contactless limit values as strings, keyed by an ID string. The constructor
 * empties every field and each setter stores its argument unchanged, so amounts are never parsed
 * or range-checked here.
 */
package com.galvevik.mpossdk.api.limits;

public class ContactlessLimits {
    private String ID;
    private String tranCtlsLimit;
    private String CVMCtlsReqLimit;
    private String ctlsFloorLimit;

    public ContactlessLimits() {
        ID = "";
        tranCtlsLimit = "";
        CVMCtlsReqLimit = "";
        ctlsFloorLimit = "";
    }

    public void setCVMCtlsReqLimit(String CVMCtlsReqLimit) {
        this.CVMCtlsReqLimit = CVMCtlsReqLimit;
    }

    public void setCtlsFloorLimit(String ctlsFloorLimit) {
        this.ctlsFloorLimit = ctlsFloorLimit;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setTranCtlsLimit(String tranCtlsLimit) {
        this.tranCtlsLimit = tranCtlsLimit;
    }
}
