/*
 * Receives, per handle, whether a calendar query succeeded, its dates as strings, and the month.
 */
package com.taltavik.rvs.viewer.callback;

public interface TimelineCalendarListener {
    void onTimelineCalendarStatus(long avscHandle, boolean succeed, String[] dates, int month);
}
