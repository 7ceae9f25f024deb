/*
 * Binds a list of WifiDevice entries to RecyclerView rows, one row per device. Each row shows an
 * icon picked from the device name, plus its name, IP and MAC. The adapter keeps the caller's list
 * reference rather than a copy, so the owner changes that list in place and then calls loadNewData
 * to redraw.
 */
package com.ellarex.jiofimanager.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.helper.DevicePhotoHelper;
import com.ellarex.jiofimanager.model.WifiDevice;

import java.util.List;

public class ConnectedDeviceRecyclerAdapter extends RecyclerView.Adapter<ConnectedDeviceRecyclerAdapter.ViewHolder> {
    private List<WifiDevice> devicesList;
    private Context mContext;

    public ConnectedDeviceRecyclerAdapter(Context context, List<WifiDevice> devicesList) {
        mContext = context;
        this.devicesList = devicesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only for layout parameters.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_list, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        WifiDevice device = devicesList.get(i);

        viewHolder.deviceImage.setImageResource(DevicePhotoHelper.getDeviceImage(device.getName()));
        viewHolder.deviceName.setText(device.getName());
        viewHolder.deviceIp.setText(device.getIp());
        viewHolder.deviceMac.setText(device.getMac());
    }

    @Override
    public int getItemCount() {
        return devicesList.size();
    }

    /**
     * Looks up the four child views once per inflated row, so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView deviceImage;
        TextView deviceName;
        TextView deviceIp;
        TextView deviceMac;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceImage = itemView.findViewById(R.id.deviceImage);
            deviceName = itemView.findViewById(R.id.deviceName);
            deviceIp = itemView.findViewById(R.id.deviceIp);
            deviceMac = itemView.findViewById(R.id.deviceMac);
        }
    }

    /**
     * Redraws every row with no item diffing; call it on the main thread after changing the shared
     * list.
     */
    public void loadNewData() {
        notifyDataSetChanged();
    }
}
