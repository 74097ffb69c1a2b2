package com.hd.decoder;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
