package app.install;

/**
 * Third link. It schedules the fourth with the same layout, timer and task.
 */
class UiUtils$9$1$1 implements Runnable {

  final UiUtils$9$1 this$1;

  UiUtils$9$1$1(final UiUtils$9$1 this$1) {
    this.this$1 = this$1;
  }

  @Override
  public void run() {
    UiUtils.runTimedTask(this$1.this$0.layout, new UiUtils$9$1$1$1(this), this$1.this$0.timer, this$1.this$0.task, false);
  }
}
