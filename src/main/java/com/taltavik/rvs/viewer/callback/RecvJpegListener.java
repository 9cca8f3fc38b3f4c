/*
 * Receives JPEG bytes tagged with the id of the request they belong to.
 */
package com.taltavik.rvs.viewer.callback;

public interface RecvJpegListener {
    void onRecvJpeg(long jpegRequestId, byte[] jpegData);
}
