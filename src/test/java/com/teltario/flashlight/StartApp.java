/*
 * Launches FlashLightMainActivity through the package's launch intent, prints its visible view
 * tree, clicks the power button, prints the tree again and renders the decor view into a PNG. Both
 * printouts walk the same decor view depth-first, so they show how the tap changed the screen in
 * place. Native graphics mode is what lets draw put real pixels into the bitmap.
 */
package com.teltario.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the launcher would, on a device with a torch, taps the power button, prints
 * the screen's views and writes target/main-screen.png. Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host().withTorch();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view has been laid out and has a size by the time the bitmap is made from it.
        Activity activity = Robolectric.buildActivity(FlashLightMainActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launch.getComponent().flattenToShortString() + ":");
        print(activity, screen, "  ");

        activity.findViewById(R.id.power_button).performClick();
        host.deliver();
        System.out.println("After a tap on the power button:");
        print(activity, screen, "  ");

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // directory exists there.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/main-screen.png");
    }

    private static void print(Activity activity, View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Views without an id report View.NO_ID, which is negative, so only views with a set id
        // are looked up by name.
        if (view.getId() > 0) {
            line += " #" + activity.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int shown = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line += " shows " + activity.getResources().getResourceEntryName(shown);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
