/*
 * Stand-in for the Sewoo printer SDK's com.sewoo.port.android.BluetoothPort (a vendor device
 * library that no package registry serves). It holds only the members the project calls. It opens
 * no radio link: connect succeeds only for a device the phone reports as paired (bonded), as the
 * real port needs, and then everything "printed" goes to an in-memory sink.
 */
package com.sewoo.port.android;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BluetoothPort {

    private static BluetoothPort instance;

    private ByteArrayOutputStream sink;

    private BluetoothPort() {
    }

    public static synchronized BluetoothPort getInstance() {
        if (instance == null) {
            instance = new BluetoothPort();
        }
        return instance;
    }

    public synchronized void connect(BluetoothDevice device) throws IOException {
        if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("No paired printer");
        }
        sink = new ByteArrayOutputStream();
    }

    public synchronized boolean isConnected() {
        return sink != null;
    }

    public synchronized void disconnect() throws IOException, InterruptedException {
        sink = null;
    }

    /**
     * The stream the printer commands are written to, or null when not connected.
     */
    public synchronized OutputStream getOutputStream() {
        return sink;
    }
}
