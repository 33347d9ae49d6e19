package com.vallerix.divecomputer.android.main.logbooks;

/**
 * Implemented by the activities that host stepper wizards (new trip, new album); a step calls it
 * after checking its input. The argument is true when the input is valid, so the host can let the
 * stepper go on.
 */
public interface OnWizardListener {
    void setVerificationFailed(boolean fail);
}
