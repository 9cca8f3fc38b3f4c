/*
 * Receives timeline creation times for a file handle as a CloudTimeLineCreatTime array, with its
 * count and an error code.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudTimeLineCreatTime;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudTimeLineTimeListListener {
    void onCloudTimeLineTimeListListener(long fileHandle, int count, CloudTimeLineCreatTime[] times, RvsError error);
}
