package com.braleno.ggsjc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
