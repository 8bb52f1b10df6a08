package com.tapque.tools;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
