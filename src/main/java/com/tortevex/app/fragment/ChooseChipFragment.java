/*
 * Base fragment for chip screens. Subclasses supply connecting, the info-click listener and
 * listener teardown, and onDemoExit is an optional no-op hook.
 */
package com.tortevex.app.fragment;

import android.view.View;

import com.tortevex.app.activity.ActivityBase;

public abstract class ChooseChipFragment extends ActivityBase.CustomFragment {

    public ActivityBase getActivityBase() {
        // Returns null when the fragment is detached, is hosted by another activity type, or its
        // activity is finishing, so callers must check the result.
        if (getActivity() instanceof ActivityBase && !getActivity().isFinishing()) {
            return (ActivityBase) getActivity();
        }
        return null;
    }

    public abstract void connectToChip();

    public abstract View.OnClickListener getOnOpenInfoClickListener();

    public abstract void disconnectListeners();

    public void onDemoExit() {
    }
}
