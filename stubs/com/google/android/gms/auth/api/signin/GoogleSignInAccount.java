// Stand-in for Google Sign-In's account (play-services-auth), which can't be reached here: an email
// and a display name, and an unsigned JWT ID token made from them:
// base64url({"alg":"none","typ":"JWT"}) + "." + base64url({"email","name","given_name","family_name"}) + "."
// (no padding; the given and family names are the display name split at its first space).
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
        // Always builds an unsigned token (alg none), while Google Sign-In gives null unless
        // requestIdToken was set, and otherwise a token signed by Google.
        this.idToken = unsignedIdToken(email, displayName);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    private static String unsignedIdToken(String email, String displayName) {
        String name = displayName == null ? "" : displayName.trim();
        int space = name.indexOf(' ');
        String givenName = space < 0 ? name : name.substring(0, space);
        String familyName = space < 0 ? "" : name.substring(space + 1).trim();
        JSONObject payload = new JSONObject();
        try {
            payload.put("email", email);
            payload.put("name", name);
            payload.put("given_name", givenName);
            payload.put("family_name", familyName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString()) + ".";
    }

    private static String base64Url(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
