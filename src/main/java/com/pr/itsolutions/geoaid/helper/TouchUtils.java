/*
 * Clears focus and hides the soft keyboard when a touch starts outside the focused text field;
 * other touches, and focus on views that are not text fields, are ignored.
 */
package com.pr.itsolutions.geoaid.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class TouchUtils {

    private TouchUtils() {}

    /**
     * Dotknięcie poza polem tekstowym, które ma fokus, zabiera mu fokus i chowa klawiaturę.
     */
    public static void clearFocusOnOutsideTouch(Activity activity, MotionEvent event) {
        // Only the start of a gesture is checked, so a drag does not repeat the work.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return;
        View focused = activity.getCurrentFocus();
        if (!(focused instanceof EditText)) return;
        Rect bounds = new Rect();
        focused.getGlobalVisibleRect(bounds);
        // Raw touch coordinates are tested against the field's visible rectangle; touches inside
        // it leave focus alone.
        if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            focused.clearFocus();
            InputMethodManager keyboard =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
