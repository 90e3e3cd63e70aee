/*
 * Tags that tell EventBus subscribers which kind of change an EventMessage reports.
 */
package com.obralix.videodownloader.event;

public enum EventType {
    UPDATE_DOWNLOAD_COMPLETE,
    UPDATE_RECENT,
    UPDATE_BOOKMARK,
    UPDATE_LOCATION,
    EVENT_CLEAR_HISTORY,
    UPDATE_LINK,
    RE_START_DOWNLOAD
}
