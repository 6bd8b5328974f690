/*
 * Rebuilds its list from the adapter's bonded set each time the screen is created. It starts no
 * discovery, so only devices already paired appear, one row each with name above address.
 */
package kinerja.kinerjapay.merchant.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. A tap answers RESULT_OK with the chosen device's address in
 * the extra "DeviceAddress".
 */
public class DeviceListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> entries = new ArrayList<String>();
        // Filled in the same order as entries, so a tapped row's position indexes its address
        // directly.
        final List<String> addresses = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            entries.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("DeviceAddress", addresses.get(position)));
                // Finishing at once hands the result back to the starting activity; leaving with
                // Back instead returns the default cancelled result.
                finish();
            }
        });
        setContentView(list);
    }
}
