package com.zalvidor.shentu.jiguangst2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
