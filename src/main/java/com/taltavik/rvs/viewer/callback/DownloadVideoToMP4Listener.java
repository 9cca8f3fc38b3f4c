/*
 * Reports a video download to MP4 for a file handle: the save path, total, current and downloaded
 * times, the state and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.VideoDownloadState;

public interface DownloadVideoToMP4Listener {
    void onVideoDownload(long fileHandle, String saveFilePath, int totalTime, int currentTime, int downloadedTime, VideoDownloadState state, RvsError error);
}
