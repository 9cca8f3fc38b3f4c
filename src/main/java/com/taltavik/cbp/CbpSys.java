package com.taltavik.cbp;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message bus between the engine and the Java side. Callbacks register by source pid; the
 * engine posts from any thread, and each message reaches the callbacks of its pid on the main
 * looper, since they build handlers, toasts and dialogs.
 */
public class CbpSys {
    private static final Map<Integer, List<CbpSysCb>> callbacks = new HashMap<Integer, List<CbpSysCb>>();
    private static Handler mainHandler;

    public static synchronized void registerCallBack(int pid, CbpSysCb callback) {
        List<CbpSysCb> list = callbacks.get(pid);
        if (list == null) {
            list = new ArrayList<CbpSysCb>();
            callbacks.put(pid, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public static synchronized void unregisterCallBack(int pid, CbpSysCb callback) {
        List<CbpSysCb> list = callbacks.get(pid);
        if (list != null) {
            list.remove(callback);
        }
    }

    /**
     * Called by the engine.
     */
    public static synchronized void postMessage(final CbpMessage msg) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CbpSysCb> targets;
                synchronized (CbpSys.class) {
                    List<CbpSysCb> list = callbacks.get(msg.getSrcPid());
                    targets = list == null ? new ArrayList<CbpSysCb>() : new ArrayList<CbpSysCb>(list);
                }
                for (CbpSysCb callback : targets) {
                    callback.onRecvMsg(msg);
                }
            }
        });
    }
}
