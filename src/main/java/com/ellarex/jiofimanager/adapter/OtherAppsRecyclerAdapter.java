/*
 * Backs a RecyclerView with one row per OtherApps entry. onCreateViewHolder inflates the
 * other_apps_list layout, and ViewHolder looks up its icon, name and description views once.
 * onBindViewHolder then fills those views from the item at the bound position and attaches a click
 * listener that starts an ACTION_VIEW intent through the stored Context. The list is kept by
 * reference, so getItemCount always reads its current size, and changes to it appear only after
 * the adapter is notified.
 */
package com.ellarex.jiofimanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.model.OtherApps;

import java.util.List;

/**
 * A row per app; a tap opens the app's store page.
 */
public class OtherAppsRecyclerAdapter extends RecyclerView.Adapter<OtherAppsRecyclerAdapter.ViewHolder> {
    private List<OtherApps> appList;
    private Context mContext;

    public OtherAppsRecyclerAdapter(Context context, List<OtherApps> appList) {
        mContext = context;
        this.appList = appList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // RecyclerView adds the row to the parent itself, so the inflated view must not be
        // attached here as well.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_apps_list, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // app is final so the anonymous listener can capture it. Each bind replaces the row's
        // previous listener, so a recycled row always opens the store page of the app now bound to
        // it.
        final OtherApps app = appList.get(i);

        viewHolder.appIcon.setImageResource(app.getIcon());
        viewHolder.appName.setText(app.getName());
        viewHolder.appDesc.setText(app.getDesc());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getAppPackage()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appDesc;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appDesc = itemView.findViewById(R.id.appDesc);
        }
    }
}
