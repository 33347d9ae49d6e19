/*
 * Holds one notification record: a type code, a read status, sender details, contents, an image
 * file name and a creation time in milliseconds. The constants give the type codes, the read
 * states and the action strings used to tell kinds of push messages apart. The seven-argument
 * constructor stamps the current time and reuses it as the ID, so two notifications created in the
 * same millisecond share an ID. toMap turns the record into a field-name map.
 */
package com.vallerix.divecomputer.android.Objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationObject {

	/**
	 * Values stored in type and returned by getType.
	 */
	public static final int TYPE_NOTICE = 0;
	public static final int TYPE_BUDDY_REQUEST = 1;
	public static final int TYPE_MARINE_INQUIRY = 2;
	public static final int TYPE_BUDDY_REJECT = 3;
	public static final int TYPE_BUDDY_ALLOW = 4;
	public static final int TYPE_INVITE_ALBUM = 5;

    /**
     * Values for readStatus; the field is a long, so these ints widen on assignment.
     */
    public static final int NOT_SHOWN = 0;
	public static final int NOT_READ = 1;
	public static final int READ = 2;

	/**
	 * Action strings for the push message kinds; each paired by name with a type code above, plus
	 * one for an advertising popup.
	 */
	public static final String ACTION_NOTIFICATION = "fcm.notification";
	public static final String ACTION_BUDDY_REQUEST = "fcm.buddy.request";
	public static final String ACTION_BUDDY_REJECT = "fcm.buddy.reject";
	public static final String ACTION_BUDDY_ALLOW = "fcm.buddy.allow";
	public static final String ACTION_MARINE_INQUIRY = "fcm.marine.inquiry";
	public static final String ACTION_ALBUM_INVITATION = "fcm.album.invitation";
	public static final String ACTION_ADVERTISE_POPUP = "fcm.advertise.popup";

	public static final String NOTIFICATION_PREDEFINED_KEY_POPUPIDS = "adlist";
	public static final String NOTIFICATION_PREDEFINED__POPUP = "1";

	public long notificationID;
    public int type;
	public long readStatus;
	public long createdMillisecond;
	public String senderID;
	public String senderName;
	public String contents;
	public String imgFileName;
	public int senderAssociation;
	public int senderLevel;

	/**
	 * Leaves numbers at 0 and strings at null, for filling through the setters.
	 */
	public NotificationObject() {}

	public NotificationObject(String senderID, int type, String senderName, String contents,
							  String imgFileName, int level, int association)
	{
		this.senderID		= senderID;
		this.type			= type;
	    this.senderName		= senderName;
        this.contents		= contents;
        this.imgFileName	= imgFileName;

        // The constructor's current time becomes both the creation time and, on the next line, the
        // ID.
        this.createdMillisecond = new Date().getTime();
		this.notificationID		= getCreatedMillisecond();
		this.senderAssociation	= association;
		this.senderLevel		= level;
	}

	public String getContents() {
		return contents;
	}

	/**
	 * Formats only the date part, in the device's default time zone. The English locale keeps
	 * digits and separators in one fixed form, and a new formatter is built on each call, so no
	 * formatter state is shared between threads.
	 */
	public String getCreatedDateString()
	{
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

		return sdfNow.format(new Date(createdMillisecond));
	}

	public long getCreatedMillisecond() {
		return createdMillisecond;
	}

	public String getImgFileName() {
		return imgFileName;
	}

	public long getNotificationID() {
		return notificationID;
	}

	public long getReadStatus() {
		return readStatus;
	}

    public int getSenderAssociation() {
        return senderAssociation;
    }

	public String getSenderID() {
		return senderID;
	}

	public int getSenderLevel() {
		return senderLevel;
	}

	public String getSenderName() {
		return senderName;
	}

	/**
	 * Returns the int type widened to long.
	 */
	public long getType() {
		return type;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setCreatedMillisecond(long millis) {
		this.createdMillisecond = millis;
	}

	public void setImgFileName(String imgFileName) {
		this.imgFileName = imgFileName;
	}

	public void setNotificationID(long id) {
		this.notificationID = id;
	}

	public void setReadStatus(long readStatus) {
		this.readStatus = readStatus;
	}

	public void setSenderAssociation(int senderAssociation) {
		this.senderAssociation = senderAssociation;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setSenderLevel(int senderLevel) {
		this.senderLevel = senderLevel;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Holds every field except contents, which is left out of the map.
	 */
	public Map<String,Object> toMap()
	{
		HashMap<String, Object> result = new HashMap<>();

		result.put("notificationID", notificationID);
		result.put("type", type);
		result.put("senderID", senderID);
		result.put("senderName", senderName);
		result.put("readStatus", readStatus);
		result.put("createdMillisecond", createdMillisecond);
		result.put("senderLevel", senderLevel);
		result.put("senderAssociation", senderAssociation);
		result.put("imgFileName", imgFileName);

		return result;
	}
}
