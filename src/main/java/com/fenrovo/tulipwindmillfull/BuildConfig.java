package com.fenrovo.tulipwindmillfull;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
