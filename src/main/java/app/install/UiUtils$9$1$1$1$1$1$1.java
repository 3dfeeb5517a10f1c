package app.install;

/**
 * Last link. It hands runTimedTask the original runnable and true, so the chain ends here.
 */
class UiUtils$9$1$1$1$1$1$1 implements Runnable {

  final UiUtils$9$1$1$1$1$1 this$5;

  UiUtils$9$1$1$1$1$1$1(final UiUtils$9$1$1$1$1$1 this$5) {
    this.this$5 = this$5;
  }

  @Override
  public void run() {
    UiUtils.runTimedTask(this$5.this$4.this$3.this$2.this$1.this$0.layout, this$5.this$4.this$3.this$2.this$1.this$0.runnable, this$5.this$4.this$3.this$2.this$1.this$0.timer, this$5.this$4.this$3.this$2.this$1.this$0.task, true);
  }
}
