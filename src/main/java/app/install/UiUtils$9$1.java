package app.install;

/**
 * Second link. It schedules the third with the same layout, timer and task.
 */
class UiUtils$9$1 implements Runnable {

  final UiUtils$9 this$0;

  UiUtils$9$1(final UiUtils$9 this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void run() {
    UiUtils.runTimedTask(this$0.layout, new UiUtils$9$1$1(this), this$0.timer, this$0.task, false);
  }
}
