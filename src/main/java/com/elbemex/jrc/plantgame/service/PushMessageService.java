/*
 * Keeps a socket.io connection to the push server while the service runs. It registers the
 * logged-in user when the server asks, and turns "info" messages about plants and notices into
 * broadcasts for the main activity. onStart reads the user id and calls startPush, which drops any
 * earlier socket and then creates, wires and connects a new one. Each handled info message is
 * acknowledged by its mid through responseMID. currentMid suppresses a message whose mid equals
 * the last handled one, so it is neither acknowledged nor broadcast twice. Plant success results
 * are stored in a shared static field on ApplicationCotroller, and plant start messages update the
 * shared plant start time.
 */
package com.elbemex.jrc.plantgame.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.OPTNotice;
import com.elbemex.jrc.plantgame.data.OPTPlantAbort;
import com.elbemex.jrc.plantgame.data.OPTPlantJoin;
import com.elbemex.jrc.plantgame.data.OPTPlantStart;
import com.elbemex.jrc.plantgame.data.OPTPlantSuccess;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageService extends Service {
    private static String TAG = "PushMessageServices2";
    private Vibrator vibrator;
    public static String aim;
    private  int unreg=0;
    private int userId;
    /**
     * Mid of the last handled info message, starting at "0". All message types share it and only
     * one value is remembered, so mids arriving as "5", "6", "5" are all acknowledged and
     * broadcast.
     */
    private String currentMid = "0";
    private static final int connectMax = 100000000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Read again on every start, so a user who logs in later is picked up on the next start; a
        // value of 0 makes the unreg reply skip registration.
        userId = ApplicationCotroller.systemSetting.user_id;
        vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        // onStart can run several times for one service instance; startPush replaces the old
        // connection each time rather than adding another.
        startPush();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every listener before disconnecting means the disconnect handler does not log
        // at shutdown.
        socket.off();
        socket.disconnect();
        Log.i(TAG, "onDestroy");
    }

    Socket socket = null;

    private void startPush() {
        // 再次启动时先断开上一次的连接和监听
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
        try {
            // IO.socket only builds the client; nothing connects until connect() is called after
            // all listeners are attached.
            socket = IO.socket(NetCenter.PUSH_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "connect");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "disconnect");
                }
            }).on("reg", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    // The reg payload is a plain string; a message containing "connect" is handled
                    // by the first branch even if it also contains "unreg".
                    String msg = (String) objects[0];
                    Log.i(TAG, msg);
                    if(msg.contains("connect")){
                    unreg = 0;
                    }else if(msg.contains("unreg")){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // 0 stands for no logged-in user, so nothing is sent and registration
                            // waits for the next unreg prompt.
                            if(userId==0){
                                Log.i(TAG,"userId is null");
                            }else {
                                // Builds a registration payload such as
                                // {"app":"pdl","id":42,"role":"android_user"} and sends it back on
                                // the same "reg" event.
                                jsonObject.put("app", "pdl");
                                jsonObject.put("id", userId);
                                jsonObject.put("role", "android_user");
                                String str = jsonObject.toString();
                                Log.i(TAG,str);
                                socket.emit("reg", str);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).on("info", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    String str = (String) objects[0];
                    Log.i(TAG, str);
                    Gson gson = new Gson();
                    // The message type is found by substring match on the raw JSON, so the text
                    // must be exactly "opt":"name" with no space after the colon; any other opt is
                    // logged and dropped.
                    if (str.contains("\"opt\":\"ticket_expired\"")) {
                        // expired tickets are ignored
                    } else if (str.contains("\"opt\":\"plant_success\"")) {
                        Type type = new TypeToken<OPTPlantSuccess>() {
                        }.getType();
                        // Assigned before the mid check, so a repeated success message still
                        // overwrites the shared result, though no broadcast is sent.
                        ApplicationCotroller.optPlantSuccess = gson.fromJson(str, type);

                        if (!ApplicationCotroller.optPlantSuccess.mid.equals(currentMid)) {
                            currentMid = ApplicationCotroller.optPlantSuccess.mid;
                            responseMID(ApplicationCotroller.optPlantSuccess.mid);
                            Intent intent= new Intent(MainAct.ACTION_CATCH_APP);
                            intent.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            // The main activity reads the update kind and the plant state from
                            // these extras to pick what to refresh.
                            intent.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_SUCCESS);
                            sendBroadcast(intent);
                        }
                    } else if (str.contains("\"opt\":\"plant_abort\"")) {
                        Log.i(TAG,"abort");
                        Type type = new TypeToken<OPTPlantAbort>() {
                        }.getType();
                        OPTPlantAbort optPlant = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlant.mid)) {
                            currentMid = optPlant.mid;
                            responseMID(optPlant.mid);
                            Intent intent= new Intent(MainAct.ACTION_CATCH_APP);
                            intent.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            // The abort reason travels in a plain "msg" extra alongside the state.
                            intent.putExtra("msg",optPlant.msg.toString());
                            intent.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_ABORT);
                            sendBroadcast(intent);
                        }
                    } else if (str.contains("\"opt\":\"plant_start\"")) {
                        Type type = new TypeToken<OPTPlantStart>() {
                        }.getType();
                        OPTPlantStart optPlantStart = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlantStart.mid)) {
                            currentMid = optPlantStart.mid;
                            responseMID(optPlantStart.mid);
                            Log.i(TAG, "push start");
                            // start_time arrives as a string and is parsed as a long, so it must
                            // be purely numeric.
                            ApplicationCotroller.plantSetting.setStartTime(Long.parseLong(optPlantStart.start_time));
                            Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
                            intent.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            intent.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_START);
                            sendBroadcast(intent);
                        }
                    } else if (str.contains("\"opt\":\"plant_join\"")) {
                        Type type = new TypeToken<OPTPlantJoin>() {
                        }.getType();
                        OPTPlantJoin optPlant = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlant.mid)) {
                            currentMid = optPlant.mid;
                            responseMID(optPlant.mid);
                            Log.i(TAG, "push join");
                            Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
                            intent.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            intent.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_JOIN);
                            sendBroadcast(intent);
                            // A join sends two broadcasts: the main-activity update and a separate
                            // plant-join action for any other receiver.
                            sendBroadcast(new Intent("com.elbemex.jrc.plant.join"));
                        }
                    } else if (str.contains("\"opt\":\"message\"")) {
                        Type type = new TypeToken<OPTNotice>() {
                        }.getType();
                        OPTNotice optNotice = gson.fromJson(str, type);
                        if (!currentMid.equals(optNotice.mid)) {
                            currentMid = optNotice.mid;
                            responseMID(optNotice.mid);
                            Log.i(TAG, "push message");
                            Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
                            // Notices use a different update kind than plant state changes and
                            // carry only the message text.
                            intent.putExtra(UpdateUIForPlant.UPDATE_NAME, UpdateUIForPlant.UPDATE_NOTICE);
                            intent.putExtra(UpdateUIForPlant.NOTICE_NAME, optNotice.msg);
                            sendBroadcast(intent);
                        }
                    }
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.e(TAG, "event_error:" + objects[0].toString());
                }
            }).on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.e(TAG, "event_connect_error" + objects[0].toString());
                }
            });

            // Connecting last ensures no early server event arrives before its listener exists.
            socket.connect();

        }

    }


    public static String subZeroAndDot(String s) {
        // Trims only when a dot appears after the first character. "12.500" becomes "12.5", and
        // "3.000" becomes "3." and then "3". "100" has no dot and ".50" has its dot at index 0, so
        // both are returned unchanged.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static String getTopActivity(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, and returns its top activity's component
        // name as text, in the form ComponentInfo{package/class}.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).toString();
        } else
            return null;
    }

    /**
     * Acknowledges a handled message by emitting "rev" with a payload such as
     * {"app":"pdl","mid":"17"} on the current socket.
     */
    private void responseMID(String mid) {
        JSONObject json = new JSONObject();
        try {
            json.put("app", "pdl");
            json.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("rev", json.toString());
    }
}
