package app.install;

/**
 * Fourth link. It schedules the fifth with the same layout, timer and task.
 */
class UiUtils$9$1$1$1 implements Runnable {

  final UiUtils$9$1$1 this$2;

  UiUtils$9$1$1$1(final UiUtils$9$1$1 this$2) {
    this.this$2 = this$2;
  }

  @Override
  public void run() {
    UiUtils.runTimedTask(this$2.this$1.this$0.layout, new UiUtils$9$1$1$1$1(this), this$2.this$1.this$0.timer, this$2.this$1.this$0.task, false);
  }
}
