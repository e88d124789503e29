/*
 * Main screen. onCreate loads the banner and interstitial ads, wires the settings popup and asks
 * for storage permission. Only a granted permission runs init, which builds both fragments and the
 * floating menu. The first instance relaunches itself once with TAG_RESTART_ACTIVITY and finishes.
 * The relaunched instance hides the splash, may show the rate dialog and initializes MobileAds.
 * Back from the watched list closes the screen, while back from another fragment pops it and
 * restores the menu button. An OK result for REQUEST_SHOW_VIDEOS refreshes both fragments and
 * shows the interstitial if one is ready.
 */
package com.video.master.share.java.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.video.master.share.R;
import com.video.master.share.java.Utils;
import com.video.master.share.java.fragments.DownloadedVideosFragment;
import com.video.master.share.java.fragments.WatchedVideosFragment;

public class HomeActivity extends BaseActivity {

    /**
     * isAppInstalled checks this package in init; if it is absent, a message dialog is shown.
     */
    public static final String BIUGO_PACKAGE_NAME = "com.yy.biu";
    /**
     * Intent extra key; only its presence matters, and it marks the relaunched instance.
     */
    public static final String TAG_RESTART_ACTIVITY = "Tag_rest";
    /**
     * Results carrying this request code trigger the refresh in onActivityResult.
     */
    public static final int REQUEST_SHOW_VIDEOS = 345;
    /**
     * What the viewer returns on back when nothing changed. onActivityResult compares against
     * Activity.RESULT_OK, not this constant.
     */
    public static final int RESULT_BACK_PRESSED = 44;
    /**
     * Stays true unless the starting intent carries TAG_RESTART_ACTIVITY.
     */
    private boolean needRestart = true;
    private FloatingActionButton mActionMenu;
    private WatchedVideosFragment mWatchedVideosFragment;
    private DownloadedVideosFragment mDownloadedVideosFragment;
    private View mLayoutMenu;
    private ImageView mDownload;
    private ImageView mShare;
    private ImageView mExit;
    private ImageView mActionSettings;

    private InterstitialAd mInterstitialAd;
    private View splashView;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        splashView = findViewById(R.id.splash_view);
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey(TAG_RESTART_ACTIVITY))
                needRestart = false;
        mActionSettings = findViewById(R.id.action_activity_home_settings);
        mAdView = findViewById(R.id.banner);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_is));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Runs last, and init depends on its grant callback. On denial only a toast appears,
        // fragments and menu are never set up, and mActionMenu stays null.
        grantStoragePermission();

        // Wired outside init, so the settings popup works even without storage permission.
        mActionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(HomeActivity.this, mActionSettings);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only rate_us has an action; any other item is consumed by returning true
                        // and does nothing.
                        switch (item.getItemId()) {
                            case R.id.rate_us:
                                Utils.showRateDialog(HomeActivity.this);
                                break;
                        }
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

            }
        });
    }


    /**
     * Called only from the permission-granted callback.
     */
    private void init() {
        mWatchedVideosFragment = new WatchedVideosFragment();
        mDownloadedVideosFragment = new DownloadedVideosFragment();
        mLayoutMenu = findViewById(R.id.layout_menu);
        mDownload = findViewById(R.id.action_download);
        mShare = findViewById(R.id.action_share);
        mExit = findViewById(R.id.action_exit);

        if (!isAppInstalled(BIUGO_PACKAGE_NAME))
            Utils.showMessageDialog(HomeActivity.this, "Seems you don't have installed Biugo app");

        // The 1 ms delay posts the relaunch to the main looper, so it runs after init has finished
        // wiring this instance.
        if (needRestart) {
            // Relaunch once without animation; the relaunched instance skips this step
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(TAG_RESTART_ACTIVITY, true);
                    startActivity(intent);
                    // Zero transitions, together with FLAG_ACTIVITY_NO_ANIMATION, make the swap to
                    // the new instance invisible.
                    overridePendingTransition(0, 0);
                    finish();
                }
            }, 1);


        } else {
            // Only the relaunched instance reaches this branch, so the splash stays visible until
            // the swap.
            splashView.setVisibility(View.GONE);

            // The rate prompt needs at least two recorded runs and a show-rate-us flag that has
            // not been cleared by Cancel.
            if (mPreferencesManager.getAppRunCount() >= 2) {
                if (mPreferencesManager.isShowRateUs()) {
                    Utils.showRateDialog(HomeActivity.this);
                }
            }
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

        }


        // Runs on both instances; openFragment adds the watched list the first time its tag is
        // seen.
        openFragment(R.id.container, mWatchedVideosFragment);


        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are hidden while the downloaded list is showing; onBackPressed shows the
                // menu button again.
                mActionMenu.setVisibility(View.GONE);
                mLayoutMenu.setVisibility(View.GONE);

                openFragment(R.id.container, mDownloadedVideosFragment);

            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception is swallowed, so a failed share does nothing visible.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String sAux = "\nLet me recommend you this application\n\n";
                    // The link uses a fixed package string, not getPackageName().
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + "com.video.master.share" + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));

                } catch (Exception e) {
                }
            }
        });


        mActionMenu = findViewById(R.id.action_menu);
        mActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap on the menu button toggles the menu layout.
                if (mLayoutMenu.getVisibility() == View.VISIBLE) {
                    mLayoutMenu.setVisibility(View.GONE);
                } else {
                    mLayoutMenu.setVisibility(View.VISIBLE);

                }
            }
        });
        // Tapping anywhere on the open menu layout closes it.
        mLayoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutMenu.setVisibility(View.GONE);
            }
        });


    }


    @Override
    public void onBackPressed() {


        // mLastOpenedFragment is set by openFragment. While the watched list is current, back
        // finishes the activity instead of popping that fragment's own back-stack entry.
        if (mLastOpenedFragment instanceof WatchedVideosFragment) {

            finish();
        } else {
            super.onBackPressed();
            // mActionMenu is null when init never ran, for example after a denied permission, so
            // the reset is skipped then.
            if (mActionMenu != null) {
                mActionMenu.setVisibility(View.VISIBLE);
                mLastOpenedFragment = mWatchedVideosFragment;
            }
        }

    }


    private void grantStoragePermission() {
        Dexter.withActivity(HomeActivity.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        init();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(HomeActivity.this, "Please Allow Permission to able use app", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any custom
                        // rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SHOW_VIDEOS) {
            // Only RESULT_OK refreshes. Other codes, including RESULT_BACK_PRESSED (44), skip the
            // refresh and the ad.
            if (resultCode == Activity.RESULT_OK) {
                mDownloadedVideosFragment.notifyDataHasChanged();
                mWatchedVideosFragment.notifyDataHasChanged();

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        }

        // Runs for every result and every request code, loading the next interstitial.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


    }


    /**
     * getApplicationInfo throws NameNotFoundException for a package it cannot find, and that maps
     * to false.
     */
    public boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
