package com.vallerix.divecomputer.android.main.sharerooms.adapters;

/**
 * Kinds of action button: photo, text, share, delete, or none.
 */
public enum ButtonType {
    PHOTO,
    TEXT,
    SHARE,
    DELETE,
    NONE;

    ButtonType() {
    }
}
