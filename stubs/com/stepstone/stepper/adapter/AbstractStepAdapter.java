// Stand-in for stepstone android-material-stepper (com.stepstone.stepper.adapter.AbstractStepAdapter,
// the pre-3.0 API): creates the step fragments of a StepperLayout, one per position, and keeps them.
package com.stepstone.stepper.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class AbstractStepAdapter {

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> steps = new SparseArray<>();

    public AbstractStepAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** Creates the step fragment shown at the position. */
    public abstract Fragment createStep(int position);

    /** Number of steps. */
    public abstract int getCount();

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /** The step at the position, created once. */
    public Fragment findStep(int position) {
        Fragment step = steps.get(position);
        if (step == null) {
            step = createStep(position);
            steps.put(position, step);
        }
        return step;
    }
}
