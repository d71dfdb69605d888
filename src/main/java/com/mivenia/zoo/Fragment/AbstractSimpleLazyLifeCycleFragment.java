package com.mivenia.zoo.Fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the home tabs: inflates {@link #getLayoutRes()} into {@link #mainView}, hands it to
 * {@link #initView(View)}, and calls {@link #onFragmentResume()} each time the tab becomes visible
 * (pager page selected, shown after hide, or the activity resumed with the tab on screen).
 */
public abstract class AbstractSimpleLazyLifeCycleFragment extends Fragment {
    public View mainView;
    public int tabIndex;
    /**
     * True from the moment onFragmentResume fires until the tab stops being visible, so it fires
     * once per visible period.
     */
    private boolean visibleNow;

    public abstract int getLayoutRes();

    public abstract void initView(View view);

    public void onFragmentResume() {
        log("onFragmentResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The index argument set by the newInstance factories; it stays 0 without arguments.
            tabIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(getLayoutRes(), container, false);
        initView(mainView);
        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Pager page changes arrive here, possibly before the view exists, which dispatchVisible
        // checks.
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the next onResume counts as becoming visible again.
        visibleNow = false;
    }

    private void dispatchVisible() {
        // All four must hold: view inflated, fragment resumed, selected in the pager, and not
        // hidden.
        boolean visible = mainView != null && isResumed() && getUserVisibleHint() && !isHidden();
        // Fires only on the change from not visible to visible.
        if (visible && !visibleNow) {
            visibleNow = true;
            onFragmentResume();
        } else if (!visible) {
            visibleNow = false;
        }
    }

    public int getStatusBarHeight() {
        // Looked up by name among the platform's dimensions; 0 when absent.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Draws the activity under a transparent status bar; the tabs pad for it themselves. */
    public void fullScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
