/*
 * Stand-in for Google's sign-in options (not rebuilt here: sign-in needs Google Play services and
 * Google's servers). Only what MainActivity calls.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        /**
         * The given options are ignored here; the library copies them.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
