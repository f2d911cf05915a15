// Stand-in for Google Sign-In's button (play-services-base), which can't be reached here: a plain
// Button that reads "Sign in", usable from XML layouts.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's SignInButton is a FrameLayout holding Google's branded button.
 */
public class SignInButton extends Button {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }
}
