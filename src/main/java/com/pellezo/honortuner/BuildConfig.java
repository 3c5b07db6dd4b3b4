package com.pellezo.honortuner;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
