// Stands in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here). There is
// no auth server: a Facebook credential whose token is the local account's token (stubs/
// local-account.properties, see local.LocalAccount) signs in that one account; any other
// credential fails. The signed-in uid is kept in the app's SharedPreferences, so the user stays
// signed in after a restart until signOut(). There is one instance per FirebaseApp (a new
// Application, as in a new Robolectric test, gets a new one).
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

import local.LocalAccount;

public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth.api.Store";
    private static final String KEY_UID = "signedInUid";

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
            String uid = instance.prefs().getString(KEY_UID, null);
            if (uid != null) {
                LocalAccount account = LocalAccount.read();
                if (uid.equals(account.uid)) instance.currentUser = new LocalUser(account);
            }
        }
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        LocalAccount account = LocalAccount.read();
        if (!(credential instanceof FacebookAuthCredential)
                || !((FacebookAuthCredential) credential).accessToken.equals(account.facebookToken)) {
            // A plain Exception here; firebase-auth gives FirebaseAuthInvalidCredentialsException
            // for this message.
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        final FirebaseUser user = new LocalUser(account);
        // No auth-state listeners exist here; firebase-auth notifies its listeners on sign-in and
        // sign-out.
        currentUser = user;
        prefs().edit().putString(KEY_UID, user.getUid()).apply();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
        prefs().edit().remove(KEY_UID).apply();
    }

    private SharedPreferences prefs() {
        return app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The local account as a user signed in through Facebook. */
    private static final class LocalUser extends FirebaseUser {
        private final LocalAccount account;

        LocalUser(LocalAccount account) {
            this.account = account;
        }

        @NonNull
        @Override
        public String getUid() {
            return account.uid;
        }

        @NonNull
        @Override
        public String getProviderId() {
            return "firebase";
        }

        @Override
        public boolean isAnonymous() {
            return false;
        }

        @NonNull
        @Override
        public List<? extends UserInfo> getProviderData() {
            return Collections.singletonList(new UserInfo() {
                @NonNull
                @Override
                public String getUid() {
                    return account.facebookId;
                }

                @NonNull
                @Override
                public String getProviderId() {
                    return FacebookAuthProvider.PROVIDER_ID;
                }

                @Override
                public String getDisplayName() {
                    return account.displayName;
                }

                @Override
                public String getEmail() {
                    return account.email;
                }
            });
        }

        @Override
        public String getDisplayName() {
            return account.displayName;
        }

        @Override
        public String getEmail() {
            return account.email;
        }
    }
}
