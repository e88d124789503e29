/*
 * main hands the activity name to a JUnit run through a system property. It then exits with 0 or 1
 * and prints any failure traces. start() looks the name up among the launcher activities and
 * starts that activity. It then runs 40 rounds in which each activity the app asks for is started,
 * and a permission screen is answered with Allow. The last activity started this way is the one
 * drawn, with any showing dialog drawn over it.
 */
package com.video.master.share;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start command, not a test: runs the app under Robolectric from the launcher activity named
 * on the command line (HomeActivity or MainActivity), with the App and manifest as a device would.
 * It does only the device's part: grants the permissions that a user allows, launches the
 * activities that the app starts and lets the main looper run. Then it saves
 * target/screen-NAME.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // The JUnit run takes no arguments, so the name reaches start() through this global
        // property.
        System.setProperty("start.activity", args[0]);
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            // Matching a suffix after a dot means "MainActivity" selects
            // com.video.master.share.MainActivity but not a class such as XMainActivity. If
            // several match, the last one wins.
            if (info.activityInfo.name.endsWith("." + name)) launch.setClassName(app, info.activityInfo.name);
        }
        if (launch.getComponent() == null) throw new IllegalArgumentException("no launcher activity " + name);
        Activity screen = Device.start(launch);
        // Each round sleeps 50 ms and then gives the looper 100 ms. Over 40 rounds that is about 2
        // s of real time and 4 s of looper time.
        for (int round = 0; round < 40; round++) {
            Thread.sleep(50);
            Device.idle();
            Intent next = Device.next();
            // A round with no new activity still idles, so work that the current screen posted
            // keeps running.
            if (next == null) continue;
            if (next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                Device.answerPermissions(Device.start(next), true);
                System.out.println("allowed the permissions asked for");
            } else {
                // Each start replaces screen, so the capture shows the activity started last.
                screen = Device.start(next);
            }
        }

        View root = screen.getWindow().getDecorView();
        // At xhdpi one dp is 2 px, so the configured 360 x 640 dp screen is 720 x 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // 0x99000000 is black at alpha 153 of 255, about 60 %. It dims the screen before the
            // dialog is drawn on top.
            canvas.drawColor(0x99000000);
            // Centres the dialog. For example, a 720 px wide screen and a 600 px dialog give a
            // shift of (720 - 600) / 2 = 60 px.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            System.out.println("== dialog");
            printTexts(dialogRoot);
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast\n" + ShadowToast.getTextOfLatestToast());
        String file = "target/screen-" + name + ".png";
        // The path is relative, so a target folder must exist in the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE skip the whole subtree, so only text that could be on screen is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are skipped, but their children are still visited if they are
        // ViewGroups.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
