package com.uncopt.android.filebrowser.plugins.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
