/*
 * Base for screens that build their view through createView and initViews, and load their content
 * when they are shown. onHiddenChanged maps hiding and showing onto onVisibilityChanged, which
 * calls loadOnVisible only when the screen becomes visible. Subclasses override loadOnVisible and
 * can check the loaded flag to skip repeat loads. reload clears that flag before loading again.
 */
package com.norrinex.topmusic.abtractclass.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DBFragment extends Fragment {
    protected View rootView;
    private boolean loaded;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView so initViews, which runs later from onViewCreated, can find child
        // views.
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) loadOnVisible();
    }

    public void loadOnVisible() {
    }

    public boolean isFragmentVisible() { return !isHidden(); }

    public boolean isLoaded() { return loaded; }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    public void reload() {
        setLoaded(false);
        loadOnVisible();
    }
}
