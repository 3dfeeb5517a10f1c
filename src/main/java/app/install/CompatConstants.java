package app.install;

import android.os.Build;

import ru.aaaaacci.installer.PkgName;

public class CompatConstants
{

  /**
   * All flags are fixed once at class load. Levels 17, 18, 19 and 21 are Jelly Bean MR1, Jelly
   * Bean MR2, KitKat and Lollipop.
   */
  public static final int SDK_VERSION = Build.VERSION.SDK_INT;

  public static final boolean JELLY_BEAN_OR_LATER;
  public static final boolean JELLY_BEAN_MR1_OR_LATER;
  public static final boolean JELLY_BEAN_MR2_OR_LATER;
  public static final boolean KITKAT_OR_LATER;
  public static final boolean LOLLIPOP_OR_LATER;

  public static final String PACKAGE_NAME = PkgName.getPkgName();
  public static final String PREFERENCES_NAME = PACKAGE_NAME + "_preferences";

  public static final String DEVICE_POLICY_SERVICE_CLASS;

  static
  {
    JELLY_BEAN_OR_LATER = (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN);
    JELLY_BEAN_MR1_OR_LATER = (SDK_VERSION >= 17);
    JELLY_BEAN_MR2_OR_LATER = (SDK_VERSION >= 18);
    KITKAT_OR_LATER = (SDK_VERSION >= 19);
    LOLLIPOP_OR_LATER = (SDK_VERSION >= 21);

    // The device policy service class name is chosen by platform level: one name from API 21 on,
    // another below it.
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
