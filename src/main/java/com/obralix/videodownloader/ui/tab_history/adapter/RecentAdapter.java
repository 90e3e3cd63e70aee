/*
 * Lists recently visited pages as rows with a title and a link, with multi-select on top. The
 * adapter owns the shared state: the backing list, selected items keyed by row position, a
 * selection-mode flag and an all-selected flag. The inner holder reads this state on each bind and
 * changes it on row and checkbox clicks. Every click on a row, its checkbox or its more button
 * goes to one listener, with the item set as the tag of the row and of the more button.
 */
package com.obralix.videodownloader.ui.tab_history.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.HistoryViewHolder> {
    /**
     * The caller's list is kept as is. Positions index straight into it, so any change to it needs
     * a notify call.
     */
    private List<RecentItem> items;
    private View.OnClickListener itemClickListener;
    // Selected items keyed by adapter position
    private SparseArray<RecentItem> selectedItems = new SparseArray<>();
    private boolean selectionMode = false;
    /**
     * True once every position is selected and false after any deselect. It drives which branch
     * toggleSelectAll takes.
     */
    private boolean allSelected = false;

    public RecentAdapter(List<RecentItem> list) {
        items = list;
    }


    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Unlike a bare flag change, this also notifies, so every row switches between checkbox and
     * more button at once.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Flips the mode and updates the row at position. Turning the mode on selects that row;
     * turning it off deselects the row only if it was selected, and other selections stay. For
     * example, at position 2 the first call selects key 2 and the next call removes it.
     */
    public void toggleSelection(int position) {
        selectionMode = !selectionMode;
        if (selectionMode || selectedItems.get(position) != null)
            toggleItemChecked(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectionMode = false;
        allSelected = false;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles one position without notifying; the caller redraws. With 5 items, selecting the
     * fifth makes the size equal to the count, so allSelected becomes true.
     */
    public void toggleItemChecked(int position) {
        if (selectedItems.get(position) == null) {
            selectedItems.put(position, items.get(position));
            if (selectedItems.size() == getItemCount()) {
                allSelected = true;
            }
        } else {
            selectedItems.delete(position);
            allSelected = false;
        }
    }

    /**
     * Keys come from a SparseArray in ascending order, so items are returned in row order. An
     * empty selection gives an empty list.
     */
    public List<RecentItem> getSelectedItems() {
        List<RecentItem> list = new ArrayList<>();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                list.add(selectedItems.get(key));
            }
        }
        return list;
    }

    /**
     * The branch follows allSelected, not the selection size, and the flag flips after the redraw.
     * Selecting fills every position from 0 to size minus 1.
     */
    public void toggleSelectAll() {
        if (!allSelected) {
            selectedItems.clear();
            for (int i = 0; i < items.size(); i++) {
                selectedItems.put(i, items.get(i));
            }
            notifyDataSetChanged();
        } else {
            selectedItems.clear();
            notifyDataSetChanged();
        }
        allSelected = !allSelected;
    }


    public class HistoryViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_link)
        TextView tvLink;
        @BindView(R.id.iv_more)
        View ivMore;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        public HistoryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void bindData() {

        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            RecentItem item = items.get(position);
            // Each bind shows the checkbox in selection mode and the more button otherwise.
            if (selectionMode) {
                ivMore.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
            }

            // The checkbox is checked only when the item stored for this position equals the item
            // now there, so a stale selection at a changed position shows as unchecked.
            if (selectedItems.get(position) != null) {
                if (selectedItems.get(position).equals(item)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setChecked(false);
            }
            tvTitle.setText(item.getTitle());
            tvLink.setText(item.getLink());
            ivMore.setTag(item);
            ivMore.setOnClickListener(this::onMoreClick);
            itemView.setTag(item);
            // position is captured when the row is bound. A later notify rebinds the row and
            // replaces the listeners.
            itemView.setOnClickListener(v -> {
                onItemClick(position, v);
            });
            checkBox.setOnClickListener(v -> {
                onCheckBoxClick(position, v);
            });
        }

        private void onMoreClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }

        /**
         * In selection mode, flips this row's selection and checkbox in place, without a notify.
         * The click then goes to the listener in either mode, with the item as the view's tag.
         */
        private void onItemClick(int position, View view) {
            if (selectionMode) {
                if (selectedItems.get(position) == null) {
                    selectedItems.put(position, items.get(position));
                    checkBox.setChecked(true);
                    if (selectedItems.size() == getItemCount()) {
                        allSelected = true;
                    }
                } else {
                    checkBox.setChecked(false);
                    selectedItems.delete(position);
                    allSelected = false;
                }
            }
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }

        /**
         * Mirrors a row click. The explicit setChecked overrides the checkbox's own flip so it
         * matches the stored selection.
         */
        private void onCheckBoxClick(int position, View view) {
            if (selectionMode) {
                if (selectedItems.get(position) == null) {
                    selectedItems.put(position, items.get(position));
                    checkBox.setChecked(true);
                    if (selectedItems.size() == getItemCount()) {
                        allSelected = true;
                    }
                } else {
                    checkBox.setChecked(false);
                    selectedItems.delete(position);
                    allSelected = false;
                }
            }
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    }


    public boolean isAllSelected() {
        return allSelected;
    }
}
