/*
 * Opens the login screen, checks the theme's primary colour, then prints the visible texts and
 * saves a PNG screenshot of the window. collectTexts walks the view tree from the decor view and
 * gathers what a user would read.
 */
package com.rallaren.diac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher activity opens under Robolectric with its layout and the app's theme.
 * The README's start command runs this class: it prints what the first screen shows and writes its
 * screenshot to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensWithLayoutAndTheme() throws Exception {
        // Started first so that any request the login screen makes on create gets an answer.
        AppTestSupport.startBackend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        TypedValue primary = new TypedValue();
        assertTrue(activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true));
        // Resolving colorPrimary through the activity's theme proves the app theme was applied,
        // not a platform default.
        assertEquals(0xFF1A237E, primary.data);

        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("First screen (" + activity.getClass().getSimpleName() + "):\n" + texts);
        assertTrue(texts.length() > 0);

        // Drawing the decor view into a bitmap of its laid-out size captures the whole window. The
        // path is relative to the working directory, and PNG is lossless, so quality 100 has no
        // effect on it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Hidden views and all of their children are skipped. An empty EditText reports its hint,
     * while other TextViews, buttons included, report their text, and empty results are dropped.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
