/*
 * Plain holder for one tag album entry: a tag key, a cover image file name, a media count and a
 * type taken from four int constants. It is not Parcelable. The no-arg constructor gives empty
 * strings, a count of 0 and the photo type.
 */
package com.vallerix.divecomputer.android.main.sharerooms.object;

public class MyTagAlbumObject {
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_LOCATION = 3;
    public String tagKey;
    public String coverImgFileName;//이미지 파일 이름
    public int mediaNum;
    public int type;

    public MyTagAlbumObject() {
        tagKey = "";
        coverImgFileName = "";
        mediaNum = 0;
        type = TYPE_PHOTO;
    }

    /**
     * These static getters only return the matching constants.
     */
    public static int getTypePhoto() {
        return TYPE_PHOTO;
    }

    public static int getTypeVideo() {
        return TYPE_VIDEO;
    }

    public static int getTypeLike() {
        return TYPE_LIKE;
    }

    public static int getTypeLocation() {
        return TYPE_LOCATION;
    }

    /**
     * type is stored as given, with no check against the four constants.
     */
    public MyTagAlbumObject(String tagKey, String coverImgFileName, int mediaNum, int type) {
        this.tagKey = tagKey;
        this.coverImgFileName = coverImgFileName;
        this.mediaNum = mediaNum;
        this.type = type;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public int getMediaNum() {
        return mediaNum;
    }

    public void setMediaNum(int mediaNum) {
        this.mediaNum = mediaNum;
    }

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
