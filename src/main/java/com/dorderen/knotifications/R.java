package com.dorderen.knotifications;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 2131886179;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131689474;
        public static final int ic_launcher_round = 2131689475;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_main = 2131558430;
    }

    public static final class style {
        private style() {}
        public static final int Theme_Knotifications = 2131951976;
    }

    public static final class color {
        private color() {}
        public static final int black = 2131099710;
        public static final int purple_200 = 2131099888;
        public static final int purple_500 = 2131099889;
        public static final int purple_700 = 2131099890;
        public static final int teal_200 = 2131099904;
        public static final int teal_700 = 2131099905;
        public static final int white = 2131099910;
    }

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher_background = 2131231200;
        public static final int ic_launcher_foreground = 2131231201;
        public static final int knotif_background = 2131231221;
        public static final int notification_bg_scaled = 2131231408;
    }

    public static final class xml {
        private xml() {}
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082690;
    }
}
