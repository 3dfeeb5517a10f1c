package ru.aaaaacci.installer;

/**
 * The app's package name, as the manifest gives it, readable before any Context exists.
 */
public class PkgName {

  public static String getPkgName() {
    return "ru.aaaaacci.installer";
  }

}
