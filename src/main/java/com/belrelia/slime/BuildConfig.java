package com.belrelia.slime;

/**
 * 由 Gradle 为 {@code com.belrelia.slime} 生成的构建元数据。
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrelia.slime";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.3";
}
