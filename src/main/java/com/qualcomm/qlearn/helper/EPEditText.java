package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells a listener when the Back key closes the soft keyboard. Back is seen here
 * before the IME handles it, so the listener runs while the keyboard goes away.
 */
public class EPEditText extends EditText {

    public interface EditTextImeBackListener {
        void onImeBack(EPEditText ctrl, String text);
    }

    private EditTextImeBackListener mOnImeBack;

    public EPEditText(Context context) {
        super(context);
    }

    public EPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null) {
                mOnImeBack.onImeBack(this, this.getText().toString());
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
