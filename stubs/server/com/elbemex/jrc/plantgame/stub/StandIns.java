// Starts the stand-ins for the game's server and push server (tests and runs only) and points the
// app at them through the system properties plantgame.server and plantgame.push. call() and login()
// let a test act as another seeded user, signing requests the way the app does.
package com.elbemex.jrc.plantgame.stub;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandIns {
    // Robolectric loads this class once per sandbox class loader: each sandbox gets its own pair,
    // and the system properties name the pair of the sandbox that started last.
    private static GameServer server;
    private static PushServer push;

    private StandIns() {
    }

    /** Starts both servers once (later calls do nothing); call it before NetCenter is first loaded. */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            push = new PushServer();
            server = new GameServer(push);
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        System.setProperty("plantgame.server", server.base);
        System.setProperty("plantgame.push", push.url);
    }

    public static GameServer server() {
        start();
        return server;
    }

    public static PushServer push() {
        start();
        return push;
    }

    /** Posts api_name with these name/value pairs, signed like the app, as the user of session sid (may be null). */
    public static JSONObject call(String sid, String api, String... keyValues) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("app_type", "android");
        p.put("timestamp", "" + System.currentTimeMillis() / 1000);
        p.put("api_name", api);
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            p.put(keyValues[i], keyValues[i + 1]);
        p.put("sign", GameServer.sign(p));
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet())
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(server().base + "/api").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (sid != null)
                c.setRequestProperty("Cookie", "PHPSESSION=" + sid);
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(api + " failed", e);
        }
    }

    /** Logs in through user.login and returns the session id (the reply's cookie). */
    public static String login(String account, String password) {
        JSONObject r = call(null, "pandora.user.login", "account", account, "password", password);
        if (r.optInt("code", -1) != 0)
            throw new IllegalStateException(r.optString("error_msg"));
        return r.optJSONObject("data").optString("cookie");
    }
}
