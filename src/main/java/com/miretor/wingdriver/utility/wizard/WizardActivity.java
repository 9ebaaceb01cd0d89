package com.miretor.wingdriver.utility.wizard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miretor.wingdriver.ui.base.ServiceActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A screen that leads through steps (fragments) one at a time. The subclass hands its steps to
 * configureSteps; the fields of the steps marked @WizardState are shared: the wizard keeps their
 * values, gives them to each step it shows and keeps them when the screen is recreated.
 */
public abstract class WizardActivity extends ServiceActivity {

    private static final String STATE_VALUES = "wizard_values";
    private static final String STATE_POSITION = "wizard_position";

    private WizardFlow flow;
    private HashMap<String, Serializable> values = new HashMap<>();
    private int position;

    /**
     * Takes the flow of the wizard; the subclass builds it and hands it on to this.
     */
    public void configureSteps(WizardFlow flow) {
        this.flow = flow;
    }

    /**
     * Called when the wizard starts without any saved values.
     */
    public abstract void onEmptyState();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // read before the step fragments are restored by super.onCreate, so they get their values
        if (savedInstanceState != null) {
            values = (HashMap<String, Serializable>) savedInstanceState.getSerializable(STATE_VALUES);
            position = savedInstanceState.getInt(STATE_POSITION);
        }
        super.onCreate(savedInstanceState);
        configureSteps(null);
        if (savedInstanceState == null) {
            onEmptyState();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the subclass has set its layout by now, so the container exists
        if (savedInstanceState == null && flow != null && flow.getStepCount() > 0) {
            flow.showStep(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_VALUES, values);
        outState.putInt(STATE_POSITION, position);
    }

    /**
     * Keeps the step's shared values and shows the next step.
     */
    public void nextStep(Fragment step) {
        saveState(step);
        if (position + 1 < flow.getStepCount()) {
            flow.showStep(++position);
        }
    }

    /**
     * Keeps the step's shared values and shows the step before it.
     */
    public void previousStep(Fragment step) {
        saveState(step);
        if (position > 0) {
            flow.showStep(--position);
        }
    }

    /**
     * Gives the step the shared values the wizard holds.
     */
    public void restoreState(Fragment step) {
        for (Field field : stateFields(step)) {
            if (values.containsKey(field.getName())) {
                try {
                    field.set(step, values.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void saveState(Fragment step) {
        for (Field field : stateFields(step)) {
            try {
                values.put(field.getName(), (Serializable) field.get(step));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Iterable<Field> stateFields(Fragment step) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = step.getClass(); c != null && c != Fragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(WizardState.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
