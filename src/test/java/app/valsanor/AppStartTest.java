/*
 * Starts the app under Robolectric as the manifest declares it. The test checks that the
 * application object is MApplication and that its singleton getter returns the same object. It
 * then resolves the launcher activity from the package's launch intent rather than naming it, and
 * builds it through setup. Finally it checks that the screen is PermissionsActivity, that nothing
 * further was started, and prints every visible text.
 */
package app.valsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import app.valsanor.activities.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the manifest's MApplication runs, and the package's launch intent opens the
 * permissions screen, whose visible texts are printed (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchIntentOpensPermissionsScreen() throws Exception {
        // The cast itself fails the test if the manifest's application class is not MApplication.
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MApplication.getInstance());

        // The launch intent comes from the manifest, so this test follows whichever activity is
        // marked as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the screen has laid out
        // its views before they are read.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(PermissionsActivity.class, screen.getClass());
        // permissions are not granted yet, so the screen stays up
        assertNull(shadowOf(app).getNextStartedActivity());
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen up: " + screen.getClass().getSimpleName() + texts);
    }

    /**
     * Depth-first walk. An invisible or gone view is skipped together with its whole subtree. Each
     * TextView with non-empty text (button labels included, since Button extends TextView) is
     * added on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
