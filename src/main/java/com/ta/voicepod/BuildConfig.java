package com.ta.voicepod;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
