/*
 * Backs a ListView of Bluetooth LE scan results: a scanner passes batches of ScanResult to
 * updateScanResults, which keeps one ScannedDevice per address and refreshes the list. Position 0
 * is always a header row, followed by one row per device, or by a single empty-state row when no
 * device is known. Three view types stop recycled rows from being rebound to the wrong layout.
 * getView fills device rows through a ViewHolder2 kept in the row's tag. Row icons come from
 * loadDeviceIcon, which picks a drawable from the type code that DeviceNameUtils derives from the
 * advertised name.
 */
package com.melvivan.utman.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceNameUtils;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import util.BitmapLoader;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Devices in first-seen order. Only clear() removes entries, so a device that stops
     * advertising keeps its last name and RSSI.
     */
    private final List<ScannedDevice> devices = new ArrayList<>();
    /**
     * Chooses the header text in getItem: when true and no device is listed, the header shows the
     * empty-scan title.
     */
    private boolean scanning = false;

    /**
     * Merges one scan batch into the list by address and returns the resulting device count. A new
     * address is added only when the result has a scan record and a device name that
     * DeviceNameUtils accepts. A known address gets its name and RSSI overwritten, and the name
     * becomes null if this result has no scan record. The list is redrawn once per batch, even for
     * an empty batch.
     */
    public int updateScanResults(final List<ScanResult> results) {
        for (final ScanResult result : results) {
            ScannedDevice device = findDevice(result);
            if (device == null) {
                if (result.getScanRecord() != null && (result.getDevice().getName() != null) && DeviceNameUtils.isHJCompatibleName(result.getDevice().getName()))
                    devices.add(new ScannedDevice(result));
            } else {
                device.name = (result.getScanRecord() != null) ? result.getScanRecord().getDeviceName() : null;
                device.rssi = result.getRssi();
            }
        }
        notifyDataSetChanged();
        return devices.size();
    }

    /**
     * Linear search through matchesDevice, so k results against n devices cost about k*n address
     * comparisons. Returns null for an address not yet listed.
     */
    private ScannedDevice findDevice(final ScanResult result) {
        for (final ScannedDevice device : devices)
            if (device.matchesDevice(result)) return device;
        return null;
    }

    /**
     * After this the adapter shows only the header and the empty-state row.
     */
    public void clear() {
        if (devices != null) {
            devices.clear();
            notifyDataSetChanged();
        }
    }

    public int getDeviceCount() {
        return devices.size();
    }

    /**
     * Header, device row and empty-state row. ListView hands getView a convertView only from a row
     * of the same type, which lets getView cast convertView and its tag without checking.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The last position is the empty-state row (type 2) only while no device is listed; every
     * other position after the header is a device row (type 1).
     */
    @Override
    public int getItemViewType(final int position) {
        if (position == 0)
            return 0;
        if (position == getCount() - 1 && devices.isEmpty())
            return 2;
        return 1;
    }

    @Override
    public int getCount() {
        // Example: no devices gives 2 rows (header and empty state); three devices give 4 rows,
        // with positions 1 to 3 mapping to devices 0 to 2.
        return devices.isEmpty() ? 2 : devices.size() + 1;
    }

    /**
     * The header position returns a string resource id boxed as Integer, which getView casts back
     * before setText. Other positions return the ScannedDevice at position - 1.
     */
    @Override
    public Object getItem(final int position) {
        if (position == 0) {
            if (scanning && devices.isEmpty())
                return R.string.dev_scann_empty_title;
            return R.string.scanner_subtitle_not_bonded;
        }
        return devices.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only device rows can be clicked; the header and empty-state rows report disabled, which is
     * why areAllItemsEnabled is false.
     */
    @Override
    public boolean isEnabled(final int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        //noinspection VariableNotUsedInsideIf,ConstantConditions
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.device_list_title, parent, false);
                final TextView titleView = (TextView) convertView;
                titleView.setText((Integer) getItem(position));
                break;
            case 1:
                final ViewHolder2 holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_list_row, parent, false);

                    holder = new ViewHolder2();
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.addressView = (TextView) convertView.findViewById(R.id.address);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.icon_view);
                    holder.rssiView = convertView.findViewById(R.id.rssi);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder2) convertView.getTag();
                }

                // Name preference: the name from the scan record, then the name cached by
                // BluetoothDevice, then the not-available string.
                final ScannedDevice device = (ScannedDevice) getItem(position);
                String deviceName = device.name;
                if (deviceName == null)
                    deviceName = device.device.getName();

                holder.nameView.setText(deviceName != null ? deviceName : parent.getContext().getString(R.string.not_available));
                holder.addressView.setText(device.device.getAddress());

                // The icon is chosen from the scan-record name alone, without the BluetoothDevice
                // fallback that the label uses.
                holder.iconView.setImageBitmap(loadDeviceIcon(device.name, parent.getContext()));
                // An RSSI of -1000 is treated as no reading and hides both the signal indicator
                // and the icon. Otherwise an RSSI from -127 to +20 dBm maps linearly to image
                // level 0..100. Example: -60 dBm gives (-60 + 127) * 100 / 147 ≈ 45.6, truncated
                // to level 45.
                if (device.rssi != -1000) {
                    final float RSSI_RANGE = 127.0f + 20.0f;
                    float ratio = (device.rssi + 127.0f) * 100.0f / RSSI_RANGE;
                    holder.rssiView.setImageLevel((int) ratio);
                    holder.rssiView.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.rssiView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                }

                break;
            case 2:
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.device_list_empty, parent, false);
                break;
        }
        // Header and empty-state rows are inflated but set to GONE, so only device rows are ever
        // visible.
        convertView.setVisibility(getItemViewType(position) == 0 || getItemViewType(position) == 2 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Holds the row's child views in its tag, so rebinding a recycled row skips findViewById.
     */
    private class ViewHolder2 {
        private TextView nameView;
        private TextView addressView;
        private ImageView iconView;
        private ImageView rssiView;
    }

    /**
     * Maps the type code from DeviceNameUtils.getDevTypeByName to an icon. Several codes share a
     * drawable, and unknown codes, null names and empty names all get the same default image. A
     * bitmap is loaded on every getView call for a visible device row.
     */
    private Bitmap loadDeviceIcon(final String name, Context context) {
        Bitmap iconBitmap = null;
        if (name != null && !"".equals(name)) {
            // device type codes as returned by DeviceNameUtils.getDevTypeByName
            int devtype = DeviceNameUtils.getDevTypeByName(name);
            switch (devtype) {
                case 2:
                case 4:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.icon_tmax);
                    break;
                case 1:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.mouse_no_connect);
                    break;
                case 3:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.icon_d3);
                    break;
                case 6:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.icon_k3);
                    break;
                case 8:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.icon_xmax);
                    break;
                case 259:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.icon_youyan);
                    break;
                default:
                    iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.hand_no_connect);
                    break;
            }
        } else {
            iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.hand_no_connect);
        }
        return iconBitmap;
    }
}
