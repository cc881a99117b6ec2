package com.sytedor.contactphotomanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
