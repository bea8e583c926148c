package com.britenor.xiqu;

public final class R {
  private R() {}

  public static final class color {
    public static int chinese_red = 2131099695;

    public static int ic_launcher_background = 2131099752;

    public static int md_theme_light_background = 2131100349;

    public static int md_theme_light_error = 2131100350;

    public static int md_theme_light_errorContainer = 2131100351;

    public static int md_theme_light_inverseOnSurface = 2131100352;

    public static int md_theme_light_inversePrimary = 2131100353;

    public static int md_theme_light_inverseSurface = 2131100354;

    public static int md_theme_light_onBackground = 2131100355;

    public static int md_theme_light_onError = 2131100356;

    public static int md_theme_light_onErrorContainer = 2131100357;

    public static int md_theme_light_onPrimary = 2131100358;

    public static int md_theme_light_onPrimaryContainer = 2131100359;

    public static int md_theme_light_onSecondary = 2131100360;

    public static int md_theme_light_onSecondaryContainer = 2131100361;

    public static int md_theme_light_onSurface = 2131100362;

    public static int md_theme_light_onSurfaceVariant = 2131100363;

    public static int md_theme_light_onTertiary = 2131100364;

    public static int md_theme_light_onTertiaryContainer = 2131100365;

    public static int md_theme_light_outline = 2131100366;

    public static int md_theme_light_outlineVariant = 2131100367;

    public static int md_theme_light_primary = 2131100368;

    public static int md_theme_light_primaryContainer = 2131100369;

    public static int md_theme_light_scrim = 2131100370;

    public static int md_theme_light_secondary = 2131100371;

    public static int md_theme_light_secondaryContainer = 2131100372;

    public static int md_theme_light_shadow = 2131100373;

    public static int md_theme_light_surface = 2131100374;

    public static int md_theme_light_surfaceTint = 2131100375;

    public static int md_theme_light_surfaceVariant = 2131100376;

    public static int md_theme_light_tertiary = 2131100377;

    public static int md_theme_light_tertiaryContainer = 2131100378;

    public static int splash_bg = 2131100451;

    public static int splash_gold = 2131100452;

    private color() {}
  }

  public static final class drawable {
    public static int app_logo = 2131230839;

    public static int exo_player_control_view_background = 2131230911;

    public static int ic_error_placeholder = 2131230944;

    public static int ic_launcher_foreground = 2131230946;

    public static int ic_loading_placeholder = 2131230947;

    public static int index_img = 2131230956;

    public static int return_icon = 2131231036;

    public static int splash_bottom_decoration = 2131231037;

    public static int splash_circle_bg = 2131231038;

    public static int splash_opera_mask = 2131231039;

    public static int splash_top_decoration = 2131231040;

    public static int toast_background = 2131231042;

    private drawable() {}
  }

  public static final class font {
    public static int splash_font = 2131296257;

    private font() {}
  }

  public static final class id {
    public static int app_name = 2131361874;

    public static int back_button = 2131361882;

    public static int completion_controls = 2131361919;

    public static int completion_exit_button = 2131361920;

    public static int completion_replay_button = 2131361921;

    public static int exo_back = 2131361986;

    public static int loading = 2131362098;

    public static int logo = 2131362099;

    public static int player_view = 2131362214;

    public static int position_text = 2131362217;

    public static int title_text = 2131362332;

    public static int top_bar = 2131362336;

    private id() {}
  }

  public static final class layout {
    public static int activity_splash = 2131558428;

    public static int activity_video_player = 2131558429;

    public static int custom_player_control = 2131558431;

    public static int custom_player_control_view = 2131558432;

    public static int player_view = 2131558524;

    public static int position_toast_layout = 2131558525;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131820572;

    private string() {}
  }

  public static final class style {
    public static int CustomPlayerStyle = 2131886370;

    public static int Theme_XiQu = 2131886746;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    private xml() {}
  }
}
