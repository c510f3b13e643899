package com.fenrivel.androidclient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zariba.klaverjas.offline";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: klaverjassen
  public static final String FLAVOR = "klaverjassen";
  public static final int VERSION_CODE = 21010;
  public static final String VERSION_NAME = "1.5.10";
}
