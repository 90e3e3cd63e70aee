/*
 * Binds a cursor of search suggestions and history entries to list rows, each with a title, a
 * second line of text and a type icon. newView inflates the row and attaches a ViewHolder.
 * bindView reuses that holder to fill the row and attach a click handler that reports the chosen
 * text to the SearchListener.
 */
package com.obralix.videodownloader.data.models;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.videodownloader.pro.R;

public class SearchSuggestionAdapter extends SimpleCursorAdapter {
    private int layoutRes;
    private Context context;
    private SearchListener listener;
    private LayoutInflater inflater;

    public SearchSuggestionAdapter(Context context, int layout, Cursor c,
                                   String[] from, int[] to, int flags,
                                   SearchListener listener) {
        super(context, layout, c, from, to, flags);
        this.listener = listener;
        this.context = context;
        this.layoutRes = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder is kept as the view's tag so bindView reaches the child views without looking
        // them up on every bind.
        final View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are looked up by name on every bind, so the cursor must provide title, link and
        // type; getColumnIndex returns -1 for a missing column, and reading index -1 fails.
        int titleIdx = cursor.getColumnIndex("title");
        int linkIdx = cursor.getColumnIndex("link");
        int typeIdx = cursor.getColumnIndex("type");
        final String title = cursor.getString(titleIdx);
        final String link = cursor.getString(linkIdx);
        int type = cursor.getInt(typeIdx);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(title);
        // type 1 is a search suggestion, anything else a history entry
        if (type == 1) {
            holder.typeIcon.setImageResource(R.drawable.ic_search_suggest);
            holder.linkView.setText(context.getString(R.string.search_for) + " \"" + title + "\"");
            // The click listener is replaced on each bind because the adapter reuses row views,
            // and a listener left from an earlier row would report the wrong text. A suggestion
            // reports its title with isHistory false.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSuggestionClick(title, false);
                    }
                }
            });
        } else {
            holder.typeIcon.setImageResource(R.drawable.ic_search_his);
            holder.linkView.setText(link);
            // A history row reports its link, not its title, with isHistory true.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSuggestionClick(link, true);
                    }
                }
            });
        }
    }

    private class ViewHolder {
        View container;
        TextView titleView;
        TextView linkView;
        ImageView typeIcon;

        ViewHolder(View view) {
            // The container id comes from the com.utility resource class, so the row layout must
            // use that id for the clickable area.
            container = view.findViewById(com.utility.R.id.container);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            linkView = (TextView) view.findViewById(R.id.tv_link);
            typeIcon = (ImageView) view.findViewById(R.id.ic_type);
        }
    }

    public interface SearchListener {
        void onSuggestionClick(String item, boolean isHistory);
    }
}
