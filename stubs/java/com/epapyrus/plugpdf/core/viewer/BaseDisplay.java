/*
 * Stand-in for PlugPDF's page display base (com.epapyrus.plugpdf.core.viewer.BaseDisplay), part of a licensed
 * outside library that no package registry serves. Only the display-mode type the app passes to the viewers.
 */
package com.epapyrus.plugpdf.core.viewer;

public final class BaseDisplay {
    private BaseDisplay() {
    }

    /** How pages are laid out; CONTINUOS shows them one after another in a single scrolling column. */
    public enum PageDisplayMode {
        CONTINUOS
    }
}
