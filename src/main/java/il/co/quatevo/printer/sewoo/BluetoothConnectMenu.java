/*
 * Lists the Bluetooth devices already paired with the phone, one row per device. A tap saves the
 * device's address under "sewoo_printer_bt_address", creates a SewooConnect with this activity and
 * that address, and closes the screen. The rows and mDevices are filled in the same loop, so a
 * row's position indexes its device. With no Bluetooth adapter or no paired devices, the list
 * stays empty and the empty view shows.
 */
package il.co.quatevo.printer.sewoo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices. The one picked becomes the Sewoo printer
 * (settings_preferences/sewoo_printer_bt_address) and is connected.
 */
public class BluetoothConnectMenu extends BaseActivity {

    /**
     * Kept in the same order as the row texts, which is what lets a clicked position find its
     * device.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_connect_menu);
        setTitle(R.string.bluetooth_connect_menu_title);

        ListView listView = findViewById(R.id.bluetooth_connect_menu_list);
        TextView emptyView = findViewById(R.id.bluetooth_connect_menu_empty);
        listView.setEmptyView(emptyView);

        List<String> names = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null) {
                for (BluetoothDevice device : bondedDevices) {
                    mDevices.add(device);
                    // A device with no name shows an empty first line, followed by its address on
                    // the second line.
                    names.add((device.getName() != null ? device.getName() : "") + "\n" + device.getAddress());
                }
            }
        }

        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String address = mDevices.get(position).getAddress();
            // apply() writes the address asynchronously, so the activity can finish straight after
            // it.
            mSettingsPreferences.edit().putString("sewoo_printer_bt_address", address).apply();
            new SewooConnect(this, address);
            finish();
        });
    }
}
