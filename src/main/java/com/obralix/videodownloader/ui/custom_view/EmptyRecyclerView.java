/*
 * RecyclerView that trades places with a separate empty view. An observer registered on the
 * current adapter re-checks the item count after each full change, insertion or removal. When the
 * count is zero it shows the empty view and hides the list, and otherwise the reverse.
 */
package com.obralix.videodownloader.ui.custom_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    private final AdapterDataObserver adapterObserver = new AdapterDataObserver(){
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Log.i("EmptyRecyclerView", "onItemRangeInserted"+ itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Log.i("EmptyRecyclerView", "onItemRangeRemoved" + itemCount + "-positionStart:" + positionStart);
            updateEmptyView();
        }
    };

    private void updateEmptyView() {
        // Does nothing until both an empty view and an adapter are set; setAdapter and
        // setEmptyView each call it, so either can come first.
        if (emptyView != null && getAdapter() != null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;

            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering keeps the replaced adapter's changes from toggling visibility later.
            oldAdapter.unregisterAdapterDataObserver(adapterObserver );
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver );
        }
        updateEmptyView();
    }

    public void  setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
