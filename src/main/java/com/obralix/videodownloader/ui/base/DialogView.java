/*
 * Marker type for dialog views; it adds nothing to BaseView.
 */
package com.obralix.videodownloader.ui.base;

public interface DialogView extends BaseView {
}
