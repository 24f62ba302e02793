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
    private static String TAG1 = "PushMessageServices2";
    private Vibrator vibrator;
    public static String aim;
    private  int unreg=0;
    private int userId;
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
        userId = ApplicationCotroller.systemSetting.user_id;
        vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        startPush();
        Log.i(TAG1, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        socket.off();
        socket.disconnect();
        Log.i(TAG1, "onDestroy");
    }

    Socket socket = null;

    private void startPush() {
        // 再次启动时先断开上一次的连接和监听
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
        try {
            socket = IO.socket(NetCenter.PUSH_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG1, "connect");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG1, "disconnect");
                }
            }).on("reg", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    String ssss = (String) objects[0];
                    Log.i(TAG1, ssss);
                    if(ssss.contains("connect")){
                    unreg = 0;
                    }else if(ssss.contains("unreg")){
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            if(userId==0){
                                Log.i(TAG1,"userId is null");
                            }else {
                                jsonObject2.put("app", "pdl");
                                jsonObject2.put("id", userId);
                                jsonObject2.put("role", "android_user");
                                String str2 = jsonObject2.toString();
                                Log.i(TAG1,str2);
                                socket.emit("reg", str2);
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
                    Log.i(TAG1, str);
                    Gson gson = new Gson();
                    if (str.contains("\"opt\":\"ticket_expired\"")) {
                        // expired tickets are ignored
                    } else if (str.contains("\"opt\":\"plant_success\"")) {
                        Type type = new TypeToken<OPTPlantSuccess>() {
                        }.getType();
                        ApplicationCotroller.optPlantSuccess = (OPTPlantSuccess) gson.fromJson(str, type);

                        if (!ApplicationCotroller.optPlantSuccess.mid.equals(currentMid)) {
                            currentMid = ApplicationCotroller.optPlantSuccess.mid;
                            responseMID(ApplicationCotroller.optPlantSuccess.mid);
                            Intent intent1= new Intent(MainAct.ACTION_CATCH_APP);
                            intent1.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            intent1.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_SUCCESS);
                            sendBroadcast(intent1);
                        }
                    } else if (str.contains("\"opt\":\"plant_abort\"")) {
                        Log.i(TAG1,"abort");
                        Type type = new TypeToken<OPTPlantAbort>() {
                        }.getType();
                        OPTPlantAbort optPlant = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlant.mid)) {
                            currentMid = optPlant.mid;
                            responseMID(optPlant.mid);
                            Intent intent2= new Intent(MainAct.ACTION_CATCH_APP);
                            intent2.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            intent2.putExtra("msg",optPlant.msg.toString());
                            intent2.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_ABORT);
                            sendBroadcast(intent2);
                        }
                    } else if (str.contains("\"opt\":\"plant_start\"")) {
                        Type type = new TypeToken<OPTPlantStart>() {
                        }.getType();
                        OPTPlantStart optPlantStart = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlantStart.mid)) {
                            currentMid = optPlantStart.mid;
                            responseMID(optPlantStart.mid);
                            Log.i(TAG1, "push start");
                            ApplicationCotroller.plantSetting.setStartTime(Long.parseLong(optPlantStart.start_time));
                            Intent intent3 = new Intent(MainAct.ACTION_CATCH_APP);
                            intent3.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            intent3.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_START);
                            sendBroadcast(intent3);
                        }
                    } else if (str.contains("\"opt\":\"plant_join\"")) {
                        Type type = new TypeToken<OPTPlantJoin>() {
                        }.getType();
                        OPTPlantJoin optPlant = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlant.mid)) {
                            currentMid = optPlant.mid;
                            responseMID(optPlant.mid);
                            Log.i(TAG1, "push join");
                            Intent intent6 = new Intent(MainAct.ACTION_CATCH_APP);
                            intent6.putExtra(UpdateUIForPlant.UPDATE_NAME,UpdateUIForPlant.UPDATE_PLANT_STATE);
                            intent6.putExtra(UpdateUIForPlant.PLANT_STATE_NAME,UpdateUIForPlant.PLANT_STATE_MUTI_JOIN);
                            sendBroadcast(intent6);
                            Intent intent7 = new Intent("com.elbemex.jrc.plant.join");
                            sendBroadcast(intent7);
                        }
                    } else if (str.contains("\"opt\":\"message\"")) {
                        Type type = new TypeToken<OPTNotice>() {
                        }.getType();
                        OPTNotice optPlant = gson.fromJson(str, type);
                        if (!currentMid.equals(optPlant.mid)) {
                            currentMid = optPlant.mid;
                            responseMID(optPlant.mid);
                            Log.i(TAG1, "push message");
                            Intent intent4 = new Intent(MainAct.ACTION_CATCH_APP);
                            intent4.putExtra(UpdateUIForPlant.UPDATE_NAME, UpdateUIForPlant.UPDATE_NOTICE);
                            intent4.putExtra(UpdateUIForPlant.NOTICE_NAME, optPlant.msg);
                            sendBroadcast(intent4);
                        }
                    }
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.e(TAG1, "event_error:" + objects[0].toString());
                }
            }).on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.e(TAG1, "event_connect_error" + objects[0].toString());
                }
            });

            socket.connect();

        }

    }


    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static String getTopActivity(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).toString();
        } else
            return null;
    }

    private void responseMID(String mid) {
        JSONObject json = new JSONObject();
        try {
            json.put("app", "pdl");
            json.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String rev = json.toString();
        socket.emit("rev", rev);
    }
}
