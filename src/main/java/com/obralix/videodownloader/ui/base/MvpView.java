/*
 * Marker root for every view a presenter can attach.
 */
package com.obralix.videodownloader.ui.base;

public interface MvpView {
}
