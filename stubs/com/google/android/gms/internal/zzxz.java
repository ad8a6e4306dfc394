/*
 * Stand-in for the Cast games session with a device (in no served package), written from what
 * zzxz$1 calls: zzaph registers message callbacks under a namespace and refuses while zzarz, the
 * client, is not connected; zztR() takes the status reported back; every call, status and request
 * is kept in order in log, where the caller can read it.
 */
package com.google.android.gms.internal;

import com.google.android.gms.cast.games.GameManagerClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zzxz {
    public final List<String> log = new ArrayList<>();
    public final Channel zzaph = new Channel();
    public final Client zzarz = new Client();
    private final String namespace;

    public zzxz(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public void zztP() {
        log.add("zztP");
    }

    public void zztO() {
        log.add("zztO");
    }

    static void access$4800(zzxz outer, String playerId, int requestType, Object extraMessageData, Results results) {
        outer.log.add("request " + requestType);
    }

    public class Client {
        public boolean connected = true;
    }

    public class Channel {
        public final Map<String, zzxz$1$1> callbacks = new HashMap<>();

        public void setMessageReceivedCallbacks(Client client, String namespace, zzxz$1$1 callback) throws IOException {
            if (!client.connected) {
                throw new IllegalStateException("Not connected to a device");
            }
            callbacks.put(namespace, callback);
            log.add("callbacks " + namespace);
        }
    }

    public class Results {
        public void zza(long requestId, int statusCode, Object data) {
            log.add("status " + statusCode);
        }
    }

    public abstract class zzc {
        final GameManagerClient client;
        private final Results results = new Results();

        public zzc(GameManagerClient client) {
            this.client = client;
        }

        public abstract void execute();

        public Results zztR() {
            return results;
        }
    }
}
