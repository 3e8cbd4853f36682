package com.garsaria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
