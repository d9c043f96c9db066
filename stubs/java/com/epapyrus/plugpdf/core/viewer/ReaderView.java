/*
 * Stand-in for PlugPDF's document view (com.epapyrus.plugpdf.core.viewer.ReaderView), part of a licensed outside
 * library that no package registry serves. The stand-in SDK never holds a licence (PlugPDF.init refuses every key),
 * so this view renders no pages: it takes the file it is given and says, as its text, that no licence is installed.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class ReaderView extends TextView {
    private static final String TAG = "PlugPDF";

    private BaseDisplay.PageDisplayMode pageDisplayMode = BaseDisplay.PageDisplayMode.CONTINUOS;

    public ReaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Takes the document at filePath. Without a licence no page of it is rendered; the view says so instead.
     */
    public void openFile(String filePath, String password) {
        Log.d(TAG, "openFile " + filePath + ": no licence installed, no pages rendered");
        setText("No PDF viewer licence is installed, so " + new File(filePath).getName() + " cannot be shown.");
    }

    public void setPageDisplayMode(BaseDisplay.PageDisplayMode mode) {
        pageDisplayMode = mode;
    }

    /**
     * Moves to the given page. No page is loaded while unlicensed, so there is none to move to.
     */
    public void goToPage(int page) {
        Log.d(TAG, "goToPage " + page + " (" + pageDisplayMode + "): no pages loaded, no licence installed");
    }
}
