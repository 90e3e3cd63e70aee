/*
 * Base view holder that binds its annotated views with ButterKnife and turns a tap anywhere on the
 * row into a callback carrying the row's position; subclasses fill the row in bind.
 */
package com.obralix.videodownloader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnItemClickListener listener;

    public BaseViewHolder(View itemView, BaseViewHolder.OnItemClickListener listener){
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The position comes from getAdapterPosition and can be RecyclerView.NO_POSITION while the
        // adapter is changing.
        if(listener != null) listener.onItemClick(getAdapterPosition());
    }

    public abstract void bind(T model, int position);

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
