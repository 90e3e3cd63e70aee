/*
 * Callback for a clicked list row, given the view, position and data.
 */
package com.obralix.videodownloader.ui.tab_downloading.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View v, int pos, T data);
}
