package com.uncopt.android.filebrowser.plugins.sdk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
        public static final int ic_sdk = 0x7f020001;
    }
    public static final class string {
        public static final int shared_user_label = 0x7f030000;
        public static final int app_name = 0x7f030001;
        public static final int app_description = 0x7f030002;
        public static final int app_label = 0x7f030003;
        public static final int add_plugin_pref = 0x7f030004;
        public static final int add_plugin = 0x7f030005;
        public static final int installed_sdk_plugins = 0x7f030006;
        public static final int already_exist = 0x7f030007;
        public static final int restart = 0x7f030008;
        public static final int restart_to_install_format = 0x7f030009;
        public static final int restart_to_uninstall_format = 0x7f03000a;
        public static final int compatibility_error = 0x7f03000b;
    }
}
