/*
 * Stand-in for the Sewoo printer SDK's com.sewoo.jpos.printer.ESCPOSPrinter (a vendor device
 * library that no package registry serves). Only the members the project calls: it writes text to
 * the BluetoothPort stand-in's in-memory sink, and its card reader (MSR) never has a card.
 */
package com.sewoo.jpos.printer;

import com.sewoo.port.android.BluetoothPort;

import java.io.IOException;
import java.io.OutputStream;

public class ESCPOSPrinter {

    private final String charset;

    public ESCPOSPrinter() {
        this("UTF-8");
    }

    public ESCPOSPrinter(String charset) {
        this.charset = charset;
    }

    public void printNormal(String data) throws IOException {
        OutputStream out = BluetoothPort.getInstance().getOutputStream();
        if (out == null) {
            throw new IOException("Printer not connected");
        }
        out.write(data.getBytes(charset));
    }

    public void lineFeed(int lines) throws IOException {
        for (int i = 0; i < lines; i++) {
            printNormal("\n");
        }
    }

    /**
     * Waits for a swiped card and returns its track 2 data; the stand-in has no reader, so null.
     */
    public String msrReadTrack2() {
        return null;
    }
}
