package com.symbol.emdk.barcode;

/**
 * Stand-in for a Zebra EMDK scanner device (see com.symbol.emdk.EMDKManager). There is no Zebra
 * scanner here: enabling it or asking it to read fails with a ScannerException.
 */
public class Scanner {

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

    private ScannerConfig config = new ScannerConfig();

    /**
     * Nothing is ever read here, so the listener is never called.
     */
    public void addDataListener(DataListener listener) {
    }

    public void addStatusListener(StatusListener listener) {
    }

    public void enable() throws ScannerException {
        throw new ScannerException("No Zebra scanner on this device");
    }

    public void disable() throws ScannerException {
    }

    public void release() throws ScannerException {
    }

    public boolean isReadPending() {
        return false;
    }

    public void read() throws ScannerException {
        throw new ScannerException("No Zebra scanner on this device");
    }

    public ScannerConfig getConfig() throws ScannerException {
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        this.config = config;
    }
}
