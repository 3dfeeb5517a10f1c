package app.install;

/**
 * Fifth link. It schedules the sixth with the same layout, timer and task.
 */
class UiUtils$9$1$1$1$1 implements Runnable {

  final UiUtils$9$1$1$1 this$3;

  UiUtils$9$1$1$1$1(final UiUtils$9$1$1$1 this$3) {
    this.this$3 = this$3;
  }

  @Override
  public void run() {
    UiUtils.runTimedTask(this$3.this$2.this$1.this$0.layout, new UiUtils$9$1$1$1$1$1(this), this$3.this$2.this$1.this$0.timer, this$3.this$2.this$1.this$0.task, false);
  }
}
