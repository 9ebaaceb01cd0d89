/*
 * Contract for sending raw bytes, accepting response bytes, and reading a response string.
 */
package com.galvevik.mpossdk.bluetooth;

public interface BluetoothTransport {

    public void send(byte[] data);

    public void receive(byte[] response);

    public String readResponse();

}
