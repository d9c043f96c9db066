/*
 * Stand-in for PlugPDF's SDK entry point (com.epapyrus.plugpdf.core.PlugPDF), a licensed outside library that no
 * package registry serves. The SDK only works with a licence key; this stand-in accepts none, so init always
 * refuses the key and the viewers never render pages.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;
import android.util.Log;

public class PlugPDF {
    private static final String TAG = "PlugPDF";

    /**
     * Checks the licence key for this app. No key is valid, so this always throws InvalidLicense.
     */
    public static void init(Context context, String licenseKey) throws PlugPDFException {
        throw new PlugPDFException.InvalidLicense("The licence key is not valid for " + context.getPackageName());
    }

    /**
     * Installs a default handler that logs an uncaught exception and then passes it to the handler that was
     * installed before.
     */
    public static void enableUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
