/*
 * Plays the app through under Robolectric the way a device would. start builds the launcher
 * activity, follow keeps building whatever each activity asked to start until one asks for
 * nothing, and show draws the top window to a numbered file and prints its visible texts. idle
 * runs after each step so that work posted to the main looper, including results of background
 * calls, takes effect before the next look; shot is the only state kept across calls and numbers
 * the files in order.
 */
package com.miretor.wingdriver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.thabit.driver.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the host's part of starting the app (tools/start.sh runs it). It starts the app from
 * its launcher as a phone would, against the server at the app's own address, draws each screen it
 * shows to target/start-N.png and prints the texts on it. With -Dlogin and -Dpassword it types them
 * into the login screen and goes on to the main screen and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        // The start activity comes from the manifest's launcher entry, not a fixed class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<?> main = Robolectric.buildActivity(activityClass(launcher), launcher).setup();
        idle();
        Activity top = follow(main.get());
        show(top);

        String login = System.getProperty("login");
        // Ends after the first screen when no login was given, or when the launcher activity is
        // still on top because nothing was started from it.
        if (login == null || top == main.get()) return;
        ((EditText) top.findViewById(R.id.et_login)).setText(login);
        ((EditText) top.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
        top.findViewById(R.id.btLogin).performClick();
        // Gives the login up to 500 rounds of at least 20 ms each, about ten seconds, to finish;
        // if it is still open it is drawn as it stands and the run ends.
        for (int i = 0; i < 500 && !top.isFinishing(); i++) idle();
        if (!top.isFinishing()) {
            show(top);
            return;
        }
        ShadowActivity shadowLogin = shadowOf(top);
        // Robolectric doesn't pass results between activities, so the login's result code and
        // intent are handed to the main activity for the request it made.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivityForResult().intent,
                shadowLogin.getResultCode(), shadowLogin.getResultIntent());
        // 200 rounds, at least four seconds, for the main screen to load its content.
        for (int i = 0; i < 200; i++) idle();
        show(main.get());
        DrawerLayout drawer = main.get().findViewById(R.id.drawer_layout);
        // false opens without animation, so the next frame drawn shows the drawer fully open.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        show(main.get());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Starts what the activity asked to start, the way the system would, and returns the top one.
     */
    private Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null) return activity;
        // Removes the intent that was only peeked at, so the recursive call doesn't start it a
        // second time.
        shadowOf(activity).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle();
        // Recursion stops at the first activity that started nothing, and that one is returned.
        return follow(started);
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized by the laid-out window, which follows the screen the Config qualifiers give.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + (++shot) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets instead, so empty inputs still appear in
            // the output.
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void idle() {
        // Runs what is queued on the main looper now; the sleep gives background threads time to
        // post their results for the next round.
        shadowOf(getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
