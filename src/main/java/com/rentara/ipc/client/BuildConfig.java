package com.rentara.ipc.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
