package app.telnofen.async;

/**
 * Single shared instance; the class adds no state or behaviour of its own.
 */
public final class EmptyConsentListener implements g.c.b.d.c_2.a_2 {
    public static final EmptyConsentListener INSTANCE = new EmptyConsentListener();
}
