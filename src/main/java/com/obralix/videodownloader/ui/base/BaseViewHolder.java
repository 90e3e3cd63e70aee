package com.obralix.videodownloader.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View view) {
        super(view);
    }

    protected abstract void bindData();

    /**
     * Stores the current item position and binds its data
     *
     * @param position the item position
     */
    public void setPosition(int position) {
        // The position is stored before bindData runs. Call this on every bind so it matches the
        // bound item.
        this.position = position;
        bindData();
    }

}
