package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.MediaStreamState;

/**
 * Receives the state of a rev stream for a device channel id, as a MediaStreamState.
 */
public interface RevStreamStateCallback {
    void onRevStreamState(long devChannelId, MediaStreamState state);
}
