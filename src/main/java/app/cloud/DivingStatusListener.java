/*
 * Handles one user's divingStatus read for UserDataLoader and picks that user's next load step. A
 * readable status is stored in the user's record. A zero total dive count then sends the user to
 * countTrips. Any other count, a missing or unreadable status, or a read error starts
 * loadUserConfig through startUserLoad.
 */
package app.cloud;

import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class DivingStatusListener extends FirebaseHelper.ValueCallback {
	public final UserDataLoader owner;
	public final UserObject user;

	public DivingStatusListener(UserDataLoader owner, UserObject user) {

		this.owner = owner;
		this.user = user;
	}

	@Override
	public void onData(DataSnapshot dataSnapshot) {
		DivingStatusObject divingStatus;
		try {
			divingStatus = dataSnapshot.getValue(DivingStatusObject.class);
		} catch (Exception ex) {
			divingStatus = null;
			ex.printStackTrace();
		}
		if (divingStatus != null) {
			// The record is already in users, because processUser adds it before it registers this
			// listener.
			owner.users.get(user.getUid()).divingStatus = divingStatus;
			if (divingStatus.getTotalDiveCount() == 0) {
				owner.countTrips(user.getUid());
			} else {
				UserDataLoader.startUserLoad(owner, user);
			}
		} else {
			UserDataLoader.startUserLoad(owner, user);
		}
	}

	@Override
	public void onError(DatabaseError e) {
		UserDataLoader.startUserLoad(owner, user);
	}
}
