/*
 * Shows the about screen and opens one of three social profile pages in the browser when its icon
 * is tapped. The fragment is the click listener for all three icons and routes each tap by view id
 * in onClick.
 */
package com.ellarex.jiofimanager.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellarex.jiofimanager.R;

public class AboutFragment extends Fragment implements View.OnClickListener {
    ImageView insta, twitter, github;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        insta = view.findViewById(R.id.insta);
        twitter = view.findViewById(R.id.twitter);
        github = view.findViewById(R.id.github);

        insta.setOnClickListener(this);
        twitter.setOnClickListener(this);
        github.setOnClickListener(this);

        return view;
    }

    /**
     * Nothing checks that an app can handle the intent; with none, startActivity throws
     * ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Any other view id does nothing; the last case needs no break because it ends the switch.
        switch (view.getId()) {
            case R.id.insta:
                openUrl("https://www.instagram.com/example_user/");
                break;
            case R.id.twitter:
                openUrl("https://twitter.com/example_user");
                break;
            case R.id.github:
                openUrl("https://github.com/example-user");
        }
    }
}
