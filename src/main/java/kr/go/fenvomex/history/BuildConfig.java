package kr.go.fenvomex.history;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
