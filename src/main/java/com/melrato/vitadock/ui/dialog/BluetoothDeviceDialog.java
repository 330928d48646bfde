/*
 * Shows a dialog listing the phone's already-paired Bluetooth devices and reports the one the user
 * taps. The constructor inflates the layout and starts an AsyncTask. That task reads the bonded
 * set off the UI thread, then fills the ListView on the UI thread in onPostExecute. Each row shows
 * the device name and address. Tapping a row dismisses the dialog and then hands that device to
 * the optional OnSelectDevice listener, while the cancel button only dismisses it.
 */
package com.melrato.vitadock.ui.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.activities.common.NewBtMeasurementActivity;
import com.melrato.vitadock.ui.widgets.VDButton;

import java.util.Set;

public class BluetoothDeviceDialog extends Dialog implements View.OnClickListener {
    
    /**
     * This may be null when the one-argument constructor is used, so every call on it is guarded.
     */
    private NewBtMeasurementActivity.OnSelectDevice listener;
    private final VDButton cancel_button;

    private Context context;
    private ListView listView;

    public BluetoothDeviceDialog(Context context) {
        this(context, null);
    }
    
    public BluetoothDeviceDialog(Context context, NewBtMeasurementActivity.OnSelectDevice listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        
        setContentView(R.layout.bluetooth_device_dialog);
        setTitle(R.string.bluetooth_select_accessory);

        cancel_button = (VDButton) findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.btListView);
        // The list fills in later and asynchronously, so the dialog can appear empty until the
        // bonded set has been read.
        new GetDeviceList().execute();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class GetDeviceList extends AsyncTask<Void, Void, Set<BluetoothDevice>> {

        @Override
        protected Set<BluetoothDevice> doInBackground(Void... params) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter.getBondedDevices();
        }

        @Override
        protected void onPostExecute(Set<BluetoothDevice> bluetoothDevices) {
            // The set is copied into an array because the adapter indexes rows by position, and an
            // empty set produces an empty list.
            listView.setAdapter(new DeviceListAdapter(context, R.layout.single_item_row,
                    bluetoothDevices.toArray(new BluetoothDevice[bluetoothDevices.size()])));
        }
    }

    private class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

        private int layoutResourceId;
        private BluetoothDevice[] objects;

        public DeviceListAdapter(Context context, int resource, BluetoothDevice[] objects) {
            super(context, resource, objects);
            layoutResourceId = resource;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Recycled row views keep their ItemHolder in the view tag, which saves repeating the
            // findViewById lookups on each scroll.
            View rowView = convertView;
            ItemHolder holder;

            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = (ViewGroup) inflater.inflate(layoutResourceId, parent, false);

                holder = new ItemHolder();
                holder.itemMainText = (TextView) rowView.findViewById(R.id.item_main_text);
                holder.itemSubText = (TextView) rowView.findViewById(R.id.item_sub_text);
                rowView.setTag(holder);
            } else {
                holder = (ItemHolder) rowView.getTag();
            }

            // The click listener below is set again on every call, so a recycled row always
            // reports the device it currently shows.
            final BluetoothDevice device = objects[position];
            holder.itemMainText.setText(device.getName());
            holder.itemSubText.setText(device.getAddress());

            // The row handles its own clicks, which is why a tap goes straight to this listener.
            rowView.setFocusable(false);
            rowView.setClickable(true);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener is free to
                    // open new UI.
                    dismiss();
                    if (listener != null) {
                        listener.onSelectDevice(device);
                    }
                }
            });

            return rowView;
        }

        class ItemHolder {
            TextView itemMainText;
            TextView itemSubText;
        }
    }

}
