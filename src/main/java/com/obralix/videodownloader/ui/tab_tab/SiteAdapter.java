/*
 * Fills a RecyclerView with one tile per site listed in SourceConstants, pairing the name and icon
 * arrays by index. Each tap on an icon reports that index to the TabSelectionListener given at
 * construction, so the index is the only link between a tile and its site.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.share.SourceConstants;

public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.SiteViewHolder> {
    public class SiteViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        TextView nameText;

        public SiteViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgSite);
            nameText = itemView.findViewById(R.id.btn_name);
        }
    }

    private Context context;
    private TabSelectionListener listener;

    public SiteAdapter(Context context, TabSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which works because the list comes straight from fixed
        // static arrays rather than from changing data.
        return position;
    }

    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_site_item, parent, false);
        return new SiteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SiteViewHolder holder, int position) {
        // The position goes into the icon's tag, and the click handler reads it back from the
        // view, so a recycled holder reports the index it is bound to now; each bind overwrites
        // the tag.
        holder.icon.setTag(position);
        holder.nameText.setText(SourceConstants.sourceNames[position]);
        holder.icon.setImageResource(SourceConstants.sourceIcons[position]);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // With a null listener a tap does nothing.
                if (listener != null) {
                    listener.onSiteSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the icon array, so the name array needs at least as many entries or
        // binding a position throws ArrayIndexOutOfBoundsException.
        return SourceConstants.sourceIcons.length;
    }
}
