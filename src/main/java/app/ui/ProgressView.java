package app.ui;

import android.app.ProgressDialog;

import app.core.App;

/**
 * One progress dialog over App.currentActivity. Each call runs on that activity's UI thread.
 */
public class ProgressView {

  private static ProgressDialog dialog;

  private static ProgressDialog dialog() {
    if (dialog == null || dialog.getOwnerActivity() != App.currentActivity) {
      dialog = new ProgressDialog(App.currentActivity);
      dialog.setOwnerActivity(App.currentActivity);
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    return dialog;
  }

  public static void showProgress(final String title, final String message, final String numberFormat, final int progress, final int max, final boolean cancelable) {
    App.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final ProgressDialog d = dialog();
        d.setTitle(title);
        d.setMessage(message);
        d.setProgressNumberFormat(numberFormat.isEmpty() ? null : numberFormat);
        d.setCancelable(cancelable);
        // A ProgressDialog drops progress that is set before it is shown.
        d.show();
        d.setMax(max);
        d.setProgress(progress);
      }
    });
  }

  public static void setMessage(final String message) {
    App.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dialog().setMessage(message);
        dialog.show();
      }
    });
  }

  public static void setProgress(final int progress) {
    App.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dialog().setProgress(progress);
      }
    });
  }

  public static void hide() {
    App.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A dialog left over from an earlier activity went with that activity's window.
        if (dialog != null && dialog.getOwnerActivity() == App.currentActivity) {
          dialog.dismiss();
        }
        dialog = null;
      }
    });
  }

}
