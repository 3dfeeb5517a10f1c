/*
 * Checks CompatConstants at SDK 35: the version flags all hold and the device policy service class
 * name matches. It then starts MainActivity so App has an activity, and compares PACKAGE_NAME with
 * the activity's package and App's preferences with a file opened by a literal name.
 */
package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.App;
import app.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CompatConstantsTest {

  @Test
  public void flagsAndNamesAtSdk35() {
    assertEquals(35, CompatConstants.SDK_VERSION);
    assertTrue(CompatConstants.JELLY_BEAN_OR_LATER && CompatConstants.JELLY_BEAN_MR1_OR_LATER
        && CompatConstants.JELLY_BEAN_MR2_OR_LATER && CompatConstants.KITKAT_OR_LATER && CompatConstants.LOLLIPOP_OR_LATER);
    assertEquals("com.android.server.devicepolicy.DevicePolicyManagerService", CompatConstants.DEVICE_POLICY_SERVICE_CLASS);

    final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(activity.getPackageName(), CompatConstants.PACKAGE_NAME);
    // commit writes synchronously, so the read right after sees the value.
    App.getPreferences().edit().putString("key", "value").commit();
    assertEquals("value", activity.getSharedPreferences("ru.aaaaacci.installer_preferences", Context.MODE_PRIVATE).getString("key", null));
  }

}
