package com.evnonix.incomingcaller.announcer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
