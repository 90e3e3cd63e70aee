/*
 * Shows each tab as a row with an icon, a title and a close button, read straight from the list it
 * was given. onBindViewHolder tags the close button and the row with the bound position and
 * forwards taps to the TabActionListener. Closing and selecting happen in that listener; the
 * adapter never changes the list itself. The selected tab gets its own background and close-icon
 * tint.
 */
package com.obralix.videodownloader.ui.navigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.pro.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    public interface TabActionListener {
        void onTabClose(int pos);

        void onTabSelected(int pos);
    }

    private LayoutInflater inflater;
    private Context context;
    private TabActionListener listener;

    /**
     * Held by reference, so the owner's edits appear once it calls a notify method; null counts as
     * zero rows.
     */
    private List<BookmarkItem> tabs;

    public TabAdapter(Context context, List<BookmarkItem> tabs) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tabs = tabs;
    }

    public void setListener(TabActionListener listener) {
        this.listener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_tab_navi, parent, false);
        return new TabViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        BookmarkItem b = tabs.get(position);
        // The generic web icon is used when there is no thumbnail. It is also used for an empty
        // link or about:blank even when a thumbnail exists.
        if (b.thumbnail == null) {
            holder.iconView.setImageResource(R.drawable.ic_popup_web);
        } else {
            if (TextUtils.isEmpty(b.link) || b.link.equals("about:blank"))
                holder.iconView.setImageResource(R.drawable.ic_popup_web);
            else
                holder.iconView.setImageBitmap(b.thumbnail);
        }

        holder.titleView.setText(b.name);

        // Tags hold the position at bind time, so after rows are removed or shifted they must be
        // rebound before taps report the right index.
        holder.closeView.setTag(position);
        holder.rootView.setTag(position);

        // A fresh listener is set on each bind; taps are ignored while no TabActionListener is
        // set.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (listener != null) {
                    listener.onTabClose(pos);
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (listener != null) {
                    listener.onTabSelected(pos);
                }
            }
        });

        // Both branches set the background and tint, because a recycled holder would otherwise
        // keep the previous row's look.
        if (b.selected) {
            holder.rootView.setBackgroundResource(R.color.color_tab_selector);
            holder.closeView.setColorFilter(ContextCompat.getColor(context, R.color.bounded_grey), PorterDuff.Mode.MULTIPLY);
        } else {
            holder.rootView.setBackgroundResource(R.color.bg_navigation);
            holder.closeView.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView, closeView;
        TextView titleView;

        public TabViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind.
            rootView = itemView.findViewById(R.id.rootView);
            iconView = itemView.findViewById(R.id.imgIcon);
            titleView = itemView.findViewById(R.id.tvTitle);
            closeView = itemView.findViewById(R.id.imgClose);
        }
    }
}
