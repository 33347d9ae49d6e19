package com.vallerix.divecomputer.android.main.sharerooms.adapters;

/**
 * Two-value button state, GONE or ACTIVE, with no behaviour.
 */
public enum ButtonsState {
    GONE,
    ACTIVE;

    ButtonsState() {

    }
}
