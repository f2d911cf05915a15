package app.telnofen.async;

/**
 * Stateless shared instance; form errors are dropped without any logging.
 */
public final class NoOpConsentErrorListener implements g.c.b.d.f_2 {
    public static final NoOpConsentErrorListener INSTANCE = new NoOpConsentErrorListener();

    @Override
    public final void b(g.c.b.d.e_2 formError) {
        // Intentionally ignored.
    }
}
