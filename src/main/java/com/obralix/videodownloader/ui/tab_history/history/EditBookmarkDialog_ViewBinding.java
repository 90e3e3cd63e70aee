/*
 * Connects EditBookmarkDialog to its inflated layout. The constructor finds the two required
 * EditText views and stores them in the dialog's fields, then routes the save and cancel buttons
 * to the dialog's single onClick. The button views are kept so that unbind can remove their
 * listeners and null every reference. unbind may run only once.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class EditBookmarkDialog_ViewBinding implements Unbinder {
  private EditBookmarkDialog target;

  /**
   * Held only so unbind can detach this button's click listener.
   */
  private View viewBtnSave;

  private View viewBtnCancel;

  public EditBookmarkDialog_ViewBinding(EditBookmarkDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the layout lacks the id or the view has the wrong type,
    // naming the field in the message.
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_edit_title, "field 'etTitle'", EditText.class);
    target.etLink = Utils.findRequiredViewAsType(source, R.id.et_link, "field 'etLink'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
    viewBtnSave = view;
    // DebouncingOnClickListener drops a click that follows too closely after another, so a fast
    // double tap on save does not start two updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    EditBookmarkDialog target = this.target;
    // A second unbind fails here, since the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTitle = null;
    target.etLink = null;

    // Removing the listeners drops the anonymous listeners' reference to the dialog, so the views
    // no longer keep it reachable.
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
