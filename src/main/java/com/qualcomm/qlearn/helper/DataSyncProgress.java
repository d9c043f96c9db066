package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.content.Intent;

/**
 * Tracks how far EPDataSync has got through the program's sections, and through the modules of
 * the section being loaded, and broadcasts it as LOAD_PROGRAM_PROGRESS with an int "progress"
 * extra from 0 to 100 (EPLoginProgressActivity shows it). nextSection and nextModule are called
 * as a section or module starts; a started module counts as done, so the last one ends at 100.
 */
public class DataSyncProgress {
    private static final String TAG = DataSyncProgress.class.getSimpleName();

    public static final String LOAD_PROGRAM_PROGRESS = "LOAD_PROGRAM_PROGRESS";
    public static final String EXTRA_PROGRESS = "progress";

    private final Context context;

    private int numSections;
    private int currentSection;
    private int numModules;
    private int currentModule;

    public DataSyncProgress(Context context) {
        this.context = context;
    }

    /**
     * Starts a new load at 0.
     */
    public void reset() {
        numSections = 0;
        currentSection = 0;
        numModules = 0;
        currentModule = 0;
        broadcast();
    }

    public void setNumSections(int numSections) {
        this.numSections = numSections;
        this.currentSection = 0;
        this.numModules = 0;
        this.currentModule = 0;
        broadcast();
    }

    /**
     * The previous section is done; the next one has no modules counted yet.
     */
    public void nextSection() {
        currentSection++;
        numModules = 0;
        currentModule = 0;
        broadcast();
    }

    public void setNumModules(int numModules) {
        this.numModules = numModules;
        this.currentModule = 0;
        broadcast();
    }

    public void nextModule() {
        currentModule++;
        broadcast();
    }

    /**
     * Finished sections plus the started share of the current section's modules, as a
     * percentage of all sections.
     */
    private int getProgress() {
        if (numSections <= 0 || currentSection <= 0) {
            return 0;
        }
        double done = currentSection - 1;
        if (numModules > 0 && currentModule > 0) {
            done += (double) Math.min(currentModule, numModules) / numModules;
        }
        int percent = (int) (done * 100 / numSections);
        return Math.max(0, Math.min(100, percent));
    }

    private void broadcast() {
        int percent = getProgress();
        EPLog.v(TAG, "program load progress " + percent + "%");
        Intent intent = new Intent(LOAD_PROGRAM_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, percent);
        context.sendBroadcast(intent);
    }
}
