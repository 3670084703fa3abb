package com.zalvitro.bfygzz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
