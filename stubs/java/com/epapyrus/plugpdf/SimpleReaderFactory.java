/*
 * Stand-in for PlugPDF's reader factory (com.epapyrus.plugpdf.SimpleReaderFactory), part of a licensed outside
 * library that no package registry serves. Builds a SimpleDocumentReader and makes it the activity's content.
 */
package com.epapyrus.plugpdf;

import android.app.Activity;

public class SimpleReaderFactory {
    public static SimpleDocumentReader createSimpleViewer(Activity activity, SimpleDocumentReaderListener listener) {
        SimpleDocumentReader reader = new SimpleDocumentReader(activity, listener);
        activity.setContentView(reader);
        return reader;
    }
}
