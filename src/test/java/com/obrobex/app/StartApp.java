/*
 * Launches ActivityLaunch under Robolectric and prints the visible text of its window and of any
 * dialog that is showing, without asserting anything. Only when the JVM property agree is true
 * does it go further. It then taps the dialog button labelled 同意, waits for the activity that the
 * launch screen starts, builds that activity from the captured intent and prints it as well.
 */
package com.obrobex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.TestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host does and prints the screens it shows. It checks nothing, so the
 * plain test run leaves it out: mvn -B test -Dtest=StartApp [-Dagree=true]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the layout and any dialog shown during those
        // steps exist before anything is printed.
        Activity launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
        print(launch);
        // Boolean.getBoolean reads a system property rather than parsing a string, so only
        // -Dagree=true moves past the first screen.
        if (!Boolean.getBoolean("agree")) {
            return;
        }
        // The dialog to answer is the most recent one Robolectric recorded, the same one print has
        // just listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestBase.viewWithText(dialog.getWindow().getDecorView(), "同意").performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, because a local
        // captured by a lambda must be effectively final; waitFor returns false if the condition
        // never holds.
        if (!TestBase.waitFor(() -> (next[0] = Shadows.shadowOf(launch).getNextStartedActivity()) != null)) {
            System.out.println("No next screen within 20 s");
            return;
        }
        // The target class is loaded from the intent's component name, so any next screen can be
        // built; asSubclass throws at once if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(type, next[0]).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void printTexts(View view, String indent) {
        // Returning on a view that is not visible also skips its whole subtree; the indent is
        // passed unchanged, so the output stays flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
