/*
 * Shows at most one blocking progress dialog at a time through a shared static reference; showing
 * a new one first dismisses the old one.
 */
package com.obralix.videodownloader.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.obralix.videodownloader.pro.R;

public class ProgressDialogHelper {

  private static ProgressDialog progressDialog;

  public static void showProgress(Context context, String message) {
    try {
      dismissProgress();
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(message);
      // Neither a back press nor a touch outside closes the dialog, so only dismissProgress
      // removes it.
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showWaitProgress(Context context) {
    showProgress(context, context.getString(R.string.msg_please_wait));
  }

  public static void dismissProgress() {
    if (progressDialog != null) {
      try {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      } catch (Exception e) {
      }
      // Cleared even when dismiss throws, so the next call starts fresh.
      progressDialog = null;
    }
  }

}
