/*
 * Generic RecyclerView adapter that keeps two lists: items, the rows now shown, and allItems, the
 * full set that filtering starts from. Subclasses supply the view holder through newViewHolder and
 * the match rule through matchesFilter. Binding goes from onBindViewHolder to bindItem to the
 * holder's bind, which receives the item and its position. addItems and clearItems change both
 * lists together, while the filter only rebuilds items from allItems, so the full set survives any
 * query.
 */
package com.obralix.videodownloader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter implements Filterable {
    protected int layoutId;
    /**
     * The caller's list is kept, not copied, so the adapter edits it in place; it must be
     * non-null, since the constructor copies it and addItems, clearItems and filtering change it.
     */
    protected List<T> items;
    protected List<T> allItems;

    public BaseListAdapter(List<T> items, int layoutResId){
        this.items = items;
        this.layoutId = layoutResId;

        // A separate copy, so later filtering of items never shrinks the full set.
        allItems = new ArrayList<>(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        BaseViewHolder<T> viewHolder = (BaseViewHolder<T>)recyclerViewHolder;
        bindItem(viewHolder, position);
    }

    public void bindItem(BaseViewHolder<T> holder, int position){
        holder.bind(getItem(position), position);
    }

    public T getItem(int position){
        // Negative or out-of-range positions give null instead of throwing.
        if(items == null || position < 0 || position>= items.size()) return null;
        return items.get(position);
    }

    public void addItems(Collection<T> items){
        int start = this.items.size();
        this.items.addAll(items);

        allItems.addAll(items);
        // Example: with 5 rows shown, adding 3 items reports positions 5 to 7 as inserted.
        notifyItemRangeInserted(start, items.size());
    }

    public void clearItems(){
        int start = items.size();
        this.items.clear();
        allItems.clear();
        notifyItemRangeRemoved(0, start);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public BaseViewHolder<T> inflateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }


    public boolean matchesFilter(T item, String query){
        // Matches nothing by default, so without an override any non-empty query empties the list.
        return false;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Each run has its own results, so a later run never changes a list being published.
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(query)) {
                results.values = new ArrayList<>(allItems);
            } else {
                List<T> filteredItems = new ArrayList<>();
                results.values = filteredItems;

                // The query is lower-cased before matchesFilter sees it; how items are compared is
                // left to the subclass.
                query = query.toString().toLowerCase();
                for (T item: allItems)
                    if(matchesFilter(item, query.toString()))
                        filteredItems.add(item);
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence query, FilterResults filterResults) {
            if(filterResults.values != null){
                // Runs on the UI thread: the old rows are reported removed, then the new ones
                // inserted from position 0, for example 8 rows out and 3 in.
                int oldCount = items.size();
                items.clear();
                notifyItemRangeRemoved(0, oldCount);

                List<T> values = (List<T>)filterResults.values;
                items.addAll(values);
                notifyItemRangeInserted(0, values.size());
            }
        }
    };

    public abstract BaseViewHolder<T> newViewHolder(View view);


}
