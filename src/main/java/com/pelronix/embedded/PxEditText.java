/*
 * Provides an invisible, focusable EditText that picks up soft-keyboard input and forwards it to
 * PxInputSystem. Each text change is sent through OnKeyboardInput and the field is then cleared,
 * so the buffer holds at most one pending change. A filter strips newlines. A wrapping
 * InputConnection forwards key-up events for delete and enter as numeric codes. Touches are not
 * consumed, and Dispose detaches the text watcher.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.HashMap;

public class PxEditText extends EditText {

    private TextWatcher mTextWatcher = null;

    private InputFilter mFilter = null;

    public PxEditText(Context context){
        super(context);
        this.setFocusable(true);
        // Alpha 0 hides the view while it stays focusable, so it can still receive input method
        // text.
        this.setAlpha(0.f);
        this.setClickable(false);
        this.setWidth(100);
        this.setHeight(100);
        this.setGravity(Gravity.BOTTOM);


        // Returns the whole source with every "\n" removed, so a line break never enters the
        // buffer as text.
        mFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                return source.toString().replace("\n","");
            }
        };
        this.setFilters(new InputFilter[]{mFilter});

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText("") below fires onTextChanged again with an empty string; this check
                // stops that call from forwarding empty input.
                if (s.length() == 0)
                    return;
                PxInputSystem.OnKeyboardInput(s.toString(), false, false, false);
                // Clearing makes each change carry only new text: typing "a" then "b" sends "a"
                // and then "b", not "ab".
                setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        this.addTextChangedListener(mTextWatcher);
    }

    /**
     * After this, text changes are no longer forwarded, though the newline filter stays. A second
     * call does nothing because the field is nulled.
     */
    public void Dispose(){
        if (mTextWatcher != null)
            this.removeTextChangedListener(mTextWatcher);
        mTextWatcher = null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the connection EditText would create, so key events pass through the translation
        // below before reaching it.
        return new PxInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public boolean checkInputConnectionProxy(View view) {
        return true;
    }

    private void showSoftKeyboard(){
        PxInputSystem.GetInputManager().showInput(this);
    }

    private void hideSoftKeyboard(){
        PxInputSystem.GetInputManager().hideInput(this.getWindowToken());
    }


    private class PxInputConnection extends InputConnectionWrapper {
        /**
         * Maps Android delete and enter key codes to the ASCII backspace (8) and carriage return
         * (13) values.
         */
        private HashMap<Integer, Integer> mKeyMap = new HashMap<>();

        public PxInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);

            mKeyMap.put(KeyEvent.KEYCODE_DEL, 8);
            mKeyMap.put(KeyEvent.KEYCODE_ENTER, 13);
        }

        /**
         * Returns -1 for any key not in the map, which the caller treats as "do not forward".
         */
        private int TranslateKeyCode(int originCode){
            if(mKeyMap.containsKey(originCode))
                return mKeyMap.get(originCode);
            return -1;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-up is forwarded, so one press yields one code; the event still reaches the
            // wrapped connection either way.
            if (event.getAction() == KeyEvent.ACTION_UP){
                int resultCode = TranslateKeyCode(event.getKeyCode());
                if (resultCode != -1)
                    PxInputSystem.OnKeyEvent(resultCode);
            }

            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
