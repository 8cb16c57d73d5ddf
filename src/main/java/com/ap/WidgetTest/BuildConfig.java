package com.ap.WidgetTest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
