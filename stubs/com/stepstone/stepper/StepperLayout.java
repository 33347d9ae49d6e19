// Stand-in for stepstone android-material-stepper (com.stepstone.stepper.StepperLayout, the pre-3.0
// API): shows the adapter's step fragments one at a time above a bar with Back and Next/Complete
// buttons. Next verifies the current step first; Back on the first step, and Complete on the last,
// go to the listener.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.stepstone.stepper.adapter.AbstractStepAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private final FrameLayout stepContainer;
    private final Button backButton;
    private final Button nextButton;

    private AbstractStepAdapter adapter;
    private StepperListener listener;
    private int currentStepPosition;
    private boolean nextVerificationFailed;
    private boolean completeVerificationFailed;

    public StepperLayout(Context context) {
        this(context, null);
    }

    /**
     * Custom attributes in attrs, such as the stepper type, are ignored, and no tab, dot or
     * progress indicator is drawn, unlike the library.
     */
    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stepContainer = new FrameLayout(context);
        stepContainer.setId(View.generateViewId());
        addView(stepContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        // The labels are fixed English strings, whereas the library takes them from its string
        // resources or the layout's attributes.
        backButton.setText("Back");
        nextButton = new Button(context);
        nextButton.setText("Next");
        bar.addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    public void setAdapter(AbstractStepAdapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(AbstractStepAdapter adapter, int currentStepPosition) {
        this.adapter = adapter;
        showStep(currentStepPosition);
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public int getCurrentStepPosition() {
        return currentStepPosition;
    }

    public void setCurrentStepPosition(int currentStepPosition) {
        showStep(currentStepPosition);
    }

    /** Marks Next as not passable (dimmed); Next still asks the step, which reports its error. */
    public void setNextButtonVerificationFailed(boolean verificationFailed) {
        nextVerificationFailed = verificationFailed;
        updateButtons();
    }

    /** Marks Complete as not passable (dimmed). */
    public void setCompleteButtonVerificationFailed(boolean verificationFailed) {
        completeVerificationFailed = verificationFailed;
        updateButtons();
    }

    private boolean isLastStep() {
        return adapter != null && currentStepPosition >= adapter.getCount() - 1;
    }

    private void showStep(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        currentStepPosition = position;
        final Fragment fragment = adapter.findStep(position);
        // Only the shown step's fragment is attached, replacing the one before, whereas the
        // library holds its steps in a view pager.
        adapter.getFragmentManager().beginTransaction()
                .replace(stepContainer.getId(), fragment)
                .commitNowAllowingStateLoss();
        updateButtons();
        // The step is told once it is shown: a post runs once this layout is attached, when the
        // step's view exists (an adapter set in the activity's onCreate has no step view yet).
        post(new Runnable() {
            @Override
            public void run() {
                if (fragment instanceof Step && fragment.getView() != null) {
                    ((Step) fragment).onSelected();
                }
            }
        });
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }

    private void updateButtons() {
        boolean last = isLastStep();
        nextButton.setText(last ? "Complete" : "Next");
        nextButton.setAlpha((last ? completeVerificationFailed : nextVerificationFailed) ? 0.5f : 1f);
    }

    private void onBackClicked() {
        if (currentStepPosition <= 0) {
            if (listener != null) {
                listener.onReturn();
            }
            return;
        }
        showStep(currentStepPosition - 1);
    }

    private void onNextClicked() {
        if (adapter == null) {
            return;
        }
        Fragment fragment = adapter.findStep(currentStepPosition);
        if (fragment instanceof Step) {
            VerificationError error = ((Step) fragment).verifyStep();
            if (error != null) {
                ((Step) fragment).onError(error);
                if (listener != null) {
                    listener.onError(error);
                }
                return;
            }
        }
        if (isLastStep()) {
            if (listener != null) {
                listener.onCompleted(nextButton);
            }
        } else {
            showStep(currentStepPosition + 1);
        }
    }
}
