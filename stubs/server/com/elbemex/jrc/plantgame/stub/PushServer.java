// Stand-in for the game's push server (tests and runs only): a socket.io server (netty-socketio) on
// a loopback port. On connect it emits "reg" "unreg"; the app answers "reg" with {"app","id","role"},
// which registers that user id to the connection. send() emits an "info" event (a JSON string) to a
// user; the app acknowledges each handled mid with "rev", recorded in acked.
package com.elbemex.jrc.plantgame.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
    /** The address to give the app (system property plantgame.push). */
    public final String url;
    /** Every mid the app acknowledged with "rev". */
    public final Set<String> acked = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Every "info" sent, as "<userId> <json>", whether or not the user was connected. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private final Map<Integer, SocketIOClient> clients = new ConcurrentHashMap<Integer, SocketIOClient>();

    PushServer() throws Exception {
        Configuration conf = new Configuration();
        conf.setHostname("127.0.0.1");
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        conf.setPort(probe.getLocalPort());
        probe.close();
        SocketIOServer server = new SocketIOServer(conf);
        server.addConnectListener(new ConnectListener() {
            public void onConnect(SocketIOClient client) {
                client.sendEvent("reg", "unreg");
            }
        });
        server.addEventListener("reg", String.class, new DataListener<String>() {
            public void onData(SocketIOClient client, String data, AckRequest ack) throws Exception {
                clients.put(new JSONObject(data).getInt("id"), client);
                client.sendEvent("reg", "connect");
            }
        });
        server.addEventListener("rev", String.class, new DataListener<String>() {
            public void onData(SocketIOClient client, String data, AckRequest ack) throws Exception {
                acked.add(new JSONObject(data).getString("mid"));
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            public void onDisconnect(SocketIOClient client) {
                clients.values().remove(client);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + conf.getPort();
    }

    /** Is a client connected and registered under this user id? */
    public boolean isRegistered(int userId) {
        return clients.containsKey(userId);
    }

    /** Emits "info" with this JSON text to the user; false when the user is not connected. */
    public boolean send(int userId, String json) {
        sent.add(userId + " " + json);
        SocketIOClient client = clients.get(userId);
        if (client == null)
            return false;
        client.sendEvent("info", json);
        return true;
    }
}
