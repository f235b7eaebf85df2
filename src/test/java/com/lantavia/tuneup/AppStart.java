/*
 * Launches the app's first screen under Robolectric with native graphics after starting the portal
 * and reporting servers. It then walks the decor view tree, printing what is visible, and renders
 * the same tree into a PNG.
 */
package com.lantavia.tuneup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantavia.tuneup.host.PortalServer;
import com.lantavia.tuneup.host.ReportingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the sign-in and report stand-ins, opens the app at its launcher under
 * Robolectric, prints the texts the screen shows and saves the screen as target/start.png. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Both servers start before the activity is built, because setup() takes it through
        // create, start and resume in one call, so they are already running when its start-up code
        // executes.
        PortalServer.start();
        ReportingServer.start();
        Activity activity = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the printed tree and the
        // picture show the screen after them.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);

        // The decor view's size after setup sets the picture's size; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning here also skips every child, so nothing under a hidden or gone container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println("[page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof android.widget.CheckBox) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((android.widget.CheckBox) view).isChecked());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
