// Stand-in for stepstone android-material-stepper (com.stepstone.stepper.VerificationError):
// the reason a step cannot be left.
package com.stepstone.stepper;

public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
