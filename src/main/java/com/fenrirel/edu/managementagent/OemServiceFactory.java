/*
 * Chooses the OEM service implementation at runtime. If a vendor enterprise framework class exists
 * and the platform is KitKat or newer, it loads the vendor implementation by reflection. In every
 * other case, including any loading failure, it returns a new MockServiceImpl. Each call builds a
 * fresh instance.
 */
package com.fenrirel.edu.managementagent;

import android.content.Context;

import com.fenrirel.edu.managementagent.mock.MockServiceImpl;

import java.lang.reflect.Constructor;

public class OemServiceFactory {
    public static boolean isSchoolZoneDevice(Context context) {
        // True only when the reflective vendor implementation loaded.
        return !(getOemSevice(context) instanceof MockServiceImpl);
    }

    public static OemServiceInterface getOemSevice(Context context) {
        return isKnoxSupported() ? instanceKnoxService(context) : new MockServiceImpl(context);
    }

    private static OemServiceInterface instanceKnoxService(Context context) {
        OemServiceInterface osi;
        if(!EduUtils.isKitKatAbove()) {
            osi = new MockServiceImpl(context);
        } else {
            try {
                // Because the class is loaded by name, there is no compile-time reference to it. A
                // missing class, a missing Context constructor or a constructor exception all fall
                // back to MockServiceImpl.
                Class<?> knoxClazz = Class.forName("com.fenrirel.edu.managementagent.knox.KnoxServiceImpl");
                Constructor<?> ctor = knoxClazz.getConstructor(Context.class);
                Object object = ctor.newInstance(context);
                osi = (OemServiceInterface)object;
            } catch (Exception e) {
                osi = new MockServiceImpl(context);
            }
        }
        return osi;
    }

    private static boolean isKnoxSupported() {
        boolean result = false;
        try {
            // Only tests whether the class can be loaded; nothing is instantiated.
            Class.forName("android.app.enterprise.EnterpriseDeviceManager");
            result = true;
        } catch (ClassNotFoundException e) {}
        return result;
    }
 }
