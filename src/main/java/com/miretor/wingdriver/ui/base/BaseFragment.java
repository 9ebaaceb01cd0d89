package com.miretor.wingdriver.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.base.mvp.presenter.ScreenPresenter;

/**
 * A fragment of the main screen: shows its layout, creates its presenter and sets up its views.
 */
public abstract class BaseFragment<M, P extends ScreenPresenter<M>> extends Fragment {

    protected P presenter;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        initViews(view, savedInstanceState);
    }

    /**
     * Logs the driver out through the hosting screen.
     */
    public void requestLogout() {
        BaseActivity2 activity = (BaseActivity2) requireActivity();
        activity.logout(activity);
    }
}
