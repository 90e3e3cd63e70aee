/*
 * Lists files and folders with an icon chosen by file extension and, on folders, a checkbox that
 * records selected positions. Extensions map to icons through the Items in the SearchOptions. The
 * layout view ids arrive through chained setters and are looked up when each FileViewHolder is
 * built, so they must be set before the list creates holders. Selection is stored as adapter
 * positions and read back as files through getSelectedFiles; whether several folders can be
 * checked at once follows the config's isAscending flag.
 */
package com.obralix.videodownloader.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.videodownloader.data.models.Item;
import com.obralix.videodownloader.data.models.SearchOptions;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseListAdapter<File>{
    private int iconId;
    private int nameId;
    private int checkBoxId;
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Maps extension to drawable id; stays null when the config has no items, so every file then
     * gets the fallback icon.
     */
    private HashMap<String, Integer> iconMap;

    private SearchOptions config;
    private BaseViewHolder.OnItemClickListener listener;

    public FileListAdapter(List<File> items, int layoutResId, SearchOptions config, BaseViewHolder.OnItemClickListener listener) {
        super(items, layoutResId);
        this.listener = listener;
        this.config = config;

        if(config != null && config.getItems() != null && !config.getItems().isEmpty()){
            iconMap = new HashMap<>();
            for(Item item : config.getItems())
                iconMap.put(item.getExtension(), item.getIconResId());
        }
    }

    public FileListAdapter setIconId(int iconId){
        this.iconId = iconId;
        return this;
    }

    public FileListAdapter setNameId(int nameId){
        this.nameId = nameId;
        return this;
    }

    public FileListAdapter setCheckBoxId(int checkBoxId){
        this.checkBoxId = checkBoxId;
        return this;
    }

    private int getIconFor(File file){
        if (iconMap != null){
            String ext = FileUtils.getExtension(file);
            if(!TextUtils.isEmpty(ext)) {
                Integer icon = iconMap.get(ext);
                if (icon != null) return icon;
            }
        }
        // 0 means no mapped icon, and bind then uses the platform upload drawable.
        return 0;
    }

    private boolean isMultiSelectEnabled(){
        return config != null ? config.isAscending() : false;
    }

    @Override
    public BaseViewHolder<File> newViewHolder(View view) {
        return new FileViewHolder(view, listener);
    }

    public List<File> getSelectedFiles(){
        List<File> selectedFiles = new ArrayList<>();
        // Positions are resolved against the rows shown now, so a position past the end gives a
        // null entry.
        for(Integer position : selectedPositions)
            selectedFiles.add(getItem(position));

        return selectedFiles;
    }

    public void clearSelection(){
        // Nothing is notified, so visible checkboxes keep their state until they are rebound.
        selectedPositions.clear();
    }

    class FileViewHolder extends BaseViewHolder<File>{
        TextView nameView;
        ImageView iconView;
        CheckBox checkBox;

        // True while bind() sets the check state, so no refresh is triggered
        boolean updating = false;

        public FileViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            nameView = itemView.findViewById(nameId);
            iconView = itemView.findViewById(iconId);
            checkBox = itemView.findViewById(checkBoxId);
        }

        @Override
        public void bind(File file, final int position) {
            updating = true;
            // Row 0 is labelled as the parent entry whatever file it holds.
            if(position == 0)
                nameView.setText("Up...");
            else
                nameView.setText(file.getName());
            if(file.isDirectory()) {
                checkBox.setVisibility(View.VISIBLE);
                iconView.setBackgroundResource(R.drawable.ic_folder);
            } else{
                // INVISIBLE, unlike GONE, keeps the checkbox's space in the row.
                checkBox.setVisibility(View.INVISIBLE);
                int icon = getIconFor(file);
                iconView.setBackgroundResource(icon == 0 ? android.R.drawable.ic_menu_upload : icon);
            }

            // A new listener is set on each bind so it captures this row's position; it is set
            // before setChecked below, so that call also runs it while updating is true.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        if(!isMultiSelectEnabled()){
                            // Single-select: checking one folder drops every other position and
                            // refreshes the list so their boxes uncheck, e.g. with [2] selected,
                            // checking 4 leaves [4].
                            selectedPositions.clear();
                            if(!updating)
                                notifyDataSetChanged();
                        }
                        if(!selectedPositions.contains(position)) selectedPositions.add(position);
                    }
                    else
                        selectedPositions.remove((Integer)position);
                }
            });

            checkBox.setChecked(selectedPositions.contains(position));

            updating = false;
        }
    }
}
