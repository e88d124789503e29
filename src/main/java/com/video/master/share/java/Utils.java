/*
 * Two static dialog helpers used by activities. showRateDialog inflates a custom layout and can
 * only be closed through its own buttons. Cancel records in PreferencesManager that the prompt
 * should stop showing, while Rate opens the app's store listing. showMessageDialog shows a plain
 * message with a single button tinted in the primary color.
 */
package com.video.master.share.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.video.master.share.R;
import com.video.master.share.java.activities.BaseActivity;
import com.video.master.share.java.managers.PreferencesManager;

public class Utils {

    /**
     * Cancel is the only path that clears the show-rate-us flag. Rate leaves the flag set, so
     * callers that check isShowRateUs can show the dialog again.
     */
    public static void showRateDialog(final Activity pActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        LayoutInflater inflater = pActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rate_app, null);
        builder.setView(dialogView);

        final TextView rateButton = dialogView.findViewById(R.id.action_dialog_rate_app_rate);
        TextView cancelButton = dialogView.findViewById(R.id.action_dialog_rate_cancel);

        final AlertDialog alert = builder.create();
        // Back presses and outside taps are ignored; only the two inflated buttons close the
        // dialog.
        alert.setCancelable(false);
        alert.show();

        // Listeners are attached after show(); this works because alert and pActivity are captured
        // final references.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesManager.getInstance(pActivity).setShowRateUs(false);
                alert.dismiss();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = pActivity.getPackageName(); // getPackageName() from Context or Activity object
                // Tries the store app's market scheme first. If no activity handles it, it falls
                // back to the web listing; that second call is not guarded.
                try {
                    pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Dismisses after either branch, once the store intent has been fired.
                alert.dismiss();
            }
        });


    }

    public static void showMessageDialog(final BaseActivity activity, String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                    // The empty handler still closes the dialog, because AlertDialog buttons
                    // dismiss it by default.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
        // getButton returns the button only after show() has created it, so the tint must come
        // after show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }
}
