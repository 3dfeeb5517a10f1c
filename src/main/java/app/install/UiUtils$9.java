package app.install;

import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts a chain of seven runTimedTask calls on one layout, timer and task, then runs the stored
 * runnable.
 */
class UiUtils$9 implements Runnable {

  final Runnable runnable;
  final LinearLayout layout;
  final Timer timer;
  final TimerTask task;

  UiUtils$9(final LinearLayout layout, final Runnable runnable, final Timer timer, final TimerTask task) {
    this.layout = layout;
    this.runnable = runnable;
    this.timer = timer;
    this.task    = task;
  }

  @Override
  public void run() {
    // First link. Passing false means the chain is not finished.
    UiUtils.runTimedTask(layout, new UiUtils$9$1(this), timer, task, false);
  }
}
