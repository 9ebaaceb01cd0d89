/*
 * Holds identity and scheduling values for one terminal as strings, starting each at empty and
 * replacing it only through its setter.
 */
package com.galvevik.mpossdk.api.terminal;

public class TerminalDetails {

    /**
     * The next download and recon times are stored as raw text; no format is parsed or enforced,
     * so any string, including an empty one, is accepted.
     */
    private String nextDownloadTime ;
    private String nextReconTime ;
    /**
     * The capability values are plain strings; setting the additional one does not alter the base
     * one.
     */
    private String terminalCapability ;
    private String addtionalCapability ;
    private String terminalId ;
    private String acceptorId ;
    private String acquirerInstId;

    public TerminalDetails() {
        nextDownloadTime = "";
        nextReconTime = "";
        terminalCapability = "";
        addtionalCapability = "";
        terminalId = "";
        acceptorId = "";
        acquirerInstId = "";
    }

    public void setAcceptorId(String acceptorId) {
        this.acceptorId = acceptorId;
    }

    public void setAcquirerInstId(String acquirerInstId) {
        this.acquirerInstId = acquirerInstId;
    }

    public void setAddtionalCapability(String addtionalCapability) {
        this.addtionalCapability = addtionalCapability;
    }

    public void setNextDownloadTime(String nextDownloadTime) {
        this.nextDownloadTime = nextDownloadTime;
    }

    public void setNextReconTime(String nextReconTime) {
        this.nextReconTime = nextReconTime;
    }

    public void setTerminalCapability(String terminalCapability) {
        this.terminalCapability = terminalCapability;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
