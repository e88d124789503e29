package com.video.master.share.java.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.video.master.share.java.fragments.BaseFragment;
import com.video.master.share.java.managers.PreferencesManager;

/**
 * Base activity. mPreferencesManager is available from onCreate on, and mLastOpenedFragment
 * records the most recent openFragment argument.
 */
public class BaseActivity extends AppCompatActivity {

    public PreferencesManager mPreferencesManager;
    public BaseFragment mLastOpenedFragment;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferencesManager = PreferencesManager.getInstance(this);
    }


    /**
     * Fragments are tagged by simple class name. The first open of a class adds it and pushes a
     * back-stack entry with that name. A later open hides every other BaseFragment, shows the one
     * already added under that tag, and pushes an entry with that name, so back undoes it.
     */
    public void openFragment(int container, BaseFragment fragment) {
        mFragmentManager = getSupportFragmentManager();
        mLastOpenedFragment = fragment;
        Fragment frag = mFragmentManager.findFragmentByTag(mLastOpenedFragment.getClass().getSimpleName());
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (frag == null) {
            fragmentTransaction.add(container, fragment, mLastOpenedFragment.getClass().getSimpleName())
                    .addToBackStack(mLastOpenedFragment.getClass().getSimpleName());
        } else {
            if (mLastOpenedFragment instanceof BaseFragment) {
                // Only the other fragments are hidden, so popping this entry shows them again and
                // hides frag.
                for (Fragment f : mFragmentManager.getFragments()) {
                    if (f != null && (f instanceof BaseFragment) && f != frag) {
                        fragmentTransaction.hide(f);
                    }
                }
                fragmentTransaction.show(frag)
                        .addToBackStack(mLastOpenedFragment.getClass().getSimpleName());
            } else {
                fragmentTransaction.add(container, fragment, mLastOpenedFragment.getClass().getSimpleName())
                        .addToBackStack(mLastOpenedFragment.getClass().getSimpleName());
            }
        }
        // Allowing state loss keeps this from throwing when called after onSaveInstanceState. The
        // transaction may then be dropped on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void openActivity(Class cls, boolean finishCurrent) {
        startActivity(new Intent(this, cls));
        if (finishCurrent) finish();
    }
}
