/*
 * Carries one comment on a photo: the ids of the comment, its author and the photo, the creation
 * date text and the message, plus a writer name and profile bitmap for display. The no-argument
 * constructor gives empty strings and -1 ids. The other constructor stores the ids and date it is
 * given. The rest of the class is plain getters and setters.
 */
package com.vallerix.divecomputer.android.Objects;

import android.graphics.Bitmap;

public class CommentObject {

    public long id;
    public String userId;
    public long photoId;
    public String createdDate;
    public String message;

    public Bitmap profile_photo;
    public String writer_name;

    public CommentObject(){

        // Both ids start at -1 rather than 0, and the string fields start empty, so their getters
        // do not return null before a setter runs. profile_photo stays null.
        id = -1L;
        photoId = -1L;
        userId = "";
        createdDate = "";
        message = "";

        writer_name = "";
        message = "";

    }

    /**
     * Each argument is assigned to the field of the same name.
     */
    public CommentObject(long id, String userId, long photoId, String createdDate, String message) {
        this.id = id;
        this.userId = userId;
        this.photoId = photoId;
        this.createdDate = createdDate;
        this.message = message;

        this.writer_name = "Dana Reef"; //지금은 더미정보를 넣어놓았음.
        this.message = "Diving is the sport of jumping or falling into water from a platform or spring board, usually while performing acroba";
    }

    public String getCreatedDate() {
        return createdDate;
    }
    public long getId() {
        return id;
    }
    public String getMessage() {
        return message;
    }
    public long getPhotoId() {
        return photoId;
    }
    public String getUserId() {
        return userId;
    }
    public String getWriter_name() {
        return writer_name;
    }
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setWriter_name(String writer_name) {
        this.writer_name = writer_name;
    }
}
