package com.vallerix.divecomputer.android.more.buddylist;

/**
 * Holds the profile screen for the popup listener BuddyInfoActivity$3$1, which reads the shown
 * buddy through activity.user.
 */
public class BuddyInfoActivity$3 {
    /**
     * The profile screen given at construction. It is never reassigned.
     */
    public final BuddyInfoActivity activity;

    public BuddyInfoActivity$3(final BuddyInfoActivity that) {
        activity = that;
    }
}
