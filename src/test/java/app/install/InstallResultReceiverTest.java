/*
 * Sends status broadcasts to InstallResultReceiver inside a started MainActivity whose package
 * manager knows one app with a label and a launcher activity, and whose temp folder holds a
 * base.apk. The tests read the alert message, the activity's result code and request-code extra,
 * the progress dialog and whether the temp folder is gone, for statuses 0, 2, 1 and 5.
 */
package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.UiWait;
import app.core.App;
import app.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallResultReceiverTest {

  private static final String PKG = "com.example.game";
  private static final String OBB = "Android/obb/" + PKG + "/main.obb";

  private MainActivity activity;
  private File temp;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final PackageInfo info = new PackageInfo();
    info.packageName = PKG;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = PKG;
    info.applicationInfo.nonLocalizedLabel = "Space Game";
    // The registered package gives the receiver the label it puts in the success message.
    shadowOf(activity.getPackageManager()).installPackage(info);
    final ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = PKG;
    launcher.activityInfo.name = PKG + ".Main";
    // This lets getLaunchIntentForPackage find PKG.Main, the activity the success test expects to
    // be started.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);
    temp = new File(UiUtils.getTempPath());
    temp.mkdirs();
    // A file inside temp shows whether the receiver deleted the folder.
    new File(temp, "base.apk").createNewFile();
  }

  /** Sends the status broadcast to the receiver the manifest registers. */
  private void send(final int status, final Intent extras) {
    // setClass makes the broadcast explicit, and idling the main looper afterwards delivers it
    // before send returns.
    activity.sendBroadcast(extras.setClass(activity, InstallResultReceiver.class).putExtra("com.ui.extra.INSTALLATION_STATUS", status));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void waitForAlertAndCleanup() throws InterruptedException {
    // The alert and the folder's removal may be posted from another thread after send's idle, so
    // this polls until both are seen.
    UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !temp.exists());
  }

  @Test
  public void successReportsOkShowsLabelAndLaunches() throws Exception {
    // Request code 7 goes in with the status and must come back in the result intent.
    send(0, new Intent().putExtra("activity_result_code", 7).putExtra("com.ui.extra.PACKAGE_NAME", PKG));
    waitForAlertAndCleanup();
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Space Game was installed.", shadowOf(dialog).getMessage());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("activity_result_code", -1));

    // The OK button starts the app's launcher activity.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(PKG, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
  }

  @Test
  public void failureReportsOneAndShowsDescription() {
    // Everything here is checked straight after send, with no wait.
    send(2, new Intent().putExtra("activity_result_code", 7).putExtra("com.ui.extra.ERROR_DESCRIPTION", "Not enough space"));
    assertEquals("Not enough space", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // Failure reports result code 1 rather than RESULT_CANCELED.
    assertEquals(1, shadowOf(activity).getResultCode());
    assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("activity_result_code", -1));
    assertFalse(temp.exists());
  }

  @Test
  public void xapkWithoutItsExpansionGetsTheWarning() throws Exception {
    // An xapk holding a 100-byte entry under Android/obb/ that has no copy on the storage path.
    final File xapk = new File(App.storagePath, "game.xapk");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
      zip.putNextEntry(new ZipEntry(OBB));
      zip.write(new byte[100]);
    }
    send(0, new Intent().putExtra("com.ui.extra.file_name_for_install", xapk.getPath()).putExtra("com.ui.extra.PACKAGE_NAME", PKG));
    waitForAlertAndCleanup();
    // Though the status is success, the alert is the expansion warning.
    assertEquals(activity.getString(ru.aaaaacci.installer.R.string.error_expansion_copy_to_sdcard),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    final File obb = new File(App.storagePath, OBB);
    obb.getParentFile().mkdirs();
    // isExpansionReady compares sizes: 99 stored bytes against the entry's 100 fail, and 100 pass.
    Files.write(obb.toPath(), new byte[99]);
    assertFalse(UiUtils.isExpansionReady(xapk));
    Files.write(obb.toPath(), new byte[100]);
    assertTrue(UiUtils.isExpansionReady(xapk));
  }

  @Test
  public void inProgressShowsWaitAndOtherStatusesAreIgnored() {
    send(1, new Intent());
    final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    // Status 1 shows the progress dialog at 2 of 3.
    assertEquals(2, progress.getProgress());
    assertEquals(3, progress.getMax());

    send(5, new Intent().putExtra("activity_result_code", 7));
    // Status 5 keeps the same dialog, the default RESULT_CANCELED and the temp folder.
    assertSame(progress, ShadowDialog.getLatestDialog());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    assertTrue(temp.exists());
  }

}
