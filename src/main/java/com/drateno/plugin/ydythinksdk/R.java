package com.drateno.plugin.ydythinksdk;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int TACloneCrashConfig = 0x7f030000;

        private array() {
        }
    }

    public static final class id {
        public static final int thinking_analytics_clone_tag_view_fragment_name = 0x7f0a042f;
        public static final int thinking_analytics_clone_tag_view_id = 0x7f0a0430;
        public static final int thinking_analytics_clone_tag_view_ignored = 0x7f0a0431;
        public static final int thinking_analytics_clone_tag_view_onclick_timestamp = 0x7f0a0432;
        public static final int thinking_analytics_clone_tag_view_properties = 0x7f0a0433;
        public static final int thinking_analytics_clone_tag_view_value = 0x7f0a0434;

        private id() {
        }
    }
}
