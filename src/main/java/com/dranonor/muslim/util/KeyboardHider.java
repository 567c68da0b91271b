package com.dranonor.muslim.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.dranonor.muslim.MuslimApp;

public final class KeyboardHider {

    private InputMethodManager inputMethodManager;

    /**
     * Stays true from the hide on ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so one gesture
     * hides the keyboard at most once.
     */
    private boolean keyboardHidden;

    public KeyboardHider() {
        // The input method manager is looked up once, from the application context.
        this.inputMethodManager = (InputMethodManager) MuslimApp.getInstance()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hide keyboard when user touches down the screen.
     * Touching up allows the next touch down to hide it again.
     * @param event, the touch event
     * @param windowToken, token of the window the keyboard is hidden from
     */
    public final void hideKeyboardOnTouch(MotionEvent event, IBinder windowToken) {
        // Hide keyboard when user touches down the screen.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Further DOWN events before an UP do not call the input method manager again.
                if (!keyboardHidden) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                    keyboardHidden = true;
                }
                break;

            // The end of a gesture, by ACTION_UP or ACTION_CANCEL, clears the flag.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                keyboardHidden = false;
                break;
        }
    }

}
