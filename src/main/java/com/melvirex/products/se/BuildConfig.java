package com.melvirex.products.se;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
