/*
 * Gathers each accepted user's profile, settings and dive statistics from Firebase and writes them
 * to a CSV file, one row per user. Subclasses set the user limit and receive the progress and
 * completion callbacks. reset must run first, because it creates the users map and the lock that
 * the callbacks use. processUser creates a record for each accepted user, then starts a chain of
 * reads: divingStatus through DivingStatusListener, then either countTrips or the config read
 * followed by the log count. Each chain ends in a step that raises doneCount, and exportCsv writes
 * whatever records have been collected.
 */
package app.cloud;

import android.content.Context;
import android.util.Log;

import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class UserDataLoader {

	/**
	 * countTrips overwrites index 1 of tripPath, the :uid slot, on a clone, so the shared template
	 * stays unchanged.
	 */
	public static final String[] userPath = {"user"};
	public static final String[] tripPath = {"userData", ":uid", "trip"};
	/**
	 * Keyed by uid. processUser fills it, and every later step in the chain looks up its record
	 * here.
	 */
	public Map<String, UserRecord> users;
	public int userCount = 0;
	public int doneCount = 0;
	/**
	 * Guards doneCount and the onProgress call that follows it, since several read callbacks
	 * update them. reset replaces it.
	 */
	public Object lock;
	public DatabaseReference rootRef;

	public UserDataLoader(Context applicationContext) {
		// Sets the static context that all records share and that toString passes to printData.
		// Creating another loader replaces it for every record.
		UserRecord.appContext = applicationContext;
	}

	public static void startUserLoad(UserDataLoader loader, final UserObject userObject) {
		loader.loadUserConfig(userObject);
	}

	/**
	 * Counts the children under userData/<uid>/log through listenPath, and a missing node counts
	 * as 0. This is the last step on the config branch, so it is where that user raises doneCount.
	 */
	public final void loadLogCount(final UserObject user) {
		listenPath(new String[]{"userData", user.getUid(), "log"}, new FirebaseHelper.ValueCallback() {
			@Override
			public void onData(DataSnapshot dataSnapshot) {
				UserDataLoader.UserRecord ur = users.get(user.getUid());
				if (dataSnapshot.exists()) {
					ur.logCount = (int) dataSnapshot.getChildrenCount();
				} else {
					ur.logCount = 0;
				}
				synchronized (lock) {
					++doneCount;
					onProgress(doneCount);
				}
			}

			@Override
			public void onError(DatabaseError databaseError) {

			}
		});
	}

	/**
	 * Must run before any load. It creates the lock and the users map the callbacks rely on, and
	 * zeroes both counters.
	 */
	public void reset() {
		userCount = 0;
		doneCount = 0;
		lock = new Object();
		new ArrayList<>();
		new ArrayList<>();
		users = new HashMap<>();
	}

	/**
	 * Reads the whole user node and hands each child to processUser in order. onUsersLoaded
	 * receives the count as soon as the loop ends, while the per-user read chains are still
	 * running.
	 */
	public void loadUsers() {
		FirebaseHelper.getInstance().addValueListener(userPath, new FirebaseHelper.ValueCallback() {
			@Override
			public void onData(DataSnapshot dataSnapshot) {
				for (DataSnapshot user : dataSnapshot.getChildren()) {
					processUser(user);
					// The check runs after processUser, so the loop stops once userCount exceeds
					// the limit. With a limit of 100 it ends after the 101st accepted user, and
					// excluded users are not counted.
					if (userCount > getUserLimit()) break;
				}
				onUsersLoaded(userCount);
			}

			@Override
			public void onError(DatabaseError databaseError) {

			}
		}, true);
	}

	/**
	 * Follows one user through UserSync instead of the whole list. userCount is reported as 1
	 * before any data arrives, and each snapshot delivered goes to processUser.
	 */
	public void startSync() {
		userCount = 1;
		onUsersLoaded(userCount);
		UserSync.getInstance().listenToUser(new FirebaseHelper.ValueCallback() {
			@Override
			public void onData(DataSnapshot dataSnapshot) {
				processUser(dataSnapshot);
			}

			@Override
			public void onError(DatabaseError databaseError) {

			}
		});
	}

	/**
	 * Counts dives from trip data for users whose divingStatus total is zero. A trip is skipped if
	 * it is deleted or its ID is 0 or -1, and each non-deleted log in a kept trip counts as one.
	 * For example, kept trips with 3 and 2 live logs give 5. A trip that throws is logged and
	 * skipped, but any logs it counted before the exception stay in the total.
	 */
	public void countTrips(final String uid) {
		String[] path = tripPath.clone();
		path[1] = uid;
		FirebaseHelper.getInstance().addValueListener(path, new FirebaseHelper.ValueCallback() {
			@Override
			public void onData(DataSnapshot dataSnapshot) {
				int counter = 0;
				for (DataSnapshot tripSnapshot : dataSnapshot.getChildren()) {
					try {
						TripObject trip = tripSnapshot.getValue(TripObject.class);
						if (trip.isDeleted() || trip.getTripID() == 0 || trip.getTripID() == -1) continue;
						DataSnapshot logSnapshot = tripSnapshot.child("log");
						for (DataSnapshot ls : logSnapshot.getChildren()) {
							if (ls.getValue(LogObject.class).isDeleted() == true) {
								continue;
							}
							counter++;
						}
					} catch (Exception ex) {
						Log.d("UserError","Reading Trip&Log Error In " + uid);
					}
				}
				// A count of 0 leaves the record's diveCount as it was.
				if (counter != 0) {
					users.get(uid).diveCount = counter;
				}
				// This ends the user's chain on the zero-count branch, so loadLogCount is not
				// reached for that user.
				synchronized (lock) {
					++doneCount;
					onProgress(doneCount);
				}
			}

			@Override
			public void onError(DatabaseError databaseError) {

			}
		}, true);
	}

	/**
	 * Turns one user snapshot into a record. Accounts whose email is in the list, and the uid
	 * OFFLINE_NOUID, return before userCount rises, so they never reach progress or the export.
	 */
	public void processUser(DataSnapshot dataSnapshot) {
		UserObject user = dataSnapshot.getValue(UserObject.class);
		// accounts left out of the export
		ArrayList<String> adminUsers = new ArrayList<String>(Arrays.asList(
				"excluded1@mail.example",
				"100000000000001",
				"excluded2@mail.example",
				"100000000000002",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				""
		));
		if (adminUsers.contains(user.getEmail())) return;
		if (user.getUid().equals("OFFLINE_NOUID")) return;
		++userCount;
		final UserRecord ur = new UserRecord(user.getUid(), user);
		// A versionNum child marks the account as Android, and its absence is taken as iOS. This
		// value also picks the housing name table in loadUserConfig.
		if (dataSnapshot.hasChild("versionNum")) {
			ur.osType = "Android";
		} else {
			ur.osType = "iOS";
		}
		ur.miniListFlag = dataSnapshot.hasChild("miniList") ? "YES" : "NO";
		if (dataSnapshot.hasChild("miniList")) {
			DataSnapshot buddies = dataSnapshot.child("miniList");
			String firstConnect = null;
			String recentConnect = null;
			// Dates are compared as strings: firstConnect keeps the smallest and recentConnect the
			// largest. For example, "2019-12-31" and "2020-01-05" give first 2019-12-31 and recent
			// 2020-01-05, which matches time order only for formats that sort that way.
			for (DataSnapshot buddy : buddies.getChildren()) {
				if (buddy.hasChild("firstConnectDate")) {
					if (firstConnect == null || firstConnect.compareTo((String) buddy.child("firstConnectDate").getValue()) > 0) {
						firstConnect = (String) buddy.child("firstConnectDate").getValue();
					}
				}
				if (buddy.hasChild("recentUsedDate")) {
					if (recentConnect == null || recentConnect.compareTo((String) buddy.child("recentUsedDate").getValue()) < 0) {
						recentConnect = (String) buddy.child("recentUsedDate").getValue();
					}
				}
			}
			if (firstConnect != null) ur.firstConnectDate = firstConnect;
			if (recentConnect != null) ur.recentUsedDate = recentConnect;
		}
		// The record is stored before the divingStatus listener is added, because that listener
		// looks it up by uid.
		users.put(user.getUid(), ur);
		String[] chapath = {"userData", user.getUid(), "divingStatus"};
		FirebaseHelper.getInstance().addValueListener(chapath, new DivingStatusListener(this, user), true);
	}

	/**
	 * Returns names[mode] when mode is in range and an empty string otherwise. For example, mode
	 * 12 on a 12-entry table gives an empty name.
	 */
	private static String modeName(String[] names, int mode) {
		return mode >= 0 && mode < names.length ? names[mode] : "";
	}

	/**
	 * Reads userData/<uid>/config and turns its stored integer modes into names, while a missing
	 * child keeps the record's default. The database delivers whole numbers as Long, so each is
	 * unboxed before being narrowed to int. onData ends by starting loadLogCount whatever the
	 * config held.
	 */
	public final void loadUserConfig(final UserObject user) {
		String[] path = {"userData", user.getUid(), "config"};
		FirebaseHelper.getInstance().addValueListener(path, new FirebaseHelper.ValueCallback() {
			@Override
			public void onData(DataSnapshot dataSnapshot) {
				UserDataLoader.UserRecord ur = users.get(user.getUid());
				if (dataSnapshot.hasChild("housingMode")) {
					String[] housingAndroid = {"선택안함", "선택안함", "엠펙", "", "", "", "", "", "파티마", "", "", "유니버셜"};
					String[] housingIos = {"선택안함", "워터샷", "렌조", "메이콘", "엠펙", "펄러즈", "씨프로그78", "씨프로그X", "파티마", "DIVEVOLK", "iDiveSite", "유니버셜"};
					// The index comes straight from the stored mode; a value outside the array
					// leaves the name empty.
					if (ur.osType.equals("Android")) {
						ur.housingName = modeName(housingAndroid, (int) (long) (Long) dataSnapshot.child("housingMode").getValue());
					} else {
						ur.housingName = modeName(housingIos, (int) (long) (Long) dataSnapshot.child("housingMode").getValue());
					}
				}
				if (dataSnapshot.hasChild("languageMode")) {
                    String[] languageAndroid = {
                            "선택안함",
                            "한글",
                            "영어",
                            "일본어",
                            "중국어"
                    };
                    int languageMode = (int) (long) (Long) dataSnapshot.child("languageMode").getValue();
                    // Values above 4 map to the last entry, so a mode of 7 uses index 4.
                    ur.languageName = languageAndroid[languageMode > 4 ? 4 : languageMode];
				}
				if (dataSnapshot.hasChild("computerMode")) {
					String[] computer = {"컴퍼스", "그래프"};
					ur.computerName = modeName(computer, (int) (long) (Long) dataSnapshot.child("computerMode").getValue());
				}
				if (dataSnapshot.hasChild("nitrox")) {
					// Stored as the raw number. Without this child the record keeps its default of
					// 21.
					ur.nitroxPercent = (int) (long) (Long) dataSnapshot.child("nitrox").getValue();
				}
				if (dataSnapshot.hasChild("unitSystem")) {
					String[] unit = {"미터", "피트"};
					ur.unitName = modeName(unit, (int) (long) (Long) dataSnapshot.child("unitSystem").getValue());
				}
				loadLogCount(user);
			}

			@Override
			public void onError(DatabaseError databaseError) {
			}
		}, true);
	}

	/**
	 * Holds one user's row, filled in over the load chain. getMiniListCsv and getSettingsCsv each
	 * return fields in a fixed order, and toString joins them into one CSV line.
	 */
	public static class UserRecord {
		public static Context appContext;
		public UserObject user;
		public DivingStatusObject divingStatus;
		public String miniListFlag = "";
		public String firstConnectDate = "";
		public String recentUsedDate = "";
		public String languageName = "";
		public String housingName = "";
		public int nitroxPercent = 21;
		public String computerName = "";
		public String unitName = "";
		public int logCount;
		public int diveCount;
		public String osType;

		public UserRecord(String uid, UserObject userObject) {
			this.user = userObject;
		}

		public String getSettingsCsv() {
			return languageName + "," + housingName + "," + nitroxPercent + "," + computerName + "," + unitName;
		}

		public String getMiniListCsv() {
			return osType + "," + miniListFlag + "," + firstConnectDate + "," + recentUsedDate + "," + logCount;
		}

		/**
		 * Takes the larger of the trip-based count and the divingStatus total, so 5 counted with a
		 * total of 3 gives 5. Without a status, only the trip count is used.
		 */
		public int getDiveCount() {
			if (divingStatus == null) return diveCount;
			return diveCount > divingStatus.getTotalDiveCount() ? diveCount : (int) divingStatus.getTotalDiveCount();
		}

		@Override
		public String toString() {
			// Without a status, the row ends with three empty fields after the dive count, one for
			// each of the three header columns that follow it.
			if (divingStatus != null)
				return user.printData(appContext) + "," + getMiniListCsv() + "," + getSettingsCsv() + "," + getDiveCount() + "," + divingStatus.printtoString();
			else
				return user.printData(appContext) + "," + getMiniListCsv() + "," + getSettingsCsv() + "," + getDiveCount() + ",,,";
		}
	}

	/**
	 * Writes data.csv under MediaFileControl.userDir: a header line, then one line per record in
	 * HashMap iteration order, which is unspecified. onExportFinished is called only after the
	 * file is closed. An IOException is printed and no callback follows.
	 */
	public void exportCsv() {
		String filename = MediaFileControl.userDir + "/data.csv";
		try {
			FileWriter fw = new FileWriter(new File(filename));
			fw.write("기기타입,uid,이름,이메일,성별,자격증,발급단체,기종,미니유져,최초미니연결일,최근미니연결일,로그공유횟수,언어,하우징종류,나이트록스,컴퓨터모드,단위,다이빙횟수,총 다이빙시간(분),가장 오래한 다이빙시간(분),최고깊이(미터)\n");
			for (Map.Entry<String, UserRecord> userEntry : users.entrySet()) {
				UserRecord user = userEntry.getValue();
				fw.write(user + "\n");
			}
			fw.close();
			onExportFinished("finish write file", filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getUserLimit bounds the loop in loadUsers and onUsersLoaded receives the accepted user
	 * count. onProgress receives the running doneCount, which each user's chain raises once,
	 * through countTrips or loadLogCount, when its reads succeed.
	 */
	public abstract int getUserLimit();
	public abstract void onUsersLoaded(int count);
	public abstract void onProgress(int count);
	public abstract void onExportFinished(String message, String filename);

	/**
	 * Builds a reference under the PUBLIC root with one child per path element, and sets the
	 * rootRef field again on every call.
	 */
	public DatabaseReference pathRef(String[] path) {
		rootRef = FirebaseDatabase.getInstance().getReference("PUBLIC");
		DatabaseReference ref = rootRef;
		for (String part : path) {
			ref = ref.child(part);
		}
		return ref;
	}

	/**
	 * Reads the path once: addListenerForSingleValueEvent delivers a single event, and the
	 * listener also removes itself after passing it on. A null callback is allowed and simply
	 * ignored.
	 */
	public ValueEventListener listenPath(String[] path, final FirebaseHelper.ValueCallback callback) {
		final DatabaseReference ref = pathRef(path);
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError error) {
				if (callback != null) callback.onError(error);
				ref.removeEventListener(this);
			}

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (callback != null) callback.onData(dataSnapshot);
				ref.removeEventListener(this);
			}
		};
		ref.addListenerForSingleValueEvent(listener);
		return listener;
	}
}
