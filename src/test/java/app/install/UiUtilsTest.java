/*
 * Checks that runTimed, given a layout shown by a started MainActivity and a timer running an
 * empty repeating task, runs its runnable once on the main looper and leaves the timer cancelled.
 */
package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

  private static TimerTask idleTask() {
    return new TimerTask() {
      @Override
      public void run() {
      }
    };
  }

  @Test
  public void runTimedRunsOnceOnUiThreadThenCancelsTimer() {
    final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final LinearLayout layout = new LinearLayout(activity);
    // Attaching the layout lets the runnables it posts run on the main looper.
    activity.setContentView(layout);
    final Timer timer = new Timer();
    final TimerTask task = idleTask();
    timer.schedule(task, 0, 1000);
    final AtomicInteger runs = new AtomicInteger();

    UiUtils.runTimed(layout, runs::incrementAndGet, timer, task);
    // Every link is only posted, so nothing has run before the looper idles.
    assertEquals(0, runs.get());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, runs.get());
    // A cancelled Timer throws IllegalStateException on schedule, which shows the last link
    // cancelled it.
    assertThrows(IllegalStateException.class, () -> timer.schedule(idleTask(), 0));
  }

}
