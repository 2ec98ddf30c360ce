package com.weldenia.govt.oibtablet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
