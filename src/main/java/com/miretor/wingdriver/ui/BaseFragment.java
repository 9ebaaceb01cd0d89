/*
 * Base fragment that injects the API services on attach and uses reflection to save and restore
 * every field its subclasses mark with @SaveState. onSaveInstanceState stores those fields under
 * per-field keys. onCreate writes them back only when there is a saved state, so on a fresh start
 * the fields keep their initial values.
 */
package com.miretor.wingdriver.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.state.SaveState;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A fragment of the logged-in driver's screens: gets the API services injected and keeps its
 * @SaveState fields in the saved instance state.
 */
public class BaseFragment extends Fragment {

    @Inject
    protected UserService apiClient;

    @Inject
    protected PublicService publicService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((App) context.getApplicationContext()).getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) return;
        for (Field field : savedFields()) {
            try {
                // Only keys that are present get restored, and a null that was saved is set back
                // as null.
                if (savedInstanceState.containsKey(key(field))) field.set(this, savedInstanceState.getSerializable(key(field)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (Field field : savedFields()) {
            try {
                // Each marked field must hold a Serializable or null, or this cast throws
                // ClassCastException.
                outState.putSerializable(key(field), (Serializable) field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Whether the fragment's view is there to be filled.
     */
    protected boolean isReady() {
        return isAdded() && getView() != null;
    }

    private List<Field> savedFields() {
        List<Field> fields = new ArrayList<>();
        // Walks from the concrete class up to BaseFragment but not into it, so marked fields of
        // intermediate subclasses are included. setAccessible below lets private fields be read
        // and written.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String key(Field field) {
        // Putting the declaring class in the key stops two same-named fields in different classes
        // of the chain from sharing a key.
        return "state_" + field.getDeclaringClass().getName() + "." + field.getName();
    }
}
