package app.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.List;

/**
 * Wraps a FirebaseUser and passes every call to it, except that getUid() can return a different
 * value.
 */
public class UidOverrideUser extends FirebaseUser {
	public String uidOverride;
	public FirebaseUser delegate;

	public UidOverrideUser(String uidOverride, FirebaseUser delegate) {
		this.uidOverride = uidOverride;
		this.delegate = delegate;
	}

	@NonNull
	@Override
	public String getProviderId() {
		return delegate.getProviderId();
	}

	@Nullable
	@Override
	public String getDisplayName() {
		return delegate.getDisplayName();
	}

	@Nullable
	@Override
	public String getEmail() {
		return delegate.getEmail();
	}

	@NonNull
	@Override
	public List<? extends UserInfo> getProviderData() {
		return delegate.getProviderData();
	}

	@NonNull
	@Override
	public String getUid() {
		// A non-null uidOverride replaces what the wrapped user returns from getUid(); with null it
		// falls through to the wrapped user.
		if (uidOverride != null) return uidOverride;
		return delegate.getUid();
	}

	@Override
	public boolean isAnonymous() {
		return delegate.isAnonymous();
	}
}
