/*
 * Keeps a JSON list of behavior records in SharedPreferences and sends it to a server over RPC.
 * addRecord and restoreRecords read the whole list, append to it, and write it back. While no
 * upload runs, loadPending moves the stored JSON into pendingData and clears storage. UploadThread
 * then connects, sends pendingData once the connection is established, and clears it on a
 * response. On an error, a disconnect or an unknown host, it puts the data back with
 * restoreRecords. loadPending must come before the thread runs.
 */
package com.belrevex.moca.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.util.StringUtil;
import com.alratia.rpc.nano.KeyValuePair;
import com.alratia.rpc.nano.RPC;
import com.alratia.rpc.nano.RPCEventListener;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 行为数据统计
 */
public class BehaviorStatistics {

    /** sharePreferences文件名 */
    public static final String preferencesName = "share_behavior_statistics";
    /** key */
    public static final String keyBehaviorStatistics = "key_behavior_statistics";
    /**
     * Built from the application context on the first getInstance call; the Context passed on
     * later calls is ignored.
     */
    private static BehaviorStatistics instance;

    private Context context;
    /**
     * The request code passed to rpc.request together with the pending data.
     */
    private static int requestCode = 2;
    /**
     * Key names for the device id and source entries sent in onEstablished.
     */
    private static String uidKey = "b";
    private static String sourceKey = "k";
    /**
     * With HTML escaping disabled, characters such as < > = in the extra info are stored as they
     * are rather than as unicode escapes.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * JSON array text taken out of preferences by loadPending. It is emptied after a response and
     * written back by restoreRecords on failure.
     */
    private String pendingData = "";
    /**
     * Set on the upload thread and read from callbacks and disconnect.
     */
    private volatile RPC rpc = null;
    private UploadThread uploadThread = null;
    /**
     * Gates loadPending and the upload loop; disconnect clears it.
     */
    private volatile boolean running = false;

    private BehaviorStatistics(Context context) {
        this.context = context;
    }

    public static BehaviorStatistics getInstance(Context context) {
        if (instance == null)
            instance = new BehaviorStatistics(context.getApplicationContext());
        return instance;
    }

    /**
     * 添加行为数据
     */
    public void addRecord(int position, String extraInfo) {
        // Record format is position->time->extra; position 3 with extra x gives 3-><current
        // time>->x.
        String record = new StringBuilder(String.valueOf(position)).append("->")
                .append(DateUtil.getCurrentTime()).append("->").append(extraInfo).toString();
        SharedPreferences sp = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        // Read-modify-write of the whole list on every call; a missing list is replaced by a new
        // one.
        List<String> records = getRecords();
        if (records == null || records.size() <= 0) {
            records = new ArrayList<String>();
            records.add(record);
        } else {
            records.add(record);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(keyBehaviorStatistics, gson.toJson(records));
        // commit writes synchronously, so the record is on disk before this returns.
        editor.commit();
    }

    /**
     * 恢复数据
     */
    public void restoreRecords(String pedingData) {
        // An empty pendingData parses to null, so nothing is restored after a successful response
        // has emptied it.
        List<String> restore = gson.fromJson(pedingData,
                new TypeToken<List<String>>() {
                }.getType());
        if (restore == null)
            return;
        SharedPreferences sp = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        List<String> records = getRecords();
        if (records == null || records.size() <= 0) {
            records = new ArrayList<String>();
            records.addAll(restore);
        } else {
            // Restored records go after any records added since loadPending, so the stored list is
            // no longer in time order.
            records.addAll(restore);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(keyBehaviorStatistics, gson.toJson(records));
        editor.commit();
    }

    /**
     * 清空数据
     */
    public void clearRecords() {
        SharedPreferences sp = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this preferences file, not only keyBehaviorStatistics.
        editor.clear().commit();
    }

    /**
     * 获取行为数据
     */
    private List<String> getRecords() {
        List<String> records = null;
        SharedPreferences sp = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        String json = sp.getString(keyBehaviorStatistics, "");
        // An empty string means nothing is stored, so null is returned and the callers create a
        // new list.
        if (!StringUtil.isEmpty(json))
            records = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        return records;
    }

    /**
     * 获取行为数据
     */
    private String getRecordsJson() {
        SharedPreferences sp = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        return sp.getString(keyBehaviorStatistics, "");
    }

    /**
     * 取出待上传数据并清空记录
     */
    public void loadPending() {
        // Skipped while an upload runs, so data still in flight is not replaced.
        if (!running) {
            pendingData = getRecordsJson();
            // Storage is cleared only when there was data; the records then live only in
            // pendingData until a response or a restore.
            if (!StringUtil.isEmpty(pendingData)) {
                clearRecords();
            }
        }
    }

    /**
     * Runs the connection and its loop off the caller's thread.
     */
    class UploadThread extends Thread {

        @Override
        public void run() {
            try {
                // Set before connecting, so a loadPending call during the upload does nothing.
                running = true;
                rpc = RPC.builder().connect(ApiEndpoints.uploadLogName)
                        .listener(new RPCEventListener() {
                            @Override
                            public void onDisconnected(RPC rpc) {
                                // A dropped connection puts the unsent data back into storage
                                // before shutting down.
                                restoreRecords(pendingData);
                                disconnect();
                            }

                            @Override
                            public void onConnected(RPC rpc) {
                            }

                            @Override
                            public void onError(RPC rpc, Throwable error) {
                                restoreRecords(pendingData);
                                disconnect();
                            }

                            @Override
                            public void onRequest(RPC rpc, long tId,
                                    int responseCode, KeyValuePair[] entities,
                                    int count) {

                            }

                            @Override
                            public void onResponse(final RPC rpc, final long tId,
                                    final int responseCode,
                                    KeyValuePair[] entities, int count) {
                                // Any response code counts as delivered, so the pending data is
                                // dropped.
                                disconnect();
                                pendingData = "";
                            }

                            @Override
                            public void onPayload(RPC rpc, long tId,
                                    InputStream payload, boolean errorOccurred) {

                            }

                            @Override
                            public void onEstablished(final RPC rpc) {
                                // Tags the upload with the device id and a source label under the
                                // two key names.
                                KeyValuePair[] entities = KeyValuePair.create(
                                        uidKey,
                                        DeviceUtil.getDeviceId(MainApplication.getContext()),
                                        sourceKey,
                                        "android" + "_behavior_statistics");
                                byte[] data = null;
                                try {
                                    data = pendingData.getBytes("UTF-8");
                                    BehaviorStatistics.this.rpc.request(requestCode, entities, data);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).build();
            } catch (UnknownHostException e) {
                // With no host, rpc stays null and disconnect clears running, so the loop below is
                // skipped.
                restoreRecords(pendingData);
                disconnect();
                e.printStackTrace();
            }
            // Exceptions from loop are swallowed, and the loop keeps running until running is
            // cleared.
            while (running) {
                try {
                    rpc.loop();
                } catch (Exception e) {
                }
            }
            // Closes and drops the connection if it still exists once the loop has ended.
            if (rpc != null) {
                running = false;
                Log.e("devtag", "rpc close ");
                rpc.close();
                rpc = null;
            }
        }
    }

    /**
     * Stops the loop and closes the connection. It is reached from
     * connection callbacks and from the connect failure path.
     */
    private void disconnect() {
        // Clearing running first makes the upload thread's while loop stop once its current loop
        // call returns.
        running = false;
        if (rpc != null) {
            rpc.breakLoop();
            rpc.close();
        }
        if (uploadThread != null && uploadThread.isAlive())
            uploadThread.interrupt();

    }

}
