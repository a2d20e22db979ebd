package il.co.quatevo.printer.sewoo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import com.sewoo.port.android.BluetoothPort;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.ux.receipts.ReceiptsActivity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects the Sewoo Bluetooth printer (and its card reader) saved under
 * settings_preferences/sewoo_printer_bt_address. Connection attempts run one after another on a
 * background thread; results come back on the main thread.
 */
public class SewooConnect {

    /**
     * Told when the printer is connected and ready to print.
     */
    public interface Callback {
        void onPrinterConnected();
    }

    private static final ExecutorService CONNECT_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final String mAddress;
    private final BluetoothPort mBluetoothPort;

    /**
     * Uses the printer address saved in the settings.
     */
    public SewooConnect(Context context) {
        this(context, null, false);
    }

    /**
     * Starts connecting to the printer with this address when no printer is connected yet.
     */
    public SewooConnect(Context context, String address) {
        this(context, address, true);
    }

    private SewooConnect(Context context, String address, boolean connectNow) {
        mContext = context;
        mAddress = address != null ? address
                : context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("sewoo_printer_bt_address", null);
        mBluetoothPort = BluetoothPort.getInstance();

        if (connectNow && !isConnected()) {
            connect(BluetoothAdapter.getDefaultAdapter(), null, false);
        }
    }

    public boolean isConnected() {
        return mBluetoothPort.isConnected();
    }

    /**
     * Connects and then calls onPrinterConnected of the context when it is a Callback.
     */
    public void connect(BluetoothAdapter bluetoothAdapter) {
        connect(bluetoothAdapter, mContext instanceof Callback ? (Callback) mContext : null, false);
    }

    public void connect(BluetoothAdapter bluetoothAdapter, Callback callback) {
        connect(bluetoothAdapter, callback, false);
    }

    /**
     * Connects to the printer's card reader and tells the receipts screen that a card can be swiped.
     */
    public void connectToMSR(BluetoothAdapter bluetoothAdapter) {
        connect(bluetoothAdapter, null, true);
    }

    private void connect(BluetoothAdapter bluetoothAdapter, Callback callback, boolean msr) {
        CONNECT_EXECUTOR.execute(() -> {
            boolean connected = mBluetoothPort.isConnected();
            if (!connected && bluetoothAdapter != null && mAddress != null
                    && BluetoothAdapter.checkBluetoothAddress(mAddress)) {
                try {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mAddress);
                    mBluetoothPort.connect(device);
                    connected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final boolean isConnected = connected;
            ApplicationLoader.runOnUIThread(() -> {
                if (!isConnected) {
                    Toast.makeText(mContext.getApplicationContext(), R.string.sewoo_printer_connect_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                if (callback != null) {
                    callback.onPrinterConnected();
                }
                if (msr && mContext instanceof ReceiptsActivity) {
                    ((ReceiptsActivity) mContext).onMagneticCardReadyToSwipe();
                }
            });
        });
    }
}
