/*
 * Base for fragments that need the hosting BaseActivity and the shared PreferencesManager.
 * onAttach casts the context, so the host must be a BaseActivity, and both fields stay null until
 * the fragment is attached.
 */
package com.video.master.share.java.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.video.master.share.java.activities.BaseActivity;
import com.video.master.share.java.managers.PreferencesManager;

public class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    public PreferencesManager mPreferencesManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
    }
}
