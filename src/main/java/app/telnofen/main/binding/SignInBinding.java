package app.telnofen.main.binding;

import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.common.SignInButton;

/**
 * Holds the sign-in screen's scroll container, the sign-in button and its hint text, each fixed at
 * construction.
 */
public final class SignInBinding {
    public final ScrollView scrollView;
    public final SignInButton signInButton;
    public final AppCompatTextView signInHint;

    public SignInBinding(ScrollView scrollView,
                                    SignInButton signInButton,
                                    AppCompatTextView signInHint) {

        this.scrollView = scrollView;
        this.signInButton = signInButton;
        this.signInHint = signInHint;
    }
}
