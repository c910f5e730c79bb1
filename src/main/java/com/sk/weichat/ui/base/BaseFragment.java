/*
 * Inflates the subclass layout and keeps its root so that findView can search it.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId() and calls onLazyLoad once its view exists; isReload tells a view made
 * again after an earlier load.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;
    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract void onLazyLoad(Bundle bundle, boolean isReload);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes false only for the first view. A view made again for the same fragment instance
        // passes true.
        onLazyLoad(savedInstanceState, loaded);
        loaded = true;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Searches the latest inflated view. Before onCreateView there is none, and the call
        // throws NullPointerException. The cast is unchecked, so a wrong type fails where the
        // result is used.
        return (T) rootView.findViewById(id);
    }
}
