/*
 * Lets the user save the username and password for the device's web login. The values are kept in
 * the private SharedPreferences file JioFiData under WebUsername and WebPassword, and are copied
 * into the static AppData holder when saved. The labels show the stored pair, and the edit fields
 * take new values.
 */
package com.ellarex.jiofimanager.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.helper.AppData;

import java.util.Objects;

public class WebPasswordFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;

    private EditText usernameEdit, passwordEdit;
    private TextView usernameTextView, passwordTextView;
    private Button saveButton;

    public WebPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_password, container, false);

        // pref must be assigned before initWidgets, which reads it to fill the labels.
        pref = Objects.requireNonNull(getContext()).getSharedPreferences("JioFiData", Context.MODE_PRIVATE);

        initWidgets(view);

        saveButton.setOnClickListener(this);

        return view;
    }

    private void initWidgets(View view) {
        usernameEdit = view.findViewById(R.id.web_username_edit);
        passwordEdit = view.findViewById(R.id.web_password_edit);
        saveButton = view.findViewById(R.id.saveButton);
        usernameTextView = view.findViewById(R.id.web_username_text_view);
        passwordTextView = view.findViewById(R.id.web_password_text_view);

        // When nothing has been saved yet, both labels show the default administrator.
        usernameTextView.setText(pref.getString("WebUsername", "administrator"));
        passwordTextView.setText(pref.getString("WebPassword", "administrator"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                // Both fields must be non-empty after trimming. Otherwise the click does nothing
                // and shows no message, so partial input leaves the stored pair unchanged.
                if (!username.isEmpty() && !password.isEmpty()) {
                    prefEditor = pref.edit();
                    prefEditor.putString("WebUsername", username);
                    prefEditor.putString("WebPassword", password);
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously.
                    prefEditor.apply();

                    // The labels are then read back from AppData, so they show exactly what was
                    // just set.
                    AppData.setUsername(username);
                    AppData.setPassword(password);

                    usernameTextView.setText(AppData.getUsername());
                    passwordTextView.setText(AppData.getPassword());

                    // The inputs are cleared only after a successful save, leaving the labels as
                    // the sole display of the values.
                    usernameEdit.setText("");
                    passwordEdit.setText("");
                }
                break;
        }
    }
}
