/*
 * Writes and reads buddy links and buddy notifications in the Firebase database. removeBuddy,
 * rejectBuddy, sendBuddyRequest and acceptBuddy each build a map from slash-joined paths to
 * values, fill the :uid, :bid and :nid placeholders of the DbPaths templates with bindUserPath or
 * bindNotificationPath and then joinPath, and send the whole map in one rootRef.updateChildren
 * call after FirebaseHelper init. When FirebaseHelper.overrideActive is set, that call is skipped.
 * setBuddyRejected instead makes separate setChildValue and setValue calls, and the read methods
 * register listeners through FirebaseHelper.
 */
package app.cloud;

import app.session.SessionHolder;
import app.util.StringUtil;
import com.vallerix.divecomputer.android.Objects.BuddyObject;
import com.vallerix.divecomputer.android.Objects.NotificationObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds multi-path update maps under DbPaths templates and applies each one in a single
 * rootRef.updateChildren call.
 */
public class BuddyManager {
	/**
	 * Creates the shared instance on first call and returns that same object on later calls.
	 */
	public static BuddyManager getInstance() {
		if (instance == null) instance = new BuddyManager();
		return instance;
	}

	public static BuddyManager instance;

	/**
	 * Deletes both directions of the link in one multi-path update. Mapping a path to null removes
	 * that node, so the me-to-buddy and buddy-to-me entries are removed together.
	 */
	public void removeBuddy(UserObject buddy) {
		Map<String, Object> updates = new HashMap<>();
		String[] path = DbPaths.BUDDY_PATH.clone();
		UserObject me = SessionHolder.getCurrentUser();
		updates.put(joinPath(bindUserPath(path, me.getUid(), buddy.getUid())), null);
		updates.put(joinPath(bindUserPath(path, buddy.getUid(), me.getUid())), null);
		// The override check runs after init. When overrideActive is true, the built map is
		// dropped and nothing is written.
		FirebaseHelper.getInstance().init();
		if (FirebaseHelper.overrideActive) {
			return;
		}
		FirebaseHelper.rootRef.updateChildren(updates);
	}

	/**
	 * Makes the same two deletions as removeBuddy and adds a type-3 notification under the buddy's
	 * notification path in the same update, so both changes go out in one call.
	 */
	public void rejectBuddy(UserObject buddy) {
		Map<String, Object> updates = new HashMap<>();
		String[] path = DbPaths.BUDDY_PATH.clone();
		updates.put(joinPath(bindUserPath(path, StringUtil.currentUid(), buddy.getUid())), null);
		updates.put(joinPath(bindUserPath(path, buddy.getUid(), StringUtil.currentUid())), null);
		UserObject me = SessionHolder.getCurrentUser();
		NotificationObject notification = new NotificationObject(me.getUid(), 3, me.getName(), "Buddy Reject", me.getProfileImgName(), me.getLevel(), me.getDivingAssociation());
		// The notification ID fills :nid and the buddy's uid fills :bid. Any :uid in the template
		// is taken from StringUtil.currentUid.
		updates.put(joinPath(bindNotificationPath(DbPaths.NOTIFICATION_PATH.clone(), notification.getNotificationID(), buddy.getUid())), notification.toMap());
		FirebaseHelper.getInstance().init();
		if (FirebaseHelper.overrideActive) {
			return;
		}
		FirebaseHelper.rootRef.updateChildren(updates);
	}

	/**
	 * Creates the link in both directions. Under my side it stores the buddy's BuddyObject, and
	 * under the buddy's side it stores my BuddyObject with buddyState 2. A type-1 notification to
	 * the buddy goes in the same update.
	 */
	public void sendBuddyRequest(UserObject buddy) {
		Map<String, Object> updates = new HashMap<>();
		String[] path = DbPaths.BUDDY_PATH.clone();
		UserObject me = SessionHolder.getCurrentUser();
		BuddyObject buddyMe = me.toBuddyObject();
		buddyMe.setBuddyState(2);
		updates.put(joinPath(bindUserPath(path, me.getUid(), buddy.getUid())), buddy.toBuddyObject().toMap());
		updates.put(joinPath(bindUserPath(path, buddy.getUid(), me.getUid())), buddyMe.toMap());
		NotificationObject notification = new NotificationObject(me.getUid(), 1, me.getName(), "Buddy Request", me.getProfileImgName(), me.getLevel(), me.getDivingAssociation());
		updates.put(joinPath(bindNotificationPath(DbPaths.NOTIFICATION_PATH.clone(), notification.getNotificationID(), buddy.getUid())), notification.toMap());
		FirebaseHelper.getInstance().init();
		if (FirebaseHelper.overrideActive) {
			return;
		}
		FirebaseHelper.rootRef.updateChildren(updates);
	}

	/**
	 * Writes only my side of the link, storing the buddy's BuddyObject under the me-to-buddy path.
	 */
	public void acceptBuddy(UserObject buddy) {
		String[] path = DbPaths.BUDDY_PATH.clone();
		UserObject me = SessionHolder.getCurrentUser();
		me.toBuddyObject().setBuddyState(2);
		Map<String, Object> updates = new HashMap<>();
		updates.put(joinPath(bindUserPath(path, me.getUid(), buddy.getUid())), buddy.toBuddyObject().toMap());
		FirebaseHelper.getInstance().init();
		if (FirebaseHelper.overrideActive) {
			return;
		}
		FirebaseHelper.rootRef.updateChildren(updates);
	}


	/**
	 * The value after email is emailPrefix with U+F8FF appended. That character sorts after most
	 * others, which is the usual way to close a prefix range in a Firebase ordered query.
	 */
	public ValueEventListener searchUsersByEmail(String email, String emailPrefix, int limit, FirebaseHelper.ValueCallback callback) {
		return FirebaseHelper.getInstance().addQueryListener(DbPaths.USER_ROOT, "email", email, emailPrefix + "\uf8ff", limit, callback, false);
	}

	/**
	 * Listens on the first three elements of the buddy template. Arrays.copyOf pads the result
	 * with null if the template is shorter than three.
	 */
	public void loadAllUsers(FirebaseHelper.ValueCallback callback) {
		FirebaseHelper.getInstance().addValueListener(java.util.Arrays.copyOf(DbPaths.BUDDY_PATH, 3), callback, true);
	}

	/**
	 * Binds the current uid to :uid and the given uid to :bid, so the listener watches the current
	 * user's entry for that uid.
	 */
	public void listBuddies(String uid, FirebaseHelper.ValueCallback callback) {
		String[] path = DbPaths.BUDDY_PATH.clone();
		FirebaseHelper.getInstance().addValueListener(bindUserPath(path, StringUtil.currentUid(), uid), callback, true);
	}

	/**
	 * Does not go through updateChildren or check overrideActive. It sets buddyState to 3 on both
	 * sides in two calls, then writes a type-4 notification to the buddy.
	 */
	public void setBuddyRejected(UserObject buddy) {
		String[] path = DbPaths.BUDDY_PATH.clone();
		// bindUserPath returns a new array and leaves the template as it is, so the same template
		// can be bound again on the next line with the roles swapped.
		FirebaseHelper.getInstance().setChildValue(bindUserPath(path, StringUtil.currentUid(), buddy.getUid()), "buddyState", 3);
		FirebaseHelper.getInstance().setChildValue(bindUserPath(path, buddy.getUid(), StringUtil.currentUid()), "buddyState", 3);
		UserObject me = SessionHolder.getCurrentUser();
		NotificationObject notification = new NotificationObject(me.getUid(), 4, me.getName(), "Buddy Reject", me.getProfileImgName(), me.getLevel(), me.getDivingAssociation());
		path = DbPaths.NOTIFICATION_PATH.clone();
		FirebaseHelper.getInstance().setValue(bindNotificationPath(path, notification.getNotificationID(), buddy.getUid()), notification.toMap());
	}

	//Helpers
	public final String joinPath(String[] path) {
		// Puts a slash before every element, so {"a","b"} becomes "/a/b". An empty array gives an
		// empty string.
		String joined = "";
		for (String element : path) {
			joined = joined + "/" + element;
		}
		return joined;
	}

	/**
	 * Copies the template, replacing each element equal to ":bid" with buddyUid and each ":uid"
	 * with uid. Other elements pass through unchanged. For example, {"x",":uid",":bid"} with u1
	 * and b2 gives {"x","u1","b2"}.
	 */
	public final String[] bindUserPath(String[] template, String uid, String buddyUid) {
		String[] bound = new String[template.length];
		int idx = 0;
		for (String part : template) {
			String value = part;
			if (part.equals(":bid")) {
				value = buddyUid;
			} else if (part.equals(":uid")) {
				value = uid;
			}
			bound[idx] = value;
			idx++;
		}
		return bound;
	}

	/**
	 * Works like bindUserPath, but also replaces ":nid" with dbKey in decimal, and takes :uid from
	 * StringUtil.currentUid rather than from a parameter.
	 */
	public final String[] bindNotificationPath(String[] template, long dbKey, String bid) {
		String[] bound = new String[template.length];
		int idx = 0;
		for (String part : template) {
			String value = part;
			if (part.equals(":nid")) {
				value = Long.toString(dbKey);
			} else if (part.equals(":bid")) {
				value = bid;
			} else if (part.equals(":uid")) {
				value = StringUtil.currentUid();
			}
			bound[idx] = value;
			idx++;
		}
		return bound;
	}
}
