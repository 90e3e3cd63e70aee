/*
 * Shows bookmarks as rows with a title and a link, with multi-select on top. The adapter holds the
 * shared state: the backing list, the selected bookmarks keyed by row position, a selection-mode
 * flag and an all-selected flag. The inner holder reads that state when a row is bound and changes
 * it when a row or its checkbox is clicked. Clicks on a row, its checkbox or its more button all
 * go to one listener. The bookmark is set as the tag of the row and of the more button.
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

import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    /**
     * Stored as the caller's list with no copy. Positions index straight into it, so after
     * changing it the caller must send a notify call.
     */
    private List<Bookmark> items;
    private View.OnClickListener itemClickListener;
    // Selected items keyed by adapter position
    private SparseArray<Bookmark> selectedItems = new SparseArray<>();
    private boolean selectionMode = false;
    /**
     * Set when the selection size reaches the item count and cleared on any deselect.
     * toggleSelectAll reads it to choose between selecting all and clearing.
     */
    private boolean allSelected = false;

    public BookmarkAdapter(List<Bookmark> list) {
        items = list;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new BookmarkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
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
     * Flips the mode and updates the row at position. Entering the mode checks that row; leaving
     * it unchecks the row only if it was selected, and other selections stay. For example,
     * entering at position 3 sets selectionMode to true and selects key 3; a second call turns the
     * mode off and removes key 3.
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
     * Adds or removes one position without notifying, so callers must redraw. With 4 items, adding
     * the fourth makes the selection size 4, equal to the count, and sets allSelected.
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
     * SparseArray keeps its keys sorted, so the list comes out in row order. An empty selection
     * gives an empty list.
     */
    public List<Bookmark> getSelectedItems() {
        List<Bookmark> list = new ArrayList<>();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                list.add(selectedItems.get(key));
            }
        }
        return list;
    }

    /**
     * Chooses by allSelected, not by the current selection size, and flips the flag after
     * redrawing. Selecting puts every position from 0 to size minus 1.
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


    /**
     * Only stores the flag. Rows show the new mode after their next bind, so a notify call is
     * needed to redraw them.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }


    public class BookmarkViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_link)
        TextView tvLink;
        @BindView(R.id.iv_more)
        View ivMore;
        @BindView(com.utility.R.id.checkbox)
        CheckBox checkBox;

        public BookmarkViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void bindData() {

        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            Bookmark item = items.get(position);
            // Visibility is set on every bind: the checkbox in selection mode, the more button
            // otherwise.
            if (selectionMode) {
                ivMore.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
            }

            // A row is checked only if the stored bookmark for its position equals the current
            // one. A selection left at a position whose bookmark has changed shows as unchecked.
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
            // The lambdas capture position at bind time. Any notify rebinds the row and refreshes
            // them.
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
         * In selection mode, toggles this row's selection and its checkbox directly, without a
         * notify. The click is then forwarded in either mode, so the listener can act on the
         * tagged bookmark.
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
         * Same steps as a row click. The checkbox flips itself when clicked, and the explicit
         * setChecked keeps it matching the stored selection.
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
}
