package ir.zalnetia.shahrvandi_qazvin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
