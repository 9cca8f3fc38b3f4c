package com.taltavik.cbp;

/**
 * Receives the engine's messages for the source pids it is registered under.
 */
public interface CbpSysCb {
    int onRecvMsg(CbpMessage msg);
}
