package app.install;

/**
 * Sixth link. It schedules the seventh, final link with the same layout, timer and task.
 */
class UiUtils$9$1$1$1$1$1 implements Runnable {

  final UiUtils$9$1$1$1$1 this$4;

  UiUtils$9$1$1$1$1$1(final UiUtils$9$1$1$1$1 this$4) {
    this.this$4 = this$4;
  }

  @Override
  public void run() {
    UiUtils.runTimedTask(this$4.this$3.this$2.this$1.this$0.layout, new UiUtils$9$1$1$1$1$1$1(this), this$4.this$3.this$2.this$1.this$0.timer, this$4.this$3.this$2.this$1.this$0.task, false);
  }
}
