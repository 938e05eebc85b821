package com.ixronix.mobisecurity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
