/*
 * Works out once, when the class loads, fixed flags for whether the device runs at least Jelly
 * Bean, Jelly Bean MR1, Jelly Bean MR2, KitKat or Lollipop, along with the app's package and
 * preferences names. It also picks the device-policy service class name from the Lollipop flag.
 */
package app.install;

import android.os.Build;

import ru.aaaaacci.installer.PkgName;

public class CompatConstants
{

  /**
   * All flags are fixed once at class load.
   */
  public static final int SDK_VERSION = Build.VERSION.SDK_INT;

  public static final boolean JELLY_BEAN_OR_LATER;
  public static final boolean JELLY_BEAN_MR1_OR_LATER;
  public static final boolean JELLY_BEAN_MR2_OR_LATER;
  public static final boolean KITKAT_OR_LATER;
  public static final boolean LOLLIPOP_OR_LATER;

  public static final String PACKAGE_NAME = PkgName.getPkgName();
  /**
   * For a package name "x.y" this gives "x.y_preferences".
   */
  public static final String PREFERENCES_NAME = PACKAGE_NAME + "_preferences";

  public static final String DEVICE_POLICY_SERVICE_CLASS;

  static
  {
    JELLY_BEAN_OR_LATER = (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN);
    JELLY_BEAN_MR1_OR_LATER = (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    JELLY_BEAN_MR2_OR_LATER = (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    KITKAT_OR_LATER = (SDK_VERSION >= Build.VERSION_CODES.KITKAT);
    LOLLIPOP_OR_LATER = (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP);

    // From Lollipop on, the class sits in the devicepolicy subpackage; on earlier levels it sits
    // directly in com.android.server.
    if (LOLLIPOP_OR_LATER)
    {
      DEVICE_POLICY_SERVICE_CLASS = "com.android.server.devicepolicy.DevicePolicyManagerService";
    }
    else
    {
      DEVICE_POLICY_SERVICE_CLASS = "com.android.server.DevicePolicyManagerService";
    }
  }

}
