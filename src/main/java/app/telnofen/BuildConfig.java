package app.telnofen;

/**
 * The build's version, as the user agent names it (TelnoFen 1.3.52).
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 10352;

    private BuildConfig() {
    }
}
