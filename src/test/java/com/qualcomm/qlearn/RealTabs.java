/*
 * Four empty @Implements classes replace Robolectric's shadows of ActivityGroup, TabActivity,
 * TabHost and TabSpec, so the framework's own code for them runs. LocalActivityManagerShadow
 * replaces four methods of LocalActivityManager. It reads and writes the private fields of each
 * activity record by reflection and keeps one ActivityController per record in a map. moveToState
 * creates a child on its first call and afterwards steps it between created, started and resumed.
 * performDestroy and dispatchDestroy end one child or every child and drop their controllers.
 */
package com.qualcomm.qlearn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test host: the device's part of tab activities. Robolectric's own shadows of TabActivity, ActivityGroup and TabHost put
 * a detached TabHost in place of the one the activity inflates and drop the tab contents; the shadows here, named in
 * robolectric.properties, implement nothing of those, so the framework's TabActivity, TabHost and LocalActivityManager
 * run. Only the step where a device's ActivityThread runs an embedded activity through its states (moveToState and the
 * pause/destroy steps) is played by Robolectric's ActivityController, with the tab activity as the child's parent.
 */
public final class RealTabs {

    /**
     * Holder for the nested shadow classes; never instantiated.
     */
    private RealTabs() {
    }

    /**
     * Extends ShadowActivity so Robolectric's Activity behaviour still applies, while adding
     * nothing for ActivityGroup itself.
     */
    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivity {
    }

    /**
     * Follows the framework hierarchy, where TabActivity extends ActivityGroup.
     */
    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ActivityGroupShadow {
    }

    /**
     * Extends ShadowViewGroup so ordinary ViewGroup shadowing still applies to the real TabHost.
     */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivityManagerShadow {
        private static final String RECORD = "android.app.LocalActivityManager$LocalActivityRecord";
        // LocalActivityManager's record states
        private static final int RESTORED = 0;
        private static final int INITIALIZING = 1;
        private static final int CREATED = 2;
        private static final int STARTED = 3;
        private static final int RESUMED = 4;
        private static final int DESTROYED = 5;

        @RealObject
        private LocalActivityManager real;
        /**
         * Filled when a record leaves INITIALIZING and emptied by performDestroy or
         * dispatchDestroy; records never created have no entry.
         */
        private final Map<Object, ActivityController<? extends Activity>> controllers = new HashMap<>();

        @Implementation
        @SuppressWarnings("unchecked")
        protected void moveToState(@ClassName(RECORD) Object r, int desiredState) throws ClassNotFoundException {
            int state = ReflectionHelpers.getField(r, "curState");
            // A restored record has no activity to move yet and a destroyed one has none left, so
            // both are left unchanged.
            if (state == RESTORED || state == DESTROYED) return;
            if (state == INITIALIZING) {
                Intent intent = ReflectionHelpers.getField(r, "intent");
                Bundle saved = ReflectionHelpers.getField(r, "instanceState");
                // The child activity class comes from the record's intent component, which must
                // name a class on the classpath.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
                // Sets the child's parent to the manager's parent activity, as a device does for
                // embedded activities.
                shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
                controllers.put(r, c);
                // The saved bundle is whatever a previous pause stored; it is null on a first
                // launch.
                c.create(saved).start().postCreate(saved);
                // The framework reads the activity and its window from the record, so both are
                // written back here.
                ReflectionHelpers.setField(r, "activity", c.get());
                ReflectionHelpers.setField(r, "window", c.get().getWindow());
                // The saved state has been handed to create and is cleared so it is not applied
                // again.
                ReflectionHelpers.setField(r, "instanceState", null);
                ReflectionHelpers.setField(r, "curState", STARTED);
                // Example: a first call asking for RESUMED runs create, start and resume, leaving
                // curState at 4; a call asking for STARTED stops at 3.
                if (desiredState == RESUMED) {
                    c.resume().postResume();
                    ReflectionHelpers.setField(r, "curState", RESUMED);
                }
                return;
            }
            // Later moves go one state at a time; each step updates the local state so the next
            // check can continue. CREATED to RESUMED runs restart and then resume, and RESUMED to
            // CREATED runs pause and then stop.
            ActivityController<? extends Activity> c = controllers.get(r);
            if (state == CREATED && desiredState >= STARTED) {
                c.restart();
                state = STARTED;
            }
            if (state == STARTED && desiredState == RESUMED) {
                c.resume().postResume();
                state = RESUMED;
            }
            if (state == RESUMED && desiredState <= STARTED) {
                // Uses the manager's finishing flag, so a child is not asked to save state while
                // the whole manager is finishing.
                performPause(r, ReflectionHelpers.getField(real, "mFinishing"));
                state = STARTED;
            }
            if (state == STARTED && desiredState == CREATED) {
                c.stop();
                state = CREATED;
            }
            // Only the final state is written back to the record.
            ReflectionHelpers.setField(r, "curState", state);
        }

        @Implementation
        protected void performPause(@ClassName(RECORD) Object r, boolean finishing) {
            ActivityController<? extends Activity> c = controllers.get(r);
            // Saves state into the record before pausing, so a later re-creation from INITIALIZING
            // can restore it.
            if (!finishing) {
                Bundle state = new Bundle();
                c.saveInstanceState(state);
                ReflectionHelpers.setField(r, "instanceState", state);
            }
            c.pause();
        }

        @Implementation
        protected Window performDestroy(@ClassName(RECORD) Object r, boolean finish) {
            // The window is captured before the record's fields are cleared so it can still be
            // returned.
            Window window = ReflectionHelpers.getField(r, "window");
            int state = ReflectionHelpers.getField(r, "curState");
            // A resumed child that is not being finished is paused first, which saves its state.
            if (state == RESUMED && !finish) performPause(r, finish);
            ActivityController<? extends Activity> c = controllers.remove(r);
            // The controller is null for records that were never created.
            if (c != null) c.destroy();
            ReflectionHelpers.setField(r, "activity", null);
            ReflectionHelpers.setField(r, "window", null);
            // Saved state is kept unless the child is finishing, so it remains available for a
            // later restore.
            if (finish) ReflectionHelpers.setField(r, "instanceState", null);
            ReflectionHelpers.setField(r, "curState", DESTROYED);
            return window;
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // mActivityArray holds every record; each record's controller is destroyed before both
            // framework collections are emptied.
            List<Object> records = ReflectionHelpers.getField(real, "mActivityArray");
            for (Object r : records) {
                ActivityController<? extends Activity> c = controllers.remove(r);
                if (c != null) c.destroy();
            }
            ((Map<?, ?>) ReflectionHelpers.getField(real, "mActivities")).clear();
            records.clear();
        }
    }
}
