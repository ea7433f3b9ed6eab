/*
 * Stand-in for TSL's AsciiCommander (the RFID reader's Bluetooth link; the TSL library is not
 * served by a registry and the reader is a device). connect() marks the reader connected at once,
 * commands are accepted, and receivedLine() feeds a line as the reader would send it (for
 * example "EP: 3034ABCD" for a tag, "BC: 12345" for a barcode) to the responders.
 */
package com.uk.tsl.rfid.asciiprotocol;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AsciiCommander {

    public enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    private final List<IAsciiCommandResponder> responders = new ArrayList<>();
    private BluetoothDevice device;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public AsciiCommander(Context context) {
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            this.device = device;
        }
        connectionState = this.device != null ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    public void disconnect() {
        connectionState = ConnectionState.DISCONNECTED;
    }

    public boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void addResponder(IAsciiCommandResponder responder) {
        responders.add(responder);
    }

    public void clearResponders() {
        responders.clear();
    }

    public void addSynchronousResponder() {
    }

    /**
     * The body is empty, so no command reaches a reader, unlike TSL's commander, which sends it.
     */
    public void executeCommand(AsciiCommand command) {
    }

    public void receivedLine(String line) {
        if (isConnected()) {
            for (IAsciiCommandResponder responder : new ArrayList<>(responders)) {
                responder.processReceivedLine(line);
            }
        }
    }
}
