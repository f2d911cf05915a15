package app.telnofen.async;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import app.telnofen.MainActivity;

import g.c.b.b.h.h.c1;
import g.c.b.b.h.h.w1;
import g.c.b.b.h.h.x;
import g.c.b.b.h.h.x1;
import g.c.b.d.g_2;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentFormLoadedListener implements g_2 {
    public final MainActivity activity;

    @Override
    public final void a(g.c.b.d.b_2 consentForm) {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // The form is stored first, whatever the consent status turns out to be.
        mainActivity.consentForm = consentForm;
        g.c.b.d.c_2 consentInformation = mainActivity.consentInformation;
        Integer status;
        // Without consent information the status stays null and no form is shown. A missing
        // consent_status key reads as 0, which also skips it.
        if (consentInformation == null) {
            status = null;
        } else {
            status = ((w1) consentInformation).a.a.getInt("consent_status", 0);
        }

        // Show the consent form only for consent status 2
        if (status != null && status.intValue() == 2) {
            g.c.b.d.b_2 form = mainActivity.consentForm;
            if (form != null) {
                ConsentDialogDismissListener dismissListener = new ConsentDialogDismissListener(mainActivity);
                g.c.b.b.h.h.s formImpl = (g.c.b.b.h.h.s) form;
                Handler mainHandler = c1.a;
                // Dialogs must be built on the main thread. Any other thread gets
                // IllegalStateException before anything is registered.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("Method must be call on main thread.");
                }
                // Only the first call passes compareAndSet. Later calls send the "only once" error
                // to the dismiss listener, which still opens the survey form.
                if (!formImpl.h.compareAndSet(false, true)) {
                    dismissListener.a(new x1(3, "ConsentForm#show can only be invoked once.").a());
                } else {
                    x lifecycleCallbacks = new x(formImpl, mainActivity);
                    formImpl.a.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    formImpl.k.set(lifecycleCallbacks);
                    formImpl.b.a = mainActivity;
                    Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.setContentView(formImpl.g);
                    // Not cancelable, so the back key cannot dismiss the form.
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();
                    // Without a window, the error goes to the dismiss listener and the dialog is
                    // never shown.
                    if (window == null) {
                        dismissListener.a(new x1(3, "Activity with null windows is passed in.").a());
                    } else {
                        // -1 is MATCH_PARENT for both sides and colour 0 is fully transparent, so
                        // the form fills the screen over a clear background.
                        window.setLayout(-1, -1);
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        formImpl.j.set(dismissListener);
                        dialog.show();
                        formImpl.f = dialog;
                    }
                }
            }
        }

    }

    public ConsentFormLoadedListener(MainActivity activity) {
        this.activity = activity;
    }
}
