/*
 * Report events; DataReportManager sends each constant's name as the event field.
 */
package com.game.h5.model;

/**
 * 上报的事件
 */
public enum TrackEventEnum {
    LAUNCH_GAME,
    SDK_PERMISSION_RESULT,
    SDK_INVOKE_PERMISSION
}
