/*
 * Drives the events.js page through PxView and checks what comes back through the listener, the
 * input system, the clipboard and the log hooks. Each test sends a command string with
 * PageSendMsg. The page answers by calling listener methods, which the Recorder turns into strings
 * in mEvents that Last reads back. Further tests cover return codes before attach, off the main
 * thread and after destroy, touches sent as mouse messages, soft keyboard input through
 * PxEditText, a custom keyboard delegate and the log switch. The input delegate and log switch are
 * reset in finally blocks.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class EventsTest extends PxTestBase {

    private PxView LoadEvents() {
        PxView view = AttachView(100, 100);
        view.PageLoadUrl("asset://pages/events.js");
        return view;
    }

    @Test
    public void pageEventsReachTheListener() {
        PxView view = LoadEvents();
        // The completion event is already recorded when PageLoadUrl returns, and code 0 means the
        // page loaded.
        assertEquals("0", Last("complete:asset://pages/events.js "));
        view.PageSendMsg("alert");
        assertEquals("hi", Last("alert:"));
        // The Recorder answers confirm with true and prompt with "answer". The page echoes both
        // back as messages, which proves the return values reach the script.
        view.PageSendMsg("confirm");
        assertEquals("sure?", Last("confirm:"));
        assertEquals("confirmed true", Last("message:"));
        view.PageSendMsg("prompt");
        assertEquals("name? default", Last("prompt:"));
        assertEquals("prompted answer", Last("message:"));
        view.PageSendMsg("transform");
        // n is read after the transform command, so the last six events are exactly its six
        // transforms: move, size and scroll, each as "by" and then "to".
        int n = mEvents.size();
        assertEquals(List.of("transform:em_transform_move_by 1 2", "transform:em_transform_move_to 3 4",
            "transform:em_transform_size_by 5 6", "transform:em_transform_size_to 7 8",
            "transform:em_transform_scroll_by 9 10", "transform:em_transform_scroll_to 11 12"),
            mEvents.subList(n - 6, n));
        view.PageSendMsg("open");
        view.PageSendMsg("close");
        // The open request is not delivered during PageSendMsg. It is recorded only after Tick
        // runs the timer.
        assertNull(Last("open:"));
        Tick();
        assertEquals("asset://pages/fill.js fill width=10 true", Last("open:"));
        assertNotNull(Last("close:"));
        view.PageSendMsg("throw");
        // A script exception arrives as internal error 1, and its message contains text from the
        // thrown error.
        assertTrue(Last("error:1 ").contains("nothing"));
    }

    @Test
    public void messagesBeforeAttachAndOffTheMainThread() throws Exception {
        PxView view = PxEmbeddedMgr.CreatePxView(mActivity, 100, 100);
        view.SetPxListener(new Recorder());
        // Before the view is in a window, PageLoadUrl returns 1 and PageSendMsg returns -1. The
        // load is still carried out once the view is added and Idle runs, which is why code 0
        // appears afterwards.
        assertEquals(1, view.PageLoadUrl("asset://pages/events.js"));
        assertEquals(-1, view.PageSendMsg("hello"));
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        Idle();
        assertEquals("0", Last("complete:asset://pages/events.js "));
        assertEquals(0, view.PageSendMsg("hello"));
        assertEquals("echo hello", Last("message:"));

        // Each of the three calls made from a worker thread returns -2.
        int[] results = Executors.newSingleThreadExecutor().submit(() -> new int[]{
            view.PageSendMsg("x"), view.PageLoadUrl("asset://pages/events.js"), view.PageClose()}).get();
        assertEquals(-2, results[0]);
        assertEquals(-2, results[1]);
        assertEquals(-2, results[2]);
    }

    @Test
    public void viewIsDestroyedWhenItsActivityIsRecreated() {
        // Uses its own activity controller, so recreate tears down the activity that owns this
        // view.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        PxView view = PxEmbeddedMgr.CreatePxView(controller.get(), 100, 100);
        view.SetPxListener(new Recorder());
        ((ViewGroup) controller.get().findViewById(android.R.id.content)).addView(view);
        Idle();
        view.PageLoadUrl("asset://pages/events.js");
        // Recreating the activity destroys the view, which reports OnViewDestroy. After that
        // PageSendMsg returns -1.
        controller.recreate();
        assertNotNull(Last("destroy:"));
        assertEquals(-1, view.PageSendMsg("hello"));
    }

    @Test
    public void touchesReachThePageAsMouseEvents() {
        PxView view = LoadEvents();
        // Touch coordinates reach the page unchanged. The page replies with x, y and a pressed
        // flag that is true for DOWN and MOVE and false after UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertEquals("mouse 10 20 true", Last("message:"));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 15, 25, 0));
        assertEquals("mouse 15 25 true", Last("message:"));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 16, 26, 0));
        assertEquals("mouse 16 26 false", Last("message:"));
    }

    /**
     * Returns the first PxEditText among the decor view's direct children, or null if there is
     * none.
     */
    private PxEditText FindEditText() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof PxEditText) {
                return (PxEditText) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void textInputThroughTheSoftKeyboard() {
        PxView view = LoadEvents();
        PxEditText editText = FindEditText();
        ShadowInputMethodManager ime = shadowOf((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The focus command makes the page activate input, which shows the soft keyboard and gives
        // the edit text focus.
        view.PageSendMsg("focus");
        assertTrue(ime.isSoftInputVisible());
        assertTrue(editText.hasFocus());

        // Text set on the edit text is forwarded to the page as an input message, and the field is
        // then emptied.
        editText.setText("abc");
        assertEquals("input abc", Last("message:"));
        assertEquals(0, editText.getText().length());
        // Key events sent through the input connection reach the page as 8 for DEL and 13 for
        // ENTER, not as Android's keycodes 67 and 66.
        InputConnection connection = editText.onCreateInputConnection(new EditorInfo());
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("key 8", Last("message:"));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("key 13", Last("message:"));

        view.PageSendMsg("blur");
        assertFalse(ime.isSoftInputVisible());
    }

    @Test
    public void keyboardDelegateTakesActivation() {
        PxView view = LoadEvents();
        List<String> calls = new ArrayList<>();
        // With a delegate installed, activation and deactivation go to it instead. The asserts
        // after finally check that the edit text and soft keyboard were left untouched. The page
        // activates with type 0, title "text" and placeholder "hint".
        PxInputSystem.SetInputDelegate(new PxEmbdKeyBoardInputDelegate() {
            public boolean OnActivateInput(int nType, String pszTitle, String pszPlaceholder) {
                return calls.add("activate " + nType + " " + pszTitle + " " + pszPlaceholder);
            }
            public boolean OnDeativateInput() {
                return calls.add("deactivate");
            }
        });
        try {
            view.PageSendMsg("focus");
            view.PageSendMsg("blur");
        } finally {
            // The delegate is set through a static method, so it is cleared here to keep it out of
            // later tests.
            PxInputSystem.SetInputDelegate(null);
        }
        assertEquals(List.of("activate 0 text hint", "deactivate"), calls);
        assertFalse(FindEditText().hasFocus());
        assertFalse(shadowOf((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void clipboardIsSharedBetweenPages() {
        PxView first = LoadEvents();
        PxView second = LoadEvents();
        // Two separate pages share one clipboard: text copied in the first is pasted in the
        // second.
        first.PageSendMsg("copy hello there");
        second.PageSendMsg("paste");
        assertEquals("pasted hello there", Last("message:"));
    }

    @Test
    public void engineLogsFollowTheSwitch() {
        PxView view = LoadEvents();
        List<String> logs = new ArrayList<>();
        PxLog.AddLogListener((group, level, text) -> logs.add("listener " + group + " " + level + " " + text));
        PxLog.SetLogDelegate(new PxLogDelegate() {
            public void Log(String strMsg) { logs.add("log " + strMsg); }
            public void Warn(String strMsg) { logs.add("warn " + strMsg); }
            public void Error(String strMsg) { logs.add("error " + strMsg); }
        });
        try {
            // While the log switch is off, neither the delegate nor the listener receives
            // anything.
            view.PageSendMsg("log1 hidden");
            assertTrue(logs.isEmpty());
            PxLog.SetLogSwitch(true);
            view.PageSendMsg("log0 info");
            view.PageSendMsg("log1 careful");
            view.PageSendMsg("log2 broken");
            view.PageSendMsg("log3 detail");
        } finally {
            PxLog.SetLogSwitch(false);
        }
        // Each entry reaches both hooks, delegate first. Levels 0 and 3 go to Log, 1 to Warn and 2
        // to Error, and the listener receives group 0 and the raw level.
        assertEquals(List.of("log info", "listener 0 0 info", "warn careful", "listener 0 1 careful",
            "error broken", "listener 0 2 broken", "log detail", "listener 0 3 detail"), logs);
    }
}
