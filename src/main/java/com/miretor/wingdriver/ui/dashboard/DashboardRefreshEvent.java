package com.miretor.wingdriver.ui.dashboard;

/**
 * EventBus event asking the driver's dashboard to refresh; the flag asks for a reload from the
 * server rather than a redraw.
 */
public class DashboardRefreshEvent {

    private final boolean reload;

    public DashboardRefreshEvent(boolean reload) {
        this.reload = reload;
    }
}
