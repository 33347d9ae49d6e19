package app.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.zzdmi;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.List;

/**
 * Wraps a FirebaseUser and passes every call to it, except that e() can return a different value.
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
	public String a() {
		return delegate.a();
	}

	@Nullable
	@Override
	public String b() {
		return delegate.b();
	}

	@Nullable
	@Override
	public String c() {
		return delegate.c();
	}

	@NonNull
	@Override
	public List<? extends UserInfo> d() {
		return delegate.d();
	}

	@NonNull
	@Override
	public String e() {
		// A non-null uidOverride replaces what the wrapped user returns from e(); with null it
		// falls through to the wrapped user.
		if (uidOverride != null) return uidOverride;
		return delegate.e();
	}

	@Override
	public boolean f() {
		return delegate.f();
	}

	@NonNull
	@Override
	public FirebaseApp g() {
		return delegate.g();
	}

	@NonNull
	@Override
	public zzdmi h() {
		return delegate.h();
	}

	@NonNull
	@Override
	public String i() {
		return delegate.i();
	}

	/**
	 * These return the wrapped user's own result, not this wrapper, so any override is lost on the
	 * returned object.
	 */
	@NonNull
	@Override
	public FirebaseUser a(@NonNull List<? extends UserInfo> list) {
		return delegate.a(list);
	}

	@Override
	public FirebaseUser a(boolean b) {
		return delegate.a(b);
	}

	@Override
	public void a(@NonNull zzdmi zzdmi) {
		delegate.a(zzdmi);
	}
}
