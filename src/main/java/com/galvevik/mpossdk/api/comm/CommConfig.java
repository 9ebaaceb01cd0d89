/*
 * Holds communication settings as plain strings: a priority and connection type, then two parallel
 * groups of address, port, retry and timeout values, plus two telephone and APN pairs. Each field
 * is set on its own through its setter.
 */
package com.galvevik.mpossdk.api.comm;

public class CommConfig {

    /**
     * Every field starts as an empty string, so an unset value reads as empty rather than null,
     * unless a setter is passed null.
     */
    private String priority = "";
    private String connectionType = "";
    private String IPAddress = "";
    private String TCPPort = "";
    private String retries = "";
    private String timeout = "";
    /**
     * Fields ending in 2 mirror the first group; the setters do not require both groups to be
     * filled or to match.
     */
    private String IPAddress2 = "";
    private String TCPPort2 = "";
    private String retries2 = "";
    private String timeout2 = "";
    private String telephone = "";
    private String apn = "";
    private String telephone2 = "";
    private String apn2 = "";

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setApn2(String apn2) {
        this.apn2 = apn2;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    public void setIPAddress2(String IPAddress2) {
        this.IPAddress2 = IPAddress2;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRetries2(String retries2) {
        this.retries2 = retries2;
    }

    public void setTCPPort(String TCPPort) {
        this.TCPPort = TCPPort;
    }

    public void setTCPPort2(String TCPPort2) {
        this.TCPPort2 = TCPPort2;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTelephone2(String telephone2) {
        this.telephone2 = telephone2;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setTimeout2(String timeout2) {
        this.timeout2 = timeout2;
    }
}
