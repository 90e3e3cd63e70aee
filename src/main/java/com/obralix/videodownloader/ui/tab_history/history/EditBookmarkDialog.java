/*
 * Lets the user edit the title and link of one Bookmark and save them. The bookmark arrives as a
 * parcelable in the arguments bundle built by newInstance, and initViews reads it back and fills
 * the two text fields. On save, both fields must be non-empty; the bookmark object is then changed
 * in place and passed to the repository's updateBookmark. A success notifies the optional
 * listener, closes the dialog and shows a message, while an error only shows a message and leaves
 * the dialog open.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;

public class EditBookmarkDialog extends BaseDialogFragment {

    /**
     * Receives the same Bookmark instance that was loaded from the arguments, already holding the
     * saved title and link.
     */
    public interface EditSuccessListener {
        void onEditSuccess(Bookmark bookmark);
    }

    /**
     * Filled in initViews and changed in place by saveBookmark, so the object sent to the
     * repository and to the listener carries the edited values.
     */
    private Bookmark bookmark;
    @BindView(R.id.et_edit_title)
    EditText etTitle;
    @BindView(R.id.et_link)
    EditText etLink;

    private EditSuccessListener editSuccessListener;

    /**
     * The "EXTRA_BOOKMARK" key must match the one initViews reads, or the bookmark comes back
     * null.
     */
    public static EditBookmarkDialog newInstance(Bookmark bookmark){
        EditBookmarkDialog dialog = new EditBookmarkDialog();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_BOOKMARK", bookmark);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void initViews(View v){
        assert getArguments() != null;
        bookmark = getArguments().getParcelable("EXTRA_BOOKMARK");
        assert bookmark != null;
        etLink.setText(bookmark.getLink());
        etTitle.setText(bookmark.getTitle());
    }

    public void saveBookmark(){
        String title = etTitle.getText().toString();
        String link = etLink.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so text made only of spaces
        // passes this check.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(link)){
            getBaseActivity().showMessage(R.string.txt_empty);
        } else {
            bookmark.setLink(link);
            bookmark.setTitle(title);
            // The subscription's Disposable goes to the application-wide holder rather than being
            // kept by the dialog.
            BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                    .getRepository()
                    .updateBookmark(bookmark).subscribe(this::onSaveSuccess, this::onSaveError));
        }
    }

    /**
     * The Boolean is not examined, so any emitted value counts as success; the listener runs
     * before dismiss so the host sees the update first.
     */
    private void onSaveSuccess(Boolean result) throws Exception{
        if (editSuccessListener != null){
            editSuccessListener.onEditSuccess(bookmark);
        }
        dismiss();
        getBaseActivity().showMessage(R.string.edit_bookmark_success);
    }

    private void onSaveError(Throwable t) throws Exception{
        getBaseActivity().showMessage(R.string.some_error);
    }

    /**
     * Both buttons share this handler, which branches on the clicked view's id.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_save})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_save:
                saveBookmark();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off, because onSaveSuccess
     * checks for null.
     */
    public void setEditSuccessListener(EditSuccessListener editSuccessListener){
        this.editSuccessListener = editSuccessListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_bookmark;
    }

    @Override
    protected int getWidthPercent() {
        return 8;
    }
}
