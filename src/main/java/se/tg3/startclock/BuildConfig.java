package se.tg3.startclock;

/** Used to identify debug builds */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
