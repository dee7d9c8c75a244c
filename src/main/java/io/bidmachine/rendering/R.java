package io.bidmachine.rendering;

public final class R {
  private R() {}

  public static final class anim {
    public static final int bm_bottom_sheet_slide_in = 2130771982;

    public static final int bm_bottom_sheet_slide_out = 2130771983;

    private anim() {}
  }

  public static final class color {
    public static final int bm_privacy_button_bg_color = 2131099711;

    public static final int bm_privacy_button_icon_color = 2131099712;

    public static final int bm_privacy_button_ripple_color = 2131099713;

    public static final int bm_privacy_button_text_color = 2131099714;

    public static final int bm_privacy_footer_text_color = 2131099715;

    public static final int bm_privacy_footer_title_color = 2131099716;

    public static final int bm_privacy_icon_ripple_color = 2131099717;

    public static final int bm_privacy_sheet_bg_color = 2131099718;

    public static final int bm_privacy_subtitle_color = 2131099719;

    public static final int bm_privacy_title_color = 2131099720;

    private color() {}
  }

  public static final class dimen {
    public static final int bm_bottom_sheet_round_radius = 2131165276;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bm_bg_privacy_button = 2131231031;

    public static final int bm_bg_privacy_divider = 2131231032;

    public static final int bm_bg_privacy_divider_small = 2131231033;

    public static final int bm_bg_privacy_sheet = 2131231034;

    public static final int bm_bg_ripple_circle = 2131231035;

    public static final int bm_ic_close = 2131231036;

    private drawable() {}
  }

  public static final class id {
    public static final int bmPrivacySheetActionButtonsContainer = 2131361988;

    public static final int bmPrivacySheetClose = 2131361989;

    public static final int bmPrivacySheetFooterContainer = 2131361990;

    public static final int bmPrivacySheetFooterText = 2131361991;

    public static final int bmPrivacySheetFooterTitle = 2131361992;

    public static final int bmPrivacySheetSubtitle = 2131361993;

    public static final int bmPrivacySheetTitle = 2131361994;

    private id() {}
  }

  public static final class integer {
    public static final int bm_bottom_sheet_slide_duration = 2131427330;

    private integer() {}
  }

  public static final class layout {
    public static final int bm_privacy_sheet = 2131558628;

    private layout() {}
  }

  public static final class style {
    public static final int Bm_Animation_BottomSheetDialog = 2131951786;

    public static final int Bm_BottomSheetDialog = 2131951787;

    private style() {}
  }
}
