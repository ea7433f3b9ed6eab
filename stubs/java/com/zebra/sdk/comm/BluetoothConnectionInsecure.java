/*
 * Stand-in for Zebra's BluetoothConnectionInsecure: a printer that answers at any valid Bluetooth
 * address and keeps every ZPL text sent to it, in order, in RECEIVED.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothConnectionInsecure implements Connection {

    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private final String macAddress;
    private boolean open;

    public BluetoothConnectionInsecure(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            throw new ConnectionException("Could not connect to device: " + macAddress);
        }
        open = true;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!open) {
            throw new ConnectionException("The connection is not open");
        }
        RECEIVED.add(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        open = false;
    }
}
