package jp.co.calvotor.vtc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
