/*
 * Shows a vertical, scrolling list of other apps, built in code and handed to
 * OtherAppsRecyclerAdapter together with the context.
 */
package com.ellarex.jiofimanager.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.adapter.OtherAppsRecyclerAdapter;
import com.ellarex.jiofimanager.model.OtherApps;

import java.util.ArrayList;

public class OtherAppsFragment extends Fragment {
    RecyclerView recyclerView;
    OtherAppsRecyclerAdapter adapter;

    public OtherAppsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_apps, container, false);
        recyclerView = view.findViewById(R.id.otherAppRecycler);

        // RecyclerView lays out nothing without a layout manager; LinearLayoutManager gives a
        // single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OtherAppsRecyclerAdapter(getContext(), appList());

        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Builds the list afresh on each onCreateView and holds one entry. Each OtherApps takes an
     * icon resource, a name, a description and a fourth string, so adding an app means adding
     * another such entry here.
     */
    private ArrayList<OtherApps> appList() {
        ArrayList<OtherApps> appList = new ArrayList<>();
        appList.add(new OtherApps(R.drawable.resumify_icon, "Resumify",
                "Create beautiful resume using Resumify. Making your resume is now easier than ever. " +
                "This app can generate the perfect resume for you", "com.example.resumify"));

        return appList;
    }
}
