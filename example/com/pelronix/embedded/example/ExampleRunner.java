/*
 * Drives ExampleActivity under Robolectric: it creates and resumes the activity, advances the main
 * looper in steps so the page can load and hand over its view, then sends a press and a release at
 * one point of that view. After one more looper step it renders the view into a bitmap saved as a
 * PNG, destroys the activity and prints the recorded callback messages, then the file's path.
 */
package com.pelronix.embedded.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the example on the engine stand-in (not part of `mvn test`):
 * launches ExampleActivity, ticks the main looper, presses the page's button, prints the callbacks
 * and saves the page view as target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // asked for the page.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Ten steps of 20 ms advance the main looper by 200 ms in total so queued work can run;
        // mPageView is read only afterwards and stays null if no view was handed over.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View view = activity.mPageView;
        // A down at time 0 and an up at 50 ms, both at x 60, y 190 in view coordinates, make one
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 190, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 60, 190, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));

        // The bitmap takes the view's laid-out size; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File file = new File("target/example.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Destroying before printing lets any shutdown failure logged by onDestroy show up in the
        // printed list.
        controller.destroy();
        for (String callback : activity.mCallbacks) {
            System.out.println("callback: " + callback);
        }
        System.out.println("page view saved as " + file.getAbsolutePath());
    }
}
