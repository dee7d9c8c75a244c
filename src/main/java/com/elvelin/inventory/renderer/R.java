package com.elvelin.inventory.renderer;

public final class R {
    private R() {
        // Empty Constructor
    }

    public static final class color {
        private color() {
            // Empty Constructor
        }

        public static final int o7renderer_dialog_negative_button = 2131099873;

        public static final int o7renderer_dialog_negative_button_background = 2131099874;

        public static final int o7renderer_dialog_positive_button = 2131099875;

        public static final int o7renderer_dialog_positive_button_background = 2131099876;

        public static final int o7renderer_spinner_color_grey = 2131099877;

        public static final int o7renderer_spinner_color_red = 2131099878;

    }

    public static final class drawable {
        private drawable() {
            // Empty Constructor
        }

        public static final int button_dialog_positive_ripple = 2131231046;

        public static final int navidad_renderer_button_background = 2131231394;

        public static final int navidad_renderer_close = 2131231395;

        public static final int navidad_renderer_default_ripple = 2131231396;

        public static final int navidad_renderer_forward = 2131231397;

        public static final int navidad_renderer_refresh = 2131231398;

        public static final int navidad_renderer_sound_off = 2131231399;

        public static final int navidad_renderer_sound_on = 2131231400;

        public static final int o7renderer_dialog_spinner_progress_drawable = 2131231415;

    }

    public static final class id {
        private id() {
            // Empty Constructor
        }

        public static final int navidad_close_button = 2131362697;

        public static final int navidad_main_controls_layout = 2131362698;

        public static final int navidad_sound_button = 2131362699;

        public static final int view_layout = 2131362908;

    }

    public static final class layout {
        private layout() {
            // Empty Constructor
        }

        public static final int navidad_main_controls_layout = 2131558734;

        public static final int navidad_view_layout = 2131558735;

    }

    public static final class string {
        private string() {
            // Empty Constructor
        }

        public static final int app_name = 2131886179;

        public static final int o7renderer_dialog_skip_video_body = 2131886465;

        public static final int o7renderer_dialog_skip_video_resume = 2131886466;

        public static final int o7renderer_dialog_skip_video_skip = 2131886467;

        public static final int o7renderer_dialog_skip_video_title = 2131886468;

    }

    public static final class style {
        private style() {
            // Empty Constructor
        }

        public static final int FullScreenRendererTheme = 2131951821;

        public static final int O7RendererCustomDialog = 2131951826;

        public static final int O7RendererTheme_Dialog = 2131951827;

        public static final int O7RendererTheme_Dialog_Negative = 2131951828;

        public static final int O7RendererTheme_Dialog_Positive = 2131951829;

    }

}
