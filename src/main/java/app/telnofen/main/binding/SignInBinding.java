/*
 * Holds the sign-in screen from fragment_signin: a ScrollView root, the Google Play services
 * SignInButton and a text view, each found once by id.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import app.telnofen.R;

import com.google.android.gms.common.SignInButton;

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

    public ScrollView getRoot() {
        return scrollView;
    }

    public static SignInBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The ScrollView cast needs the inflated view itself, which LayoutInflater returns only
        // when attachToParent is false.
        View root = inflater.inflate(R.layout.fragment_signin, parent, attachToParent);
        // welcome_text is the view stored as signInHint, and signin_button is stored as
        // signInButton.
        return new SignInBinding((ScrollView) root, root.findViewById(R.id.signin_button),
                root.findViewById(R.id.welcome_text));
    }
}
