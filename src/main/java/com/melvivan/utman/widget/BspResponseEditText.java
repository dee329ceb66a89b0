/*
 * An EditText that reports soft keyboard key events to a listener set with setSoftKeyListener. It
 * wraps the input connection so that every sendKeyEvent first notifies the listener and then
 * passes through. It also turns a one-character backward deletion into DEL key down and up events,
 * so the listener sees a backspace even when a keyboard deletes text instead of sending keys.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.melvivan.base.utils.LogUtils;

public class BspResponseEditText extends AppCompatEditText {

    private static final String TAG = "BspResponseEditText";

    /**
     * Kept apart from View's own key listener; it is called from the input connection, not from
     * hardware key dispatch.
     */
    private OnKeyListener keyListener;


    public BspResponseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BspResponseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BspResponseEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // true makes the wrapper mutable, so its target connection can be replaced later.
        return new InputConnectionWrapper(inputConnection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (keyListener != null) {
                    // The listener's return value is ignored, and the event always continues to
                    // the wrapped connection.
                    keyListener.onKey(BspResponseEditText.this, event.getKeyCode(), event);
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                LogUtils.info(TAG, "deleteSurroundingText:%d,%d.", beforeLength, afterLength);
                // deleteSurroundingText(1, 0) is handled as a backspace key press
                if (beforeLength == 1 && afterLength == 0) {
                    // Both events go through the overridden sendKeyEvent, so the listener sees
                    // each; the result is true only if both succeed, and the up event is skipped
                    // if the down event fails.
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                // Other deletions, such as two characters before or any characters after, pass
                // through without key events.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    public void setSoftKeyListener(OnKeyListener listener) {
        keyListener = listener;
    }
}
