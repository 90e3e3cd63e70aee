/*
 * The Builder sets the options and listener on a new dialog, and initViews later wires the list
 * and buttons and shows the start folder. Row clicks and onBackPressed both change folder through
 * showFolder, the only place that sets currentDir. Each folder change calls clearSelection before
 * the rows are replaced. OK and Cancel both end in dismiss.
 */
package com.obralix.videodownloader.ui.picker;

import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obralix.videodownloader.data.models.SearchOptions;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.adapter.FileListAdapter;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker built with Builder. It starts in the options' name folder; row 0 leads to the
 * parent folder, other rows open a subfolder. OK hands the checked folders to the listener, or the
 * folder shown when none is checked.
 */
public class FilePickerDialog extends BaseDialogFragment {
    private SearchOptions options;
    private FilePickerListener listener;
    private FileListAdapter adapter;
    private TextView tvPath;
    /**
     * The folder shown first; onBackPressed closes the dialog here instead of going above it.
     */
    private File rootDir;
    /**
     * The folder now shown, which OK reports when nothing is checked; it stays null until
     * initViews has run.
     */
    private File currentDir;

    @Override
    protected void initViews(View view) {
        tvPath = view.findViewById(R.id.tv_location);
        RecyclerView rvFiles = view.findViewById(R.id.recyclerview);
        rvFiles.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list that showFolder fills. The options are passed as the Builder
        // set them and may be null.
        adapter = new FileListAdapter(new ArrayList<>(), R.layout.item_file_picker, options, this::onItemClick)
                .setIconId(R.id.imgIcon)
                .setNameId(R.id.tv_title)
                .setCheckBoxId(R.id.cb_select);
        rvFiles.setAdapter(adapter);
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> onSelectClick());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        // With no options or no name, the start folder is the external storage root.
        String name = options != null ? options.getName() : null;
        rootDir = name != null ? new File(name) : Environment.getExternalStorageDirectory();
        showFolder(rootDir);
    }

    private void showFolder(File dir) {
        currentDir = dir;
        tvPath.setText(dir.getAbsolutePath());
        List<File> rows = new ArrayList<>();
        // Row 0 is the adapter's "Up..." row; at the top of the file system it is the folder itself.
        rows.add(dir.getParentFile() != null ? dir.getParentFile() : dir);
        // Only visible subfolders are listed; files and hidden folders are left out. listFiles
        // gives null when the folder cannot be read, and then only row 0 is shown.
        File[] folders = dir.listFiles(file -> file.isDirectory() && !file.isHidden());
        if (folders != null) {
            // Sorted by path, which on Android compares case-sensitively, so "Zoo" lists before
            // "apps".
            Arrays.sort(folders);
            Collections.addAll(rows, folders);
        }
        adapter.clearSelection();
        adapter.clearItems();
        adapter.addItems(rows);
    }

    private void onItemClick(int position) {
        File file = adapter.getItem(position);
        // Row 0 is a directory too, so clicking it opens the parent folder; at the file-system top
        // it reopens the same folder.
        if (file != null && file.isDirectory()) {
            showFolder(file);
        }
    }

    private void onSelectClick() {
        List<File> selected = adapter.getSelectedFiles();
        if (listener != null) {
            // With nothing checked, the shown folder is the answer: browse to /sdcard/Movies,
            // press OK, and onPathSelected receives "/sdcard/Movies".
            if (selected.isEmpty()) {
                listener.onPathSelected(currentDir.getAbsolutePath());
            } else {
                listener.onFilesSelected(selected);
            }
        }
        // Dismisses whether or not a listener was set.
        dismiss();
    }

    /**
     * Goes up one folder, or closes the picker at the folder it started in.
     */
    public void onBackPressed() {
        // Before any folder is shown currentDir is null, so parent is null and the short-circuit
        // dismisses without calling equals.
        File parent = currentDir != null ? currentDir.getParentFile() : null;
        if (parent == null || currentDir.equals(rootDir)) {
            dismiss();
        } else {
            showFolder(parent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_file_picker;
    }

    @Override
    protected int getWidthPercent() {
        // Width share handed to BaseDialogFragment; how 9 becomes a width is decided there.
        return 9;
    }

    /**
     * Exactly one of the two methods is called for each OK press, and only when a listener is set.
     */
    public interface FilePickerListener {
        void onFilesSelected(List<File> files);

        void onPathSelected(String path);
    }

    public static class Builder {
        private SearchOptions options;
        private FilePickerListener listener;

        public Builder setOptions(SearchOptions options) {
            this.options = options;
            return this;
        }

        public Builder setListener(FilePickerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Values are copied into the dialog at build time, so later setter calls on this Builder
         * do not reach a dialog already built.
         */
        public FilePickerDialog build() {
            FilePickerDialog dialog = new FilePickerDialog();
            dialog.options = options;
            dialog.listener = listener;
            return dialog;
        }
    }
}
