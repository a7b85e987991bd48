package ir.zalnetia.shahrvandi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
