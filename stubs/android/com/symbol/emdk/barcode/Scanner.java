package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Zebra EMDK scanner (see com.symbol.emdk.EMDKManager). The device has one scan
 * engine: the scanner enabled last holds it, until it is disabled or released. Enabling reports
 * IDLE, a read waits for the trigger (WAITING), and a scan reports SCANNING, hands the label to the
 * data listeners and goes back to IDLE.
 * <p>
 * scan stands for the device's trigger and scan engine, and no app code calls it: whoever runs the
 * app (a test, or the host) calls it to hold a label under the scanner and press the trigger.
 */
public class Scanner {

    private static Scanner enabled;

    public enum TriggerType {
        HARD,
        SOFT_ONCE
    }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public TriggerType triggerType = TriggerType.HARD;

    private final String friendlyName;
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private boolean readPending;
    private ScannerConfig config = new ScannerConfig();

    Scanner(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * The trigger pressed over a label: the enabled scanner, if a read is pending, hands the label
     * to its data listeners. Nothing happens otherwise, as on the device.
     */
    public static void scan(String label) {
        Scanner scanner = enabled;
        if (scanner == null || !scanner.readPending) return;
        scanner.report(StatusData.ScannerStates.SCANNING);
        ArrayList<ScanDataCollection.ScanData> data = new ArrayList<>();
        data.add(new ScanDataCollection.ScanData(label));
        ScanDataCollection read = new ScanDataCollection(ScannerResults.SUCCESS, data);
        scanner.readPending = false;
        for (DataListener listener : scanner.dataListeners) {
            listener.onData(read);
        }
        scanner.report(StatusData.ScannerStates.IDLE);
    }

    private void report(StatusData.ScannerStates state) {
        for (StatusListener listener : statusListeners) {
            listener.onStatus(new StatusData(state, friendlyName));
        }
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void enable() throws ScannerException {
        enabled = this;
        report(StatusData.ScannerStates.IDLE);
    }

    public void disable() throws ScannerException {
        if (enabled != this) return;
        enabled = null;
        readPending = false;
        report(StatusData.ScannerStates.DISABLED);
    }

    public void release() throws ScannerException {
        disable();
        dataListeners.clear();
        statusListeners.clear();
    }

    public boolean isReadPending() {
        return readPending;
    }

    /**
     * Waits for the trigger; only an enabled scanner reads.
     */
    public void read() throws ScannerException {
        if (enabled != this) throw new ScannerException("The scanner is not enabled");
        readPending = true;
        report(StatusData.ScannerStates.WAITING);
    }

    public ScannerConfig getConfig() throws ScannerException {
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        this.config = config;
    }
}
