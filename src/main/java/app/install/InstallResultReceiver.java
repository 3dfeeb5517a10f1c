/*
 * Handles the broadcast that reports an install status. Status 0 (success) reports RESULT_OK when
 * the intent carries a result code. It then, on a new thread, shows either an expansion warning
 * for .xapk files or a success dialog with a launch button, and afterwards deletes the temp path
 * and hides the progress view. Status 1 shows progress, and status 2 reports a failure, shows the
 * error description, hides progress and deletes the temp path.
 */
package app.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

import ru.aaaaacci.installer.R;
import app.core.App;
import app.ui.ProgressView;

public class InstallResultReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    App.log("EXTRA_INSTALLATION_STATUS:" + intent.getIntExtra("com.ui.extra.INSTALLATION_STATUS", -1));
    // -999 means the intent carries no result code, so no result is reported.
    final int resultCode = intent.getIntExtra("activity_result_code", -999);
    switch (intent.getIntExtra("com.ui.extra.INSTALLATION_STATUS", -1)) {
    case 0:
      if (resultCode != -999) {
        App.setResult(resultCode, Activity.RESULT_OK, new Intent());
      }
      // The dialog and the cleanup run on a new thread, so onReceive returns without waiting for
      // them.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            String file_name_for_install = intent.getStringExtra("com.ui.extra.file_name_for_install");
            File f;
            // The extension check ignores case; for example, "/x/game.XAPK" counts as an .xapk
            // file.
            if (file_name_for_install != null && !file_name_for_install.equals("")
                && (f = new File(file_name_for_install)).getName().toLowerCase().endsWith(".xapk")
                && !UiUtils.isExpansionReady(f)) {
              UiUtils.showAlert(App.currentActivity, UiUtils.getString(R.string.warning), UiUtils.getString(R.string.error_expansion_copy_to_sdcard));
            } else {
              UiUtils.showDialog(UiUtils.getString(R.string.well_done), UiUtils.getString(R.string.installer_slit_successfully_installed, App.getPackageManager().getPackageInfo(intent.getStringExtra("com.ui.extra.PACKAGE_NAME"), PackageManager.GET_UNINSTALLED_PACKAGES).applicationInfo.loadLabel(App.getPackageManager()).toString()), UiUtils.getString(R.string.launchbutton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  try {
                    UiUtils.launchApp(intent.getStringExtra("com.ui.extra.PACKAGE_NAME"));
                  } catch (final Throwable e) {
                    e.printStackTrace();
                  }
                }
              }, UiUtils.getString(R.string.ok), null, null);
            }
            UiUtils.deleteFile(new File(UiUtils.getTempPath()));
            ProgressView.hide();
          } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }).start();
      break;
    case 1:
      // Shows step 2 of 3 as the progress position.
      ProgressView.showProgress(UiUtils.getString(R.string.wait), UiUtils.getString(R.string.installer_slit_install_in_progress), "", 2, 3, true);
      break;
    case 2:
      if (resultCode != -999) {
        // A failure reports the code 1 through App.resultSender, whereas success goes through
        // App.setResult.
        App.resultSender.sendResult(resultCode, 1, new Intent());
      }
      UiUtils.showAlert(App.currentActivity, UiUtils.getString(R.string.error), intent.getStringExtra("com.ui.extra.ERROR_DESCRIPTION"));
      ProgressView.hide();
      UiUtils.deleteFile(new File(UiUtils.getTempPath()));
      break;
    // Any other status, including -1 when the extra is missing, is ignored.
    default:
      break;
    }
  }

}
