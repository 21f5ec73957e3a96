/*
 * Launches the app the way the system would, by resolving the package's launch intent to its
 * activity class and driving that activity through setup under Robolectric. It then prints what
 * resulted to standard output: first the activity's view tree, then every dialog Robolectric
 * recorded as shown, then every line captured by ShadowLog. The print helper walks the tree
 * depth-first and skips invisible branches, so its output lists only what a user could see.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the launcher activity that the manifest names, through the
 * app's Application; then prints what the screen shows and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the launcher activity only as a class name string, so the class
        // is loaded by reflection and narrowed to Activity before Robolectric can build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks the activity posted during setup, so that the views and dialogs they
        // create exist before anything is printed.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("== Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        // ShadowDialog keeps every dialog shown during the test, including ones already dismissed,
        // which is why each dialog is marked as showing or closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== Dialog" + (dialog.isShowing() ? " (showing)" : " (closed)") + ":");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("== Log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so returning here skips its children as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // Prints the parent's class name so the container holding the page is identified,
            // together with the last URL the shadow recorded as loaded.
            System.out.println(indent + view.getParent().getClass().getName() + " loaded " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
