/*
 * Stand-in for PlugPDF's exception type (com.epapyrus.plugpdf.core.PlugPDFException) and its licence subtypes,
 * part of a licensed outside library that no package registry serves. The stand-in's PlugPDF.init throws
 * InvalidLicense; the other subtypes are the ones the app catches.
 */
package com.epapyrus.plugpdf.core;

public class PlugPDFException extends Exception {
    PlugPDFException(String message) {
        super(message);
    }

    public static class InvalidLicense extends PlugPDFException {
        InvalidLicense(String message) {
            super(message);
        }
    }

    public static class LicenseWrongProductVersion extends PlugPDFException {
        LicenseWrongProductVersion(String message) {
            super(message);
        }
    }

    public static class LicenseTrialTimeOut extends PlugPDFException {
        LicenseTrialTimeOut(String message) {
            super(message);
        }
    }

    public static class LicenseUnusableOS extends PlugPDFException {
        LicenseUnusableOS(String message) {
            super(message);
        }
    }

    public static class LicenseMismatchAppID extends PlugPDFException {
        LicenseMismatchAppID(String message) {
            super(message);
        }
    }
}
