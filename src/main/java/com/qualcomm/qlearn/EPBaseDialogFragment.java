/*
 * Base dialog that opens without a title in the fullScreenDialog style and lets subclasses pin its
 * size, gravity and position. These settings are applied to the window in onStart, and only when
 * the device has a large screen. A field left at 0 means the window default is kept for that
 * setting.
 */
package com.qualcomm.qlearn;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.qualcomm.qlearn.helper.EPHelper;

public class EPBaseDialogFragment extends DialogFragment {

    protected int heightPx = 0;
    protected int widthPx = 0;
    private int gravitySetting = 0;
    protected int xOffsetPx = 0;
    protected int yOffsetPx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(EPHelper.deviceHasLargeScreen()) {
            Dialog d = getDialog();
            Window w = d.getWindow();
            // Size is applied only when both values are positive. setLayout takes width first,
            // while the configure methods take height first.
            if (heightPx > 0 && widthPx > 0)
                w.setLayout(widthPx, heightPx);
            if (gravitySetting != 0)
                w.setGravity(gravitySetting);
            // If either offset is nonzero, both are written, so setting only one axis still writes
            // 0 to the other.
            if (xOffsetPx != 0 || yOffsetPx != 0) {
                WindowManager.LayoutParams layoutParams = w.getAttributes();
                layoutParams.x = xOffsetPx;
                layoutParams.y = yOffsetPx;
                w.setAttributes(layoutParams);
            }
        }
    }

    // generally you'll only use one of these two
    // if both are called, the last call wins
    public void configureDimensionsAbsolute(int dimensionHeight, int dimensionWidth) {
        heightPx = EPHelper.convertDpToPixel(dimensionHeight);
        widthPx = EPHelper.convertDpToPixel(dimensionWidth);
    }

    /**
     * Takes dimension resource IDs and converts them to pixels through EPHelper, instead of
     * converting raw dp values.
     */
    public void configureDimensionsByID(int dimensionHeightId, int dimensionWidthId) {
        heightPx = EPHelper.getPxFromDimen(dimensionHeightId);
        widthPx = EPHelper.getPxFromDimen(dimensionWidthId);
    }

    public void configuredDPOriginOffsetToPx(int xOffsetDP, int yOffsetDP) {
        // window offset given in DP, applied as the window's x/y layout params
        xOffsetPx = EPHelper.convertDpToPixel(xOffsetDP);
        yOffsetPx = EPHelper.convertDpToPixel(yOffsetDP);
    }

    public void configureGravity(int gravityMask) {
        // recommend calling this with some combination of
        // Gravity.TOP, BOTTOM, LEFT, RIGHT and offsets
        gravitySetting = gravityMask;
    }

}
