package com.fenrirel.edu.managementagent;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200b6;
    }
    public static final class string {
        public static final int app_name=0x7f0a000d;
        public static final int enterprise_device_admin=0x7f0a004b;
        public static final int enterprise_device_admin_description=0x7f0a004c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0001;
        public static final int AppTheme=0x7f0b0002;
    }
    public static final class xml {
        public static final int enterprise_device_admin=0x7f050000;
    }
}
