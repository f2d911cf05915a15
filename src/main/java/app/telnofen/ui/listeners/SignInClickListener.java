package app.telnofen.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.telnofen.MainActivity;
import app.telnofen.R;
import app.telnofen.ui.fragments.SignInFragment;

//
// click listener for the google sign-in button on the [SignInFragment]
//
public final class SignInClickListener implements View.OnClickListener {
    public final SignInFragment fragment;

    @Override
    public final void onClick(View view) {
        //
        // show the progress dialog
        //
        fragment.mainActivity.getProgressDialog().show();
        AppCompatTextView loadingText = fragment.mainActivity.getProgressDialog().findViewById(R.id.loading_dialog_text);
        // findViewById returns null when the dialog lacks this view. The dialog then shows without
        // this text.
        if (loadingText != null) {
            loadingText.setText(R.string.signing_in);
        }
        fragment.mainActivity.getProgressDialog().show();

        //
        // load the google sign in intent
        //
        Intent signInIntent = fragment.mainActivity.getGoogleSignInClient().getSignInIntent();
        // The sign-in result comes back to the activity's onActivityResult under RC_SIGN_IN.
        fragment.mainActivity.startActivityForResult(signInIntent, MainActivity.RC_SIGN_IN);
    }

    public SignInClickListener(SignInFragment fragment) {
        this.fragment = fragment;
    }
}
