/*
 * Polls a JioFi hotspot's local status page and shows its battery, traffic, connection and network
 * details. While the fragment is resumed, a Handler runs HomeAsync right away and then every 10
 * seconds. Each task fetches the page, reads the devicemodel element, stores it in JioFiData,
 * calls the matching model helper's getData and returns one of five result strings. onPostExecute
 * fills the views from the JioFiData getters on success, or raises a single FailDialog otherwise.
 * fragmentRunning is set in onResume and cleared in onPause; it both ends the polling loop and
 * discards results that arrive after a pause.
 */
package com.ellarex.jiofimanager.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ellarex.jiofimanager.MainActivity;
import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.helper.FailDialog;
import com.ellarex.jiofimanager.helper.JMR1140;
import com.ellarex.jiofimanager.helper.JMR540;
import com.ellarex.jiofimanager.helper.M2S;
import com.ellarex.jiofimanager.model.JioFiData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";

    /**
     * Bound once in initViews and written only by onPostExecute, so binding must finish in
     * onCreateView before onResume starts the first poll.
     */
    CircularProgressBar circularProgressBar;
    TextView batteryView,
             uploadedView,
             downloadedView,
             devicesView,
             connectionStatus,
             connectionTime,
             batteryStatus,
             bandwidth,
             gatewayIp,
             dnsAddress,
             deviceName,
             productId;
    /**
     * Read by the polling Runnable and by onPostExecute; false stops the re-posting and makes late
     * results be ignored.
     */
    private boolean fragmentRunning;
    /**
     * Posts to the thread that created the fragment; removeCallbacksAndMessages(null) in onPause
     * clears every pending poll at once.
     */
    private final Handler handler = new Handler();

    /**
     * Result codes passed from doInBackground to onPostExecute, where the switch matches them as
     * constants; any other value would update nothing.
     */
    private final String SUCCESS = "success";
    private final String TIMEOUT = "timeout";
    private final String FAIL = "fail";
    private final String NOT_COMPATIBLE = "not_supported";
    private final String DEVICE_NOT_JIOFI = "not_jiofi";
    /**
     * Keeps repeated failures from stacking dialogs: with a poll every 10 seconds, a disconnected
     * device would otherwise open a new dialog each cycle until the button is pressed.
     */
    private boolean dialogOnScreen = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        initViews(view);

        // Tapping the DNS address label opens the device's web page in whatever app handles
        // ACTION_VIEW for that address.
        dnsAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://jiofi.local.html"));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentRunning = true;
        // Polling starts only when MainActivity.checkConnectivity returns true; otherwise the
        // views keep their last values until the next resume.
        if (MainActivity.checkConnectivity(Objects.requireNonNull(getContext()))) {
            updateData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a HomeAsync still in flight drops its result in onPostExecute and the
        // Runnable stops re-posting itself.
        fragmentRunning = false;
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "onPause: fragment paused");
    }

    /**
     * The first task runs at once (delay 0), then every 10000 ms. onPause removes the pending run,
     * so a resume starts the only loop.
     */
    private void updateData() {
        // Refreshes the data every 10 seconds while the fragment is running
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new task is needed each cycle because an AsyncTask instance can execute only
                // once; doInBackground never reads the argument.
                new HomeAsync().execute("hey");
                // Checked after the task is started, so the current fetch still runs and only the
                // next one is skipped.
                if (fragmentRunning){
                    handler.postDelayed(this, 10000);
                    Log.d(TAG, "run: data retrieved");
                }
            }
        }, 0);
    }

    private void initViews(View view) {
        circularProgressBar = view.findViewById(R.id.circularProgressBar);
        batteryView = view.findViewById(R.id.batteryView);
        uploadedView = view.findViewById(R.id.uploadedView);
        downloadedView = view.findViewById(R.id.downloadedView);
        devicesView = view.findViewById(R.id.devicesView);
        connectionStatus = view.findViewById(R.id.connectionStatus);
        connectionTime = view.findViewById(R.id.connectionTime);
        batteryStatus = view.findViewById(R.id.batteryStatus);
        bandwidth = view.findViewById(R.id.bandwidth);
        gatewayIp = view.findViewById(R.id.gatewayIp);
        dnsAddress = view.findViewById(R.id.dnsAddress);
        deviceName = view.findViewById(R.id.deviceName);
        productId = view.findViewById(R.id.productId);
    }

    private void createFailDialog(String body, String button) {
        // A dialog already showing absorbs the failure; nothing new is shown until its button
        // resets the flag.
        if (dialogOnScreen) {
            return;
        }
        final FailDialog dialog = new FailDialog(Objects.requireNonNull(getContext()), body, button);
        dialog.show();
        dialogOnScreen = true;
        dialog.setOnDismissButtonListener(new FailDialog.DismissButtonListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reset only through the dialog's button, so closing the dialog any other way
                // leaves further failure dialogs suppressed.
                dialogOnScreen = false;
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class HomeAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // reader returns the whole page as one string; jsoup parses it only to find the
                // devicemodel input.
                Document doc = Jsoup.parse(reader("http://jiofi.local.html/#"));
                Element element = doc.getElementById("devicemodel");
                // getElementById returns null when the page has no devicemodel element, so val()
                // throws and the generic catch returns FAIL.
                String data = element.val();

                JioFiData.setDeviceID(data);

                // Only these three model strings are handled; any other value, an empty one
                // included, is logged and returns NOT_COMPATIBLE.
                switch (JioFiData.getDeviceID()) {
                    case "JMR540":
                        JMR540.getData();
                        break;
                    case "M2S":
                        M2S.getData();
                        break;
                    case "JMR1140":
                        JMR1140.getData();
                        break;
                    default:
                        Log.e(TAG, "doInBackground: " +JioFiData.getDeviceID());
                        return NOT_COMPATIBLE;
                }
                return SUCCESS;

            } catch (UnknownHostException e) {
                e.printStackTrace();
                return DEVICE_NOT_JIOFI;

            } catch (UncheckedIOException e) {
                return TIMEOUT;

            } catch (Exception e) {
                e.printStackTrace();
                return FAIL;
            }
        }

        /**
         * Reads the body with a Scanner and joins the lines with no separator, so line breaks
         * disappear and an empty body yields an empty string. try-with-resources closes the
         * stream, and the finally block disconnects even when reading throws; the IOException then
         * reaches doInBackground's catches.
         */
        private String reader(String urlAddress) throws IOException {
            String output = "";
            URL url = new URL(urlAddress);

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
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // Results that arrive after onPause are dropped, so views and dialogs are never
            // touched while the fragment is paused.
            if (!fragmentRunning) {
                return;
            }
            switch (output) {
                case SUCCESS:
                    // The last character of the battery text is dropped before parsing, so a value
                    // such as "85%" becomes 85 for the progress ring; a non-numeric remainder
                    // would throw NumberFormatException here.
                    int batteryPercentage = Integer.parseInt(JioFiData.getBattery().substring(0, JioFiData.getBattery().length() - 1));
                    batteryView.setText(JioFiData.getBattery());
                    circularProgressBar.setProgressWithAnimation(batteryPercentage, 1000L);
                    downloadedView.setText(JioFiData.getDownloadedData());
                    uploadedView.setText(JioFiData.getUploadedData());
                    devicesView.setText(JioFiData.getConnectedDevice());
                    connectionStatus.setText(JioFiData.getConnStatus());
                    connectionTime.setText(JioFiData.getConnTime());
                    batteryStatus.setText(JioFiData.getBatteryStatus());
                    bandwidth.setText(JioFiData.getBandwidth());
                    gatewayIp.setText(JioFiData.getGatewayIp());
                    dnsAddress.setText(JioFiData.getDnsAddress());
                    deviceName.setText(JioFiData.getDeviceName());
                    productId.setText(JioFiData.getDeviceID());
                    break;
                // TIMEOUT and FAIL show the same message.
                case TIMEOUT:
                    createFailDialog("Something went terribly wrong.", "Try Again");
                    break;
                case NOT_COMPATIBLE:
                    // Shows the unsupported model string that doInBackground stored before
                    // returning.
                    createFailDialog("Your device " + JioFiData.getDeviceID() + " is not supported.", "Sorry");
                    break;
                case DEVICE_NOT_JIOFI:
                    createFailDialog("It looks like you are not connected to a JioFi Device.", "COOL");
                    break;
                case FAIL:
                    createFailDialog("Something went terribly wrong.", "Try Again");
                    break;
            }
        }
    }
}
