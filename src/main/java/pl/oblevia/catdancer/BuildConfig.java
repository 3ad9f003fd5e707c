package pl.oblevia.catdancer;

/** Automatic generated class. Do not modify. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
