package app.telnofen.ui.listeners;

/**
 * A callback with a shared instance.
 *
 */
public final class SingletonCallback implements f.j.a.d.a_2
{
    /** A shared instance of this callback. */
    public static final SingletonCallback INSTANCE = new SingletonCallback();

    // empty constructor
    public SingletonCallback() {}
}
