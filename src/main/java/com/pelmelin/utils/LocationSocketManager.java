/*
 * Keeps one lazily opened socket for the location exchange and answers other users' location
 * requests over it. Every outgoing object goes through sendJson, whose single worker thread opens
 * the connection on first use. It reads the port number from one URL and connects to the host of
 * another. A reader thread started with each connection forwards reply lines to the handler and
 * clears the writer when the stream ends, so the next send reconnects. Answers are built by
 * respond, either straight from sendLocation or from the Allow/Deny dialog, which needs
 * setActivity to have been called.
 */
package com.pelmelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.example.util.ApiConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location-sharing socket: a plain TCP connection, one JSON object a line, to the relay whose port
 * ApiConstants.SOCKET_URL answers, on the host of ApiConstants.BASE_URL. Each reply line reaches the
 * handler set last as what 1004 with the reply's JSON text.
 */
public class LocationSocketManager {
    /**
     * The one shared instance, created on the first getInstance call.
     */
    private static LocationSocketManager instance;
    /**
     * One thread runs every send in submission order and is the only caller of connect, so
     * connections are opened one at a time.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Null until connected and again after the reply stream ends. It is volatile because the
     * reader thread clears it while the sender thread reads it.
     */
    private volatile PrintWriter writer;
    /**
     * The screen the permission dialog appears on; while it is null, incoming requests get no
     * dialog and no answer.
     */
    private Activity activity;
    /**
     * Receiver of reply lines; while it is null, replies are still read but discarded.
     */
    private Handler handler;

    public static synchronized LocationSocketManager getInstance() {
        if (instance == null) instance = new LocationSocketManager();
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendJson(final JSONObject json) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect assigns the writer only after the port lookup and the socket both
                    // succeed, so a failure skips this send and the next call tries again.
                    if (writer == null) connect();
                    // PrintWriter reports write failures through checkError, not exceptions, so
                    // the catch below covers only connect.
                    writer.println(json.toString());
                } catch (IOException e) {
                    Log.w("LocationSocketManager", "The location socket is unreachable", e);
                }
            }
        });
    }

    private void connect() throws IOException {
        // The response body must begin with the port number as text, which nextInt reads.
        Scanner port = new Scanner(new URL(ApiConstants.SOCKET_URL).openStream());
        final Socket socket = new Socket(new URL(ApiConstants.BASE_URL).getHost(), port.nextInt());
        port.close();
        // Auto-flush sends each println line out at once.
        writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader replies = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // One reply per line; readLine returns null when the relay closes the stream.
                    for (String reply; (reply = replies.readLine()) != null; ) {
                        if (handler != null) handler.sendMessage(handler.obtainMessage(1004, reply));
                    }
                } catch (IOException e) {
                    Log.w("LocationSocketManager", "The location socket closed", e);
                }
                // Clearing the writer here is what makes the next sendJson reconnect.
                writer = null;
            }
        }).start();
    }

    /** Sends my last known location to the install that asked (flag true; no Latitude/Longitude when unknown). */
    public void sendLocation(String oneSignalId) {
        respond(oneSignalId, true);
    }

    /**
     * With allowed false only the flag is sent. With allowed true, coordinates are added when some
     * provider has a last fix.
     */
    private void respond(String oneSignalId, boolean allowed) {
        try {
            JSONObject json = new JSONObject();
            json.put("en", SocketEvents.LOCATION_REQ_RESPONSE);
            json.put("UserID", PreferenceManager.getUid());
            json.put("UserToken", PreferenceManager.getUserToken());
            json.put("OtherUserOneSignalID", oneSignalId);
            json.put("flag", allowed);
            Location location = allowed ? lastLocation() : null;
            if (location != null) {
                json.put("Latitude", location.getLatitude());
                json.put("Longitude", location.getLongitude());
            }
            sendJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Location lastLocation() {
        // PreferenceManager.appContext must be set before any answer is built.
        LocationManager manager = (LocationManager) PreferenceManager.appContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order the system lists them; the first
            // non-null fix is used, however old it is.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException e) {
            // Without location permission the answer still goes out, flagged true but with no
            // coordinates.
            Log.w("LocationSocketManager", "No location permission", e);
        }
        return null;
    }

    /** Asks on the current screen whether the requester may have my location, and answers the request. */
    public void showLocationPermissionDialog(final JSONObject data, String notificationId) {
        // Read once into a local, so a later setActivity call cannot change the screen this dialog
        // uses.
        final Activity current = activity;
        if (current == null) return;
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String requester = data.optString("UserOneSignalID");
                // The message's "{}" is filled with the requester's name: "{} asks" with UserName
                // Ann becomes "Ann asks".
                new AlertDialog.Builder(current)
                        .setMessage(data.optString("message").replace("{}", data.optString("UserName")))
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons answer the same requester. Allow looks up the
                                // location on the UI thread when tapped, then queues the send.
                                respond(requester, true);
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                respond(requester, false);
                            }
                        })
                        .show();
            }
        });
    }
}
