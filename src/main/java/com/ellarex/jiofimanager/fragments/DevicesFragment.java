/*
 * Shows the devices connected over Wi-Fi and refreshes the list every 10 seconds while the
 * fragment is resumed. Each refresh runs an AsyncTask that downloads an HTTP page and reads the
 * model id from its "devicemodel" element. The matching helper then fills a fresh list, which the
 * main thread copies into the list the adapter shares. Failures become status strings that open at
 * most one FailDialog at a time. fragmentRunning, set in onResume and cleared in onPause, governs
 * both the polling loop and whether results are used.
 */
package com.ellarex.jiofimanager.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellarex.jiofimanager.MainActivity;
import com.ellarex.jiofimanager.R;
import com.ellarex.jiofimanager.adapter.ConnectedDeviceRecyclerAdapter;
import com.ellarex.jiofimanager.helper.FailDialog;
import com.ellarex.jiofimanager.helper.JMR1140;
import com.ellarex.jiofimanager.helper.JMR540;
import com.ellarex.jiofimanager.helper.M2S;
import com.ellarex.jiofimanager.model.JioFiData;
import com.ellarex.jiofimanager.model.WifiDevice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;

public class DevicesFragment extends Fragment {
    RecyclerView deviceRecyclerView;
    /**
     * Status codes passed from doInBackground to onPostExecute, which switches on them.
     */
    private final String SUCCESS = "success";
    private final String TIMEOUT = "timeout";
    private final String LOGIN_FAIL = "login_fail";
    private final String NOT_COMPATIBLE = "not_supported";
    private final String DEVICE_NOT_JIOFI = "not_jiofi";
    ArrayList<WifiDevice> devicesList = new ArrayList<>();
    /**
     * Keeps a failure that repeats on each 10-second poll from stacking a new dialog every time.
     */
    private boolean dialogOnScreen = false;
    ConnectedDeviceRecyclerAdapter adapter;
    private boolean fragmentRunning;
    private final Handler handler = new Handler();
    TextView totalDevices;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        deviceRecyclerView = view.findViewById(R.id.deviceListRecycler);
        totalDevices = view.findViewById(R.id.totalDevices);

        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must hold this same instance, because onPostExecute refills it.
        devicesList = new ArrayList<>();

        adapter = new ConnectedDeviceRecyclerAdapter(getContext(), devicesList);
        deviceRecyclerView.setAdapter(adapter);

        return view;
    }

    private static final String TAG = "DevicesFragment";

    @Override
    public void onResume() {
        super.onResume();
        fragmentRunning = true;
        // Polling starts only if Wi-Fi is connected at resume; otherwise the list stays as it was
        // until the next resume.
        if (MainActivity.checkConnectivity(Objects.requireNonNull(getContext()))) {
            updateData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentRunning = false;
        // Removes the pending repost so no new fetch starts while paused; a task already running
        // still finishes and is ignored in onPostExecute.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The Handler is created on the main thread, so the runnable runs there. The first run fires
     * at 0 ms, and each run reposts itself only while fragmentRunning is set. onPause removes the
     * pending run, so a resume starts the only loop.
     */
    private void updateData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new task is created on each tick because an AsyncTask instance can execute
                // only once.
                new AsyncGetUsers().execute("");
                if (fragmentRunning) {
                    //repeat every 10 seconds
                    handler.postDelayed(this, 10000);
                }
            }
        }, 0);
    }

    private class AsyncGetUsers extends AsyncTask<String, Void, String> {
        /** Filled on the background thread, then copied into devicesList on the main thread. */
        private final ArrayList<WifiDevice> fetched = new ArrayList<>();

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // A result that arrives after onPause is dropped, so views are not touched while
            // paused.
            if (!fragmentRunning)
                return;
            switch (result) {
                case SUCCESS:
                    // Clearing and refilling in place keeps the list the adapter holds. For
                    // example, 0 gives "0 Active Devices", 1 gives "1 Active Device" and 5 gives
                    // "5 Active Devices".
                    devicesList.clear();
                    devicesList.addAll(fetched);
                    if (devicesList.size() == 0) {
                        totalDevices.setText("0 Active Devices");
                    } else if (devicesList.size() == 1) {
                        totalDevices.setText("1 Active Device");
                    } else {
                        totalDevices.setText(devicesList.size() + " Active Devices");
                    }
                    adapter.loadNewData();
                    break;
                case TIMEOUT:
                    createFailDialog("Something went terribly wrong.", "TRY AGAIN");
                    break;
                case NOT_COMPATIBLE:
                    createFailDialog("Your device " + JioFiData.getDeviceID() + " is not supported.", "Sorry");
                    break;
                case DEVICE_NOT_JIOFI:
                    createFailDialog("It looks like you are not connected to a JioFi Device.", "Cool");
                    break;
                case LOGIN_FAIL:
                    createFailDialog("Something happened while we were logging in.", "Change Password");
                    break;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String html = reader();
                Document doc = Jsoup.parse(html);
                // Stores the model id statically so the not-supported message can show it. If the
                // page has no devicemodel element, getElementById returns null, and the resulting
                // NullPointerException lands in the last catch as LOGIN_FAIL.
                JioFiData.setDeviceID(doc.getElementById("devicemodel").val());

                switch (JioFiData.getDeviceID()) {
                    case "M2S":
                        M2S.retrieveUsers(fetched);
                        return SUCCESS;
                    case "JMR540":
                        JMR540.retrieveUsers(fetched);
                        return SUCCESS;
                    case "JMR1140":
                        JMR1140.retrieveUsers(fetched);
                        return SUCCESS;
                    // An unknown model id gives NOT_COMPATIBLE and calls no helper.
                    default:
                        return NOT_COMPATIBLE;
                }
            } catch (UncheckedIOException e) {
                e.printStackTrace();
                return TIMEOUT;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return DEVICE_NOT_JIOFI;
            } catch (Exception e) {
                e.printStackTrace();
                return LOGIN_FAIL;
            }
        }

        /**
         * Reads the whole response by joining lines with no separator, so "<a>" then "</a>"
         * becomes "<a></a>". The connection is disconnected even when reading fails.
         */
        private String reader() throws IOException {
            String reply = "";
            String url = "http://jiofi.local.html/#";
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Try-with-resources closes the Scanner and the stream before the finally block
            // disconnects.
            try (InputStream in = urlConnection.getInputStream(); Scanner sc = new Scanner(in)) {
                while (sc.hasNextLine()) {
                    reply = reply.concat(sc.nextLine());
                }
            } finally {
                urlConnection.disconnect();
            }
            return reply;
        }
    }

    /**
     * Does nothing while a dialog is showing; the flag is cleared only from the dialog's button
     * listener.
     */
    private void createFailDialog(String body, String button) {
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
                dialogOnScreen = false;
            }
        });
    }
}
