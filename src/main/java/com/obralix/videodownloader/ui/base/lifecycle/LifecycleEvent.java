/*
 * Five lifecycle stages, from start to destroy, passed to LifecycleListener.onEvent.
 */
package com.obralix.videodownloader.ui.base.lifecycle;

public enum LifecycleEvent {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
