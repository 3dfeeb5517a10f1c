/*
 * Holds the running activity, the external storage path and the result sender in static fields,
 * which MainActivity.onCreate sets. The other methods reach preferences, the package manager and
 * the result through them, so none works before onCreate has run.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import app.install.CompatConstants;

/**
 * The app's shared state. The start activity (app.ui.MainActivity) sets it going.
 */
public class App {

  public static Activity currentActivity;
  public static String storagePath;
  public static ResultSender resultSender;

  public static SharedPreferences getPreferences() {
    return currentActivity.getSharedPreferences(CompatConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static PackageManager getPackageManager() {
    return currentActivity.getPackageManager();
  }

  public static void log(final String message) {
    Log.d(CompatConstants.PACKAGE_NAME, message);
  }

  public static void setResult(final int requestCode, final int resultCode, final Intent data) {
    // MainActivity adds requestCode to data as an extra.
    resultSender.sendResult(requestCode, resultCode, data);
  }

}
