package app.telnofen.async;

import kotlin.jvm.internal.Intrinsics;

public final class InstanceIdFailureListener implements g.c.b.b.l.e_2 {
    public static final InstanceIdFailureListener INSTANCE = new InstanceIdFailureListener();

    @Override
    public final void d(Exception task) {
        Intrinsics.checkNotNullParameter(task, "task");

        // The message always goes out, ending in "null" when there is no cause. The cause itself
        // is passed on only when present.
        g.c.d.p.i_2.a().b("MainActivity.getInstanceId failed " + task.getCause());
        if (task.getCause() != null) {
            Throwable cause = task.getCause();
            Intrinsics.checkNotNull(cause);
            g.c.d.p.i_2.a().c(cause);
        }

    }
}
