package app.ui;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.UiWait;
import app.core.App;

/**
 * The start command's host part (not run by the plain test run): launches MainActivity with the
 * URL given as -Durl=... for its data, waits until the progress has come and gone, and prints the
 * saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

  @Test
  public void run() throws InterruptedException {
    final File f = launch(System.getProperty("url"));
    System.out.println("Saved " + f + " (" + f.length() + " bytes)");
  }

  public static File launch(final String url) throws InterruptedException {
    Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
    UiWait.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    return new File(App.storagePath + "/Download/" + url);
  }

}
