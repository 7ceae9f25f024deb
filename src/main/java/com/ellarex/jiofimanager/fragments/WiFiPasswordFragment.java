/*
 * Changes the hotspot's Wi-Fi name and password. A click validates the two fields and starts
 * AsyncChangePassword, which fetches the device's local page, reads devicemodel and calls the
 * matching model helper's changePassword. The result string picks a success dialog or a FailDialog
 * in onPostExecute, and results are dropped while the fragment is paused. An interstitial ad is
 * loaded with the view, shown when the success dialog's button is pressed if it has loaded, and
 * reloaded each time it closes.
 */
package com.ellarex.jiofimanager.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.helper.FailDialog;
import com.ellarex.jiofimanager.helper.JMR1140;
import com.ellarex.jiofimanager.helper.JMR540;
import com.ellarex.jiofimanager.helper.M2S;
import com.ellarex.jiofimanager.helper.SuccessDialog;
import com.ellarex.jiofimanager.model.JioFiData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Scanner;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WiFiPasswordFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "WiFiPasswordFragment";

    private EditText wifiSsid, wifiPassword;
    /**
     * Set in onResume and cleared in onPause; onPostExecute ignores results while it is false.
     */
    boolean fragmentRunning;

    private Button saveButton;

    private final String SUCCESS = "success";
    private final String TIMEOUT = "timeout";
    private final String LOGIN_FAIL = "login_fail";
    private final String NOT_COMPATIBLE = "not_supported";
    private final String DEVICE_NOT_JIOFI = "not_jiofi";

    /**
     * Loaded once in onCreateView and again from onAdClosed, so a shown ad is replaced by a fresh
     * one for the next successful change.
     */
    private InterstitialAd mInterstitialAd;

    public WiFiPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wi_fi_password, container, false);

        wifiSsid = view.findViewById(R.id.wifi_ssid);
        wifiPassword = view.findViewById(R.id.wifi_password);
        saveButton = view.findViewById(R.id.save_button);

        saveButton.setOnClickListener(this);

        mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.wifi_video_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentRunning = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                String ssid = wifiSsid.getText().toString().trim();
                String password = wifiPassword.getText().toString().trim();
                // The three checks are independent. For example, SSID "home" with password "abc12"
                // (length 5) shows only the length toast, and an empty SSID with "password1" shows
                // only the empty-field toast; both fields empty shows one toast.
                if (ssid.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getContext(), "Fields can't be empty", Toast.LENGTH_SHORT).show();
                }
                if (!password.isEmpty() && password.length() < 8) {
                    Toast.makeText(getContext(), "Password can't be less than 8 digits", Toast.LENGTH_SHORT).show();
                }
                // The task starts only with a non-empty SSID and a password of at least 8
                // characters after trimming.
                if (!ssid.isEmpty() && password.length() >= 8) {
                    // doInBackground reads the SSID from input[0] and the password from input[1],
                    // so this order matters.
                    new AsyncChangePassword().execute(ssid, password);
                }
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncChangePassword extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... input) {
            try {
                // A page without a devicemodel element makes val() throw, which the last catch
                // reports as LOGIN_FAIL.
                Document doc = Jsoup.parse(reader());
                Element element = doc.getElementById("devicemodel");
                String data = element.val();

                JioFiData.setDeviceID(data);

                // Switches on the raw value, which is also stored so the NOT_COMPATIBLE message
                // can name the model.
                switch (data) {
                    case "JMR540":
                        JMR540.changePassword(input[0], input[1]);
                        break;
                    case "M2S":
                        M2S.changePassword(input[0], input[1]);
                        break;
                    case "JMR1140":
                        JMR1140.changePassword(input[0], input[1]);
                        break;
                    default:
                        return NOT_COMPATIBLE;
                }
                return SUCCESS;

            } catch (UncheckedIOException e) {
                e.printStackTrace();
                return TIMEOUT;

            } catch (UnknownHostException e) {
                e.printStackTrace();
                return DEVICE_NOT_JIOFI;

            } catch (JSONException e) {
                return LOGIN_FAIL;

            } catch (Exception e) {
                e.printStackTrace();
                return LOGIN_FAIL;
            }
        }

        /**
         * Same line-joining read as HomeAsync.reader but with a fixed address; the IOException
         * reaches doInBackground, where only UnknownHostException has its own result.
         */
        private String reader() throws IOException {
            String output = "";
            URL url = new URL("http://jiofi.local.html/#");

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try (Scanner sc = new Scanner(con.getInputStream())) {
                while (sc.hasNextLine()) {
                    output = output.concat(sc.nextLine());
                }
            } finally {
                con.disconnect();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!fragmentRunning) {
                return;
            }
            switch (s) {
                case SUCCESS:
                    final SuccessDialog dialog = new SuccessDialog(getContext(),
                            "Restart your JioFi to apply changes.",
                            "OK, Cool");
                    // A touch outside cannot close the dialog, so the user must press the button,
                    // which is where the ad is offered.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissButtonListener(new SuccessDialog.DismissButtonListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // If no ad has loaded, pressing the button only closes the dialog.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });
                    dialog.show();
                    break;
                case TIMEOUT:
                    createFailDialog("Something went terribly wrong.", "Try Again");
                    break;
                case NOT_COMPATIBLE:
                    createFailDialog("Your device " + JioFiData.getDeviceID() + " is not supported.", "Sorry");
                    break;
                case DEVICE_NOT_JIOFI:
                    createFailDialog("It looks like you are not connected to a JioFi Device.", "COOL");
                    break;
                case LOGIN_FAIL:
                    createFailDialog("Something happened while we were logging in.", "Change Password");
                    break;
            }
        }
    }


    /**
     * Unlike HomeFragment's version, there is no on-screen guard, so each failed attempt opens its
     * own dialog, and none can be closed by touching outside it.
     */
    private void createFailDialog(String body, String button) {
        final FailDialog dialog = new FailDialog(Objects.requireNonNull(getContext()), body, button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissButtonListener(new FailDialog.DismissButtonListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
