package com.elvelin.inventory.navidad;

public final class R {

    private R() {}

    public static final class array {
        public final static int felis_application_id_filters = 0x7f030002;

        public final static int felis_native_html_array = 0x7f030003;

        private array() {}
    }

    public static final class bool {
        public final static int felis_anrs_enable_async_shared_preferences = 0x7f050006;

        public final static int felis_app_has_parental_gate = 0x7f050007;

        public final static int felis_inventory_align_banners_absolute_center = 0x7f050008;

        public final static int felis_kill_app_on_quit = 0x7f050009;

        public final static int felis_limit_advertising_id_sharing = 0x7f05000a;

        public final static int felis_open_urls_internally = 0x7f05000b;

        public final static int felis_resizable_activity = 0x7f05000c;

        public final static int felis_rich_notifications = 0x7f05000d;

        public final static int felis_skip_legacy_uid_providers = 0x7f05000e;

        public final static int felis_third_party_analytics_logging = 0x7f05000f;

        public final static int is_portrait = 0x7f050010;

        private bool() {}
    }

    public static final class dimen {
        public final static int felis_be_screen_scale_factor = 0x7f070090;

        public final static int felis_app_max_aspect_ratio = 0x7f07008f;

        private dimen() {}
    }

    public static final class id {
        public final static int a11_ad = 0x7f0a000a;

        private id() {}
    }

    public static final class integer {
        public final static int felis_app_orientation = 0x7f0b0007;

        private integer() {}
    }

    public static final class layout {
        public final static int a11_ad_container = 0x7f0d0000;

        private layout() {}
    }

    public static final class string {
        public final static int app_name = 0x7f120063;

        public final static int felis_advertising_id_implementation = 0x7f120118;

        public final static int felis_app_build_flavor = 0x7f120119;

        public final static int felis_app_build_type = 0x7f12011a;

        public final static int felis_app_name_compact = 0x7f12011b;

        public final static int felis_app_publisher_id = 0x7f12011c;

        public final static int felis_app_publisher_name = 0x7f12011d;

        public final static int felis_app_store_build = 0x7f12011e;

        public final static int felis_app_store_group = 0x7f12011f;

        public final static int felis_backend_app_id_override = 0x7f120120;

        public final static int felis_config_rest_id = 0x7f120121;

        public final static int felis_notification_prefix = 0x7f120122;

        public final static int felis_restore_id_prefix = 0x7f120123;

        public final static int felis_restore_id_second_prefix = 0x7f120124;

        public final static int o7feliscore_app_language = 0x7f12017f;

        public final static int o7inventory_implementation_version = 0x7f120180;

        private string() {}
    }

    public static final class style {
        public final static int UidRequestActivityTheme = 0x7f130175;

        private style() {}
    }
}
