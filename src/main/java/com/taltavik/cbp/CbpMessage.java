package com.taltavik.cbp;

import java.util.HashMap;
import java.util.Map;

/**
 * A message from the engine: the pid of the module that sent it, its message id, and typed
 * fields by key. A getter returns its default when the key is absent or holds another type.
 */
public class CbpMessage {
    private final int srcPid;
    private final int msgID;
    private final Map<Integer, Object> fields = new HashMap<Integer, Object>();

    public CbpMessage(int srcPid, int msgID) {
        this.srcPid = srcPid;
        this.msgID = msgID;
    }

    public int getSrcPid() {
        return srcPid;
    }

    public int getMsgID() {
        return msgID;
    }

    public CbpMessage put(int key, Object value) {
        fields.put(key, value);
        return this;
    }

    public int getUI(int key, int defaultValue) {
        Object value = fields.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getXXLSIZE(int key, long defaultValue) {
        Object value = fields.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    /**
     * Handles are 64-bit fields, 0 when absent.
     */
    public long getHandle(int key) {
        return getXXLSIZE(key, 0L);
    }

    public String getStr(int key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return "CbpMessage{pid=" + srcPid + ", id=" + msgID + ", " + fields + "}";
    }
}
