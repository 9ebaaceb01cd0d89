/*
 * Collects, through a Builder, the activity, the id of its container view and an ordered list of
 * step fragment classes, and shows a step by building a new instance of its class and putting it
 * in the container in place of whatever was there. WizardActivity moves by position, so it only
 * needs getStepCount and showStep; build copies the list, and the activity handed to the Builder
 * must be a FragmentActivity or the cast in the constructor throws ClassCastException.
 */
package com.miretor.wingdriver.utility.wizard;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a wizard, in their order, and the container of the activity they are shown in.
 */
public class WizardFlow {

    private final FragmentActivity activity;
    private final int containerId;
    private final List<Class<? extends Fragment>> steps;

    private WizardFlow(Builder builder) {
        activity = (FragmentActivity) builder.activity;
        containerId = builder.containerId;
        // A copy, so steps added to the same Builder after build don't reach this flow.
        steps = new ArrayList<>(builder.steps);
    }

    public int getStepCount() {
        return steps.size();
    }

    /**
     * Shows a new instance of the step at the position in the container.
     */
    void showStep(int position) {
        try {
            // Needs a public no-argument constructor on the step class; a position outside 0 to
            // count minus one throws from get before any fragment is built.
            Fragment step = steps.get(position).newInstance();
            activity.getSupportFragmentManager().beginTransaction().replace(containerId, step).commit();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException("Can't create the step " + steps.get(position), e);
        }
    }

    public static class Builder {

        private Activity activity;
        private int containerId;
        private final List<Class<? extends Fragment>> steps = new ArrayList<>();

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder containerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder addStep(Class<? extends Fragment> step) {
            steps.add(step);
            return this;
        }

        public WizardFlow build() {
            return new WizardFlow(this);
        }
    }
}
