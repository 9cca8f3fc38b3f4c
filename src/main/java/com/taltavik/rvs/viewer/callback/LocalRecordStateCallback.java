/*
 * Receives the state of a local recording as a LocalRecordState.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.LocalRecordState;

public interface LocalRecordStateCallback {
    void onLocalRecordState(LocalRecordState state);
}
