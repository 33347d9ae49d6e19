// Stand-in for stepstone android-material-stepper (com.stepstone.stepper.Step, the pre-3.0 API the
// app is written against): one page of a StepperLayout.
package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public interface Step {

    /** Title resource of the step. */
    @StringRes
    int getName();

    /** Checks the step's input; null lets the stepper go on, an error keeps it on this step. */
    @Nullable
    VerificationError verifyStep();

    /** Called when the step becomes the shown one. */
    void onSelected();

    /** Called when verifyStep returned an error. */
    void onError(@NonNull VerificationError error);
}
