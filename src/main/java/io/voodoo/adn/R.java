package io.voodoo.adn;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int adn__button_progress = 2131099675;

    public static final int adn__cta_bgd = 2131099676;

    public static final int adn__fullscreen_ad_bgd = 2131099677;

    public static final int adn__player_button_bgd = 2131099678;

    public static final int adn__player_button_tint = 2131099679;

    public static final int adn__player_progress_bar = 2131099680;
  }

  public static final class dimen {
    private dimen() {}

    public static final int adn__button_left_right_margin = 2131165265;

    public static final int adn__button_size = 2131165266;

    public static final int adn__button_top_bottom_margin = 2131165267;

    public static final int adn__countdown_padding = 2131165268;

    public static final int adn__countdown_size = 2131165269;

    public static final int adn__text_button_height = 2131165270;

    public static final int adn_player_button_margin = 2131165271;
  }

  public static final class drawable {
    private drawable() {}

    public static final int adn__circular_progressbar = 2131230813;

    public static final int adn__ic_close = 2131230814;

    public static final int adn__ic_info = 2131230815;

    public static final int adn__ic_skip = 2131230816;

    public static final int adn__ic_volume_off = 2131230817;

    public static final int adn__ic_volume_up = 2131230818;

    public static final int adn__icon_button_bgd = 2131230819;

    public static final int adn__progress_bar = 2131230820;

    public static final int adn__text_button_bgd = 2131230821;
  }

  public static final class id {
    private id() {}

    public static final int adn__companionCloseButton = 2131361874;

    public static final int adn__companionContentLayout = 2131361875;

    public static final int adn__companionPrivacyButton = 2131361876;

    public static final int adn__companionRenderer = 2131361877;

    public static final int adn__compositeAdCloseButton = 2131361878;

    public static final int adn__compositeAdContentLayout = 2131361879;

    public static final int adn__compositeAdLayout = 2131361880;

    public static final int adn__compositeAdPrivacyButton = 2131361881;

    public static final int adn__compositeAdRender = 2131361882;

    public static final int adn__countdownButtonIcon = 2131361883;

    public static final int adn__countdownButtonProgress = 2131361884;

    public static final int adn__countdownButtonText = 2131361885;

    public static final int adn__countdownClickZone = 2131361886;

    public static final int adn__ctaButton = 2131361887;

    public static final int adn__genericButtonClickZone = 2131361888;

    public static final int adn__genericButtonIcon = 2131361889;

    public static final int adn__linearClickThroughView = 2131361890;

    public static final int adn__linearMuteButton = 2131361891;

    public static final int adn__linearPrivacyButton = 2131361892;

    public static final int adn__linearProgressBar = 2131361893;

    public static final int adn__linearRenderer = 2131361894;

    public static final int adn__linearSkipButton = 2131361895;

    public static final int adn__linearVideoView = 2131361896;

    public static final int adn__vastLayout = 2131361897;
  }

  public static final class layout {
    private layout() {}

    public static final int adn__activity_compositead = 2131558430;

    public static final int adn__activity_vast = 2131558431;

    public static final int adn__view_companion_renderer = 2131558432;

    public static final int adn__view_composite_ad_renderer = 2131558433;

    public static final int adn__view_countdown_button = 2131558434;

    public static final int adn__view_icon_button = 2131558435;

    public static final int adn__view_linear_renderer = 2131558436;
  }

  public static final class string {
    private string() {}

    public static final int adn__learn_more = 2131886114;
  }

  public static final class style {
    private style() {}

    public static final int AdnFullscreenAdActivity = 2131951616;
  }
}
