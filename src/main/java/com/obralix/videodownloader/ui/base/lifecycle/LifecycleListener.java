/*
 * Callback that receives one LifecycleEvent per call and reacts to that stage.
 */
package com.obralix.videodownloader.ui.base.lifecycle;

public interface LifecycleListener {
    void onEvent(LifecycleEvent event);
}
