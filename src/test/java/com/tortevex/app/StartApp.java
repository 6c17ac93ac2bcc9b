package com.tortevex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.model.CarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ChipRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android starts it (the manifest's application, then its launcher activity), follows the
 * screens it opens and prints the one it shows. With the system property start.serial (a chip of
 * stubs/resources/standin/chips.txt), that chip is stored as a car first and the app connects to it. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String serial = System.getProperty("start.serial", "");
        if (!serial.isEmpty()) {
            ChipHost.prepare();
            // The chip is in the mode that its registration wrote (none for Response Control, which has no sport mode).
            CarData car = ChipHost.storeCar(serial);
            if (car.getSport() != null) {
                ChipRegistry.bySerial(serial).setPerformance(car.getSport().getPerformance());
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = activityClass(next);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        if (!serial.isEmpty()) {
            ChipHost.runUntil(serial, 15000, ChipRegistry.bySerial(serial)::isLinked);
            ChipHost.runUntil(serial, 3000, () -> false);
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a generated id has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
