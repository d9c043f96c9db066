/*
 * Lets expandable list adapters apply one pixel text size to their TextViews; until
 * setContentTxtSize is called, updateTextViewFontSize leaves views unchanged and getFontSize
 * returns -1.
 */
package com.qualcomm.qlearn.adapter;

import android.util.TypedValue;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

public abstract class EPBaseExpandableListAdapter extends BaseExpandableListAdapter{

    protected int textSize = -1;
    /**
     * Only setContentTxtSize sets this, and it alone, not the value of textSize, decides whether a
     * size is applied.
     */
    protected boolean textSizeSet = false;
    
    public void setContentTxtSize(int size) {
        textSizeSet = true;
        textSize = size;
    }
    
    public void updateTextViewFontSize(TextView tv) {
        if(textSizeSet) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
    
    public int getFontSize() {
        return textSize;
    }
    
}
