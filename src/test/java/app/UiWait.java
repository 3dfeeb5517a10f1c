package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until condition holds, for work that other threads post to it.
 */
public class UiWait {

  public static void until(final BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 200_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
    }
    fail("condition not met in time");
  }

}
