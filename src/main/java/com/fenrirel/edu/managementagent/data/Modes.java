/*
 * Gson-mapped mode settings: a default mode holding restrictions for camera, USB, Bluetooth and
 * Wi-Fi. Each level is a plain holder with getters and setters, and toString serializes the whole
 * tree back to JSON.
 */
package com.fenrirel.edu.managementagent.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Modes {

    /**
     * Mapped from the JSON key default, since default is a Java keyword and cannot name the field.
     */
    @SerializedName("default")
    Mode defaultMode;

    public Mode getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(Mode defaultMode) {
        this.defaultMode = defaultMode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }

    public class Mode {

        @SerializedName("restrictions")
        private Restrictions restrictions;

        public Restrictions getRestrictions() {
            return restrictions;
        }

        public void setRestrictions(Restrictions restrictions) {
            this.restrictions = restrictions;
        }

        /**
         * Any of the four policies stays null when its key is missing from the JSON.
         */
        public class Restrictions {
            @SerializedName("camera")
            private DevicePolicy camera;
            @SerializedName("usb")
            private DevicePolicy usb;
            @SerializedName("bluetooth")
            private DevicePolicy bluetooth;
            /**
             * The wifi key uses its own policy type, unlike the three plain device policies.
             */
            @SerializedName("wifi")
            private WifiDevicePolicy wifiPolicy;

            public DevicePolicy getCamera() {
                return camera;
            }

            public void setCamera(DevicePolicy camera) {
                this.camera = camera;
            }

            public DevicePolicy getUsb() {
                return usb;
            }

            public void setUsb(DevicePolicy usb) {
                this.usb = usb;
            }

            public DevicePolicy getBluetooth() {
                return bluetooth;
            }

            public void setBluetooth(DevicePolicy bluetooth) {
                this.bluetooth = bluetooth;
            }

            public WifiDevicePolicy getWifiPolicy() {
                return wifiPolicy;
            }

            public void setWifiPolicy(WifiDevicePolicy wifiPolicy) {
                this.wifiPolicy = wifiPolicy;
            }
        }

    }

}
