package com.telvebex.menu.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
