/*
 * Stand-in for the material barcode scanner (com.edwardvanraak.materialbarcodescanner), which no
 * registry serves. It stands in for the camera device: the code it "scans" is the one the run or the
 * test supplies in the system property "scanner.code"; startScan() hands it to the caller's result
 * listener on the activity's UI thread, as the real scanner does after a read. Without a code it
 * reads nothing, as when the user backs out of the camera.
 */
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    private final MaterialBarcodeScannerBuilder mBuilder;

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        mBuilder = builder;
    }

    public void startScan() {
        final String code = System.getProperty("scanner.code");
        final Activity activity = mBuilder.activity;
        final OnResultListener listener = mBuilder.resultListener;
        if (code == null || activity == null || listener == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            Barcode barcode = new Barcode();
            barcode.rawValue = code;
            listener.onResult(barcode);
        });
    }
}
