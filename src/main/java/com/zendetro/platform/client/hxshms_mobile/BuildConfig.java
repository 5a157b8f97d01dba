package com.zendetro.platform.client.hxshms_mobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
