package com.miretor.wingdriver.data;

import java.util.ArrayList;

/**
 * EventBus event that hands a job's order statuses and signature back to the job screen, from the
 * pickup signature screen (fromCompletedPage) or the failure reasons.
 */
public class FailedJobReasonEvent {

    private ArrayList<OrderJobStatusDTO> lists;
    private OrderSignatureDTO signatureDTO;
    private boolean fromCompletedPage;
    private boolean pickup;
    private boolean hasFailed;

    public ArrayList<OrderJobStatusDTO> getLists() {
        return lists;
    }

    public void setLists(ArrayList<OrderJobStatusDTO> lists) {
        this.lists = lists;
    }

    public OrderSignatureDTO getSignatureDTO() {
        return signatureDTO;
    }

    public void setSignatureDTO(OrderSignatureDTO signatureDTO) {
        this.signatureDTO = signatureDTO;
    }

    public boolean isFromCompletedPage() {
        return fromCompletedPage;
    }

    public void setFromCompletedPage(boolean fromCompletedPage) {
        this.fromCompletedPage = fromCompletedPage;
    }

    public boolean isPickup() {
        return pickup;
    }

    public void setPickup(boolean pickup) {
        this.pickup = pickup;
    }

    public boolean getHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }
}
