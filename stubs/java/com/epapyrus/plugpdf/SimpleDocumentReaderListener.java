/*
 * Stand-in for PlugPDF's simple-reader listener (com.epapyrus.plugpdf.SimpleDocumentReaderListener), part of a
 * licensed outside library that no package registry serves. The type of the listener SimpleReaderFactory takes.
 */
package com.epapyrus.plugpdf;

public interface SimpleDocumentReaderListener {
    /** Called when the reader has finished loading a file; loaded is false when no page could be rendered. */
    void onLoadFinish(boolean loaded);
}
