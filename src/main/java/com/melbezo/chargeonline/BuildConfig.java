package com.melbezo.chargeonline;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
