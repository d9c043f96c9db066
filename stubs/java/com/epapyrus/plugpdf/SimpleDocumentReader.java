/*
 * Stand-in for PlugPDF's ready-made reader screen (com.epapyrus.plugpdf.SimpleDocumentReader), part of a licensed
 * outside library that no package registry serves. A frame holding one ReaderView; like that view it renders no
 * pages while unlicensed (always, in this stand-in) and says that no licence is installed.
 */
package com.epapyrus.plugpdf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.epapyrus.plugpdf.core.viewer.BaseDisplay;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

public class SimpleDocumentReader extends FrameLayout {
    private final ReaderView readerView;
    private final SimpleDocumentReaderListener listener;

    SimpleDocumentReader(Context context, SimpleDocumentReaderListener listener) {
        super(context);
        this.listener = listener;
        readerView = new ReaderView(context);
        addView(readerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void openFile(String filePath, String password) {
        readerView.openFile(filePath, password);
        // Nothing is rendered without a licence.
        if (listener != null) {
            listener.onLoadFinish(false);
        }
    }

    public void setPageDisplayMode(BaseDisplay.PageDisplayMode mode) {
        readerView.setPageDisplayMode(mode);
    }
}
