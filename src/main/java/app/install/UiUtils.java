/*
 * Gives the installer's helpers for HTTP downloads, resource strings, dialogs, launching apps,
 * checking expansion files and deleting files. Most of them act through the shared
 * App.currentActivity and App.storagePath. Dialogs are built on the UI thread of the activity that
 * is passed in, or that is current at call time. runTimed starts a chain of seven Runnable links,
 * each posting the next onto the layout's message queue. The last link cancels the timer and task
 * it was given, then posts the caller's runnable.
 */
package app.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.aaaaacci.installer.R;
import app.core.App;

/**
 * Connections, strings, dialogs and files for the installer.
 */
public class UiUtils {

  public static DownloadConnection openConnection(final String url) throws IOException {
    return openConnection(url, null);
  }

  /**
   * A GET of url, from byte from on when from is given. Null unless the server answers 200 or 206.
   */
  public static DownloadConnection openConnection(final String url, final String from) throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    if (from != null) {
      // With from "1024" the header reads bytes=1024-, asking for everything from that offset to
      // the end. A 200 answer instead means the server ignored the range and sends the whole body
      // from byte zero.
      connection.setRequestProperty("Range", "bytes=" + from + "-");
    }
    // getResponseCode sends the request, so an I/O failure here is thrown to the caller rather
    // than turned into null.
    final int code = connection.getResponseCode();
    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
      return new DownloadConnection(connection);
    }
    // Any other status, such as 404 or 416, frees the connection and yields null.
    connection.disconnect();
    return null;
  }

  public static String getString(final int id, final Object... args) {
    // Formats args into the string resource through the activity current at call time, so
    // App.currentActivity must be set before any call.
    return App.currentActivity.getString(id, args);
  }

  public static File getParentDir(final File f) {
    return f.getParentFile();
  }

  public static void showDialog(final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positive, final String negativeText, final DialogInterface.OnClickListener negative, final DialogInterface.OnCancelListener cancel) {
    showDialog(App.currentActivity, title, message, positiveText, positive, negativeText, negative, cancel);
  }

  public static void showAlert(final Activity activity, final String title, final String message) {
    showDialog(activity, title, message, getString(R.string.ok), null, null, null, null);
  }

  private static void showDialog(final Activity activity, final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positive, final String negativeText, final DialogInterface.OnClickListener negative, final DialogInterface.OnCancelListener cancel) {
    // AlertDialog must be built and shown on the UI thread. runOnUiThread runs at once when
    // already there and posts otherwise, so a call from a worker thread returns before the dialog
    // appears.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(positiveText, positive).setOnCancelListener(cancel);
        // Without negative text only one button appears. showAlert relies on this, and its null
        // positive listener lets the OK button simply dismiss.
        if (negativeText != null) {
          builder.setNegativeButton(negativeText, negative);
        }
        builder.show();
      }
    });
  }

  public static void launchApp(final String packageName) {
    App.currentActivity.startActivity(App.getPackageManager().getLaunchIntentForPackage(packageName));
  }

  /**
   * True when each file under Android/obb/ in the xapk stands on the storage with its size.
   */
  public static boolean isExpansionReady(final File xapk) {
    try (ZipFile zip = new ZipFile(xapk)) {
      final Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        final ZipEntry entry = entries.nextElement();
        final File f = new File(App.storagePath + "/" + entry.getName());
        // Only non-directory entries under Android/obb/ count, each checked against the same path
        // under App.storagePath. For example, a 5000-byte entry against a 4999-byte file fails. An
        // archive with no such entries yields true.
        if (entry.getName().startsWith("Android/obb/") && !entry.isDirectory() && (!f.isFile() || f.length() != entry.getSize())) {
          return false;
        }
      }
      return true;
    } catch (final IOException e) {
      // An unreadable or broken archive counts as not ready.
      e.printStackTrace();
      return false;
    }
  }

  public static String getTempPath() {
    return App.storagePath + "/" + CompatConstants.PACKAGE_NAME + "/temp";
  }

  public static void deleteFile(final File f) {
    // listFiles gives null for a plain file, so recursion stops there. Children go first because a
    // directory must be empty before it can be deleted.
    final File[] children = f.listFiles();
    if (children != null) {
      for (final File child : children) {
        deleteFile(child);
      }
    }
    f.delete();
  }

  /**
   * One link of the timed chain: runs runnable on the layout's UI thread. The last link first
   * cancels the task and its timer.
   */
  static void runTimedTask(final LinearLayout layout, final Runnable runnable, final Timer timer, final TimerTask task, final boolean last) {
    // Cancelling before the post stops the timer from firing the task again, while the runnable
    // posted just after still runs.
    if (last) {
      task.cancel();
      timer.cancel();
    }
    layout.post(runnable);
  }

  /**
   * Runs runnable once on the layout's UI thread after the seven links of TimedChain, then the
   * timer and its task are cancelled.
   */
  public static void runTimed(final LinearLayout layout, final Runnable runnable, final Timer timer, final TimerTask task) {
    // The first link runs on the calling thread. Every later link, and runnable itself, runs on
    // the layout's UI thread, each posted to the end of the queue after the previous one ran, so
    // seven posts in all.
    new TimedChain(layout, runnable, timer, task).run();
  }

  /**
   * Holds the shared arguments; each later link reaches them through its references back to
   * earlier links.
   */
  private static class TimedChain implements Runnable {

    final Runnable runnable;
    final LinearLayout layout;
    final Timer timer;
    final TimerTask task;

    TimedChain(final LinearLayout layout, final Runnable runnable, final Timer timer, final TimerTask task) {
      this.layout = layout;
      this.runnable = runnable;
      this.timer = timer;
      this.task    = task;
    }

    @Override
    public void run() {
      // Posts the second link with last false; every link but LastLink passes false.
      UiUtils.runTimedTask(layout, new SecondLink(this), timer, task, false);
    }
  }

  private static class SecondLink implements Runnable {

    final TimedChain chain;

    SecondLink(final TimedChain chain) {
      this.chain = chain;
    }

    @Override
    public void run() {
      UiUtils.runTimedTask(chain.layout, new ThirdLink(this), chain.timer, chain.task, false);
    }
  }

  private static class ThirdLink implements Runnable {

    final SecondLink second;

    ThirdLink(final SecondLink second) {
      this.second = second;
    }

    @Override
    public void run() {
      UiUtils.runTimedTask(second.chain.layout, new FourthLink(this), second.chain.timer, second.chain.task, false);
    }
  }

  private static class FourthLink implements Runnable {

    final ThirdLink third;

    FourthLink(final ThirdLink third) {
      this.third = third;
    }

    @Override
    public void run() {
      UiUtils.runTimedTask(third.second.chain.layout, new FifthLink(this), third.second.chain.timer, third.second.chain.task, false);
    }
  }

  private static class FifthLink implements Runnable {

    final FourthLink fourth;

    FifthLink(final FourthLink fourth) {
      this.fourth = fourth;
    }

    @Override
    public void run() {
      UiUtils.runTimedTask(fourth.third.second.chain.layout, new SixthLink(this), fourth.third.second.chain.timer, fourth.third.second.chain.task, false);
    }
  }

  private static class SixthLink implements Runnable {

    final FifthLink fifth;

    SixthLink(final FifthLink fifth) {
      this.fifth = fifth;
    }

    @Override
    public void run() {
      UiUtils.runTimedTask(fifth.fourth.third.second.chain.layout, new LastLink(this), fifth.fourth.third.second.chain.timer, fifth.fourth.third.second.chain.task, false);
    }
  }

  private static class LastLink implements Runnable {

    final SixthLink sixth;

    LastLink(final SixthLink sixth) {
      this.sixth = sixth;
    }

    @Override
    public void run() {
      // Only here is last true, and the caller's runnable is posted instead of another link.
      UiUtils.runTimedTask(sixth.fifth.fourth.third.second.chain.layout, sixth.fifth.fourth.third.second.chain.runnable, sixth.fifth.fourth.third.second.chain.timer, sixth.fifth.fourth.third.second.chain.task, true);
    }
  }

}
