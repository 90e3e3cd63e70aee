/*
 * Single-choice list adapter: all rows share selectedPosition, and each bind sets a row's checkbox
 * text, checked state and tag from it. A tap updates selectedPosition and redraws every row, so
 * only the tapped box stays checked. Only a tap on position 0 is forwarded to itemClickListener.
 */
package com.obralix.videodownloader.ui.settings.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;

import java.util.ArrayList;

public class ItemsSelectAdapter extends RecyclerView.Adapter {

    private ArrayList<String> items;
    private int selectedPosition = 0;
    private View.OnClickListener itemClickListener;

    public ItemsSelectAdapter(ArrayList<String> items, int pos) {
        this.items = items;
        this.selectedPosition = pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place rows are created.
        bindItem((MyViewHolder) holder, position);
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected, parent, false));
    }

    public void bindItem(MyViewHolder holder, int pos) {
        holder.setPosition(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Inner class, so it reads and writes the adapter's items and selectedPosition directly.
     */
    class MyViewHolder extends BaseViewHolder {

        @BindView(R.id.cb_select)
        CheckBox rbSelected;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void bindData() {

        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            String item = items.get(position);
            rbSelected.setText(item);
            // Both branches set the state, because a recycled row keeps its previous checked
            // state.
            if (selectedPosition == position) {
                rbSelected.setChecked(true);
            } else {
                rbSelected.setChecked(false);
            }

            rbSelected.setTag(position);
            // The lambda captures the position of this bind; notifyDataSetChanged rebinds the
            // rows, which refreshes it.
            rbSelected.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View v) {
            selectedPosition = position;
            // Rebinding every row unchecks the previous choice, e.g. moving from 2 to 1 redraws
            // all rows with only row 1 checked.
            notifyDataSetChanged();
            // Other picks only change selectedPosition, which the dialog later reads through
            // getSelectedPosition.
            if (selectedPosition == 0 && itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
