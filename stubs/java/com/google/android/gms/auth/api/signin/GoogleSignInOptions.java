// Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for, sent as extras of the sign-in Intent.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String clientId;
    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(String clientId, boolean email, boolean profile) {
        this.clientId = clientId;
        this.email = email;
        this.profile = profile;
    }

    public static class Builder {
        private String clientId;
        private boolean email;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            clientId = options.clientId;
            email = options.email;
            profile = options.profile;
        }

        /**
         * Both request methods only store the client id, unlike the real builder, which also
         * records which of the two was asked for.
         */
        public Builder requestIdToken(String serverClientId) {
            clientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            clientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(clientId, email, profile);
        }
    }
}
