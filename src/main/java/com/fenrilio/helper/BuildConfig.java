package com.fenrilio.helper;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
