package org.velreren.context.lib;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130837629;
        public static final int font = 2130837667;
        public static final int fontProviderAuthority = 2130837669;
        public static final int fontProviderCerts = 2130837670;
        public static final int fontProviderFetchStrategy = 2130837671;
        public static final int fontProviderFetchTimeout = 2130837672;
        public static final int fontProviderPackage = 2130837673;
        public static final int fontProviderQuery = 2130837674;
        public static final int fontStyle = 2130837675;
        public static final int fontWeight = 2130837676;
        public static final int keylines = 2130837709;
        public static final int layout_anchor = 2130837712;
        public static final int layout_anchorGravity = 2130837713;
        public static final int layout_behavior = 2130837714;
        public static final int layout_dodgeInsetEdges = 2130837715;
        public static final int layout_insetEdge = 2130837716;
        public static final int layout_keyline = 2130837717;
        public static final int statusBarBackground = 2130837858;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968659;
        public static final int notification_icon_bg_color = 2130968660;
        public static final int notification_material_background_media_default_color = 2130968661;
        public static final int primary_text_default_material_dark = 2130968688;
        public static final int ripple_material_light = 2130968694;
        public static final int secondary_text_default_material_dark = 2130968695;
        public static final int secondary_text_default_material_light = 2130968696;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034192;
        public static final int compat_button_inset_vertical_material = 2131034193;
        public static final int compat_button_padding_horizontal_material = 2131034194;
        public static final int compat_button_padding_vertical_material = 2131034195;
        public static final int compat_control_corner_material = 2131034196;
        public static final int notification_action_icon_size = 2131034213;
        public static final int notification_action_text_size = 2131034214;
        public static final int notification_big_circle_margin = 2131034215;
        public static final int notification_content_margin_start = 2131034216;
        public static final int notification_large_icon_height = 2131034217;
        public static final int notification_large_icon_width = 2131034218;
        public static final int notification_main_column_padding_top = 2131034219;
        public static final int notification_media_narrow_margin = 2131034220;
        public static final int notification_right_icon_size = 2131034221;
        public static final int notification_right_side_padding_top = 2131034222;
        public static final int notification_small_icon_background_padding = 2131034223;
        public static final int notification_small_icon_size_as_large = 2131034224;
        public static final int notification_subtext_size = 2131034225;
        public static final int notification_top_pad = 2131034226;
        public static final int notification_top_pad_large_text = 2131034227;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int back_popupwindow_back = 2131099738;
        public static final int back_popupwindow_bg = 2131099739;
        public static final int back_popupwindow_close = 2131099740;
        public static final int back_popupwindow_guide_bg = 2131099741;
        public static final int back_popupwindow_slideback = 2131099742;
        public static final int notification_action_background = 2131099852;
        public static final int notification_bg = 2131099853;
        public static final int notification_bg_low = 2131099854;
        public static final int notification_bg_low_normal = 2131099855;
        public static final int notification_bg_low_pressed = 2131099856;
        public static final int notification_bg_normal = 2131099857;
        public static final int notification_bg_normal_pressed = 2131099858;
        public static final int notification_icon_background = 2131099859;
        public static final int notification_template_icon_bg = 2131099860;
        public static final int notification_template_icon_low_bg = 2131099861;
        public static final int notification_tile_bg = 2131099862;
        public static final int notify_panel_notification_icon_bg = 2131099863;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165194;
        public static final int action_container = 2131165202;
        public static final int action_divider = 2131165204;
        public static final int action_image = 2131165205;
        public static final int action_text = 2131165212;
        public static final int actions = 2131165214;
        public static final int async = 2131165231;
        public static final int blocking = 2131165234;
        public static final int bottom = 2131165238;
        public static final int cancel_action = 2131165247;
        public static final int chronometer = 2131165256;
        public static final int end = 2131165287;
        public static final int end_padder = 2131165288;
        public static final int forever = 2131165301;
        public static final int icon = 2131165311;
        public static final int icon_group = 2131165312;
        public static final int info = 2131165321;
        public static final int italic = 2131165322;
        public static final int left = 2131165335;
        public static final int line1 = 2131165337;
        public static final int line3 = 2131165338;
        public static final int media_actions = 2131165349;
        public static final int none = 2131165362;
        public static final int normal = 2131165363;
        public static final int notification_background = 2131165364;
        public static final int notification_main_column = 2131165365;
        public static final int notification_main_column_container = 2131165366;
        public static final int popup_back = 2131165389;
        public static final int popup_back_arrow = 2131165390;
        public static final int popup_close = 2131165391;
        public static final int popup_container = 2131165392;
        public static final int popup_content = 2131165393;
        public static final int popup_guide = 2131165394;
        public static final int popup_left_back = 2131165395;
        public static final int popup_left_back_text = 2131165396;
        public static final int popup_logo = 2131165397;
        public static final int right = 2131165411;
        public static final int right_icon = 2131165412;
        public static final int right_side = 2131165413;
        public static final int start = 2131165457;
        public static final int status_bar_latest_event_content = 2131165458;
        public static final int tag_transition_group = 2131165470;
        public static final int text = 2131165471;
        public static final int text2 = 2131165472;
        public static final int time = 2131165478;
        public static final int title = 2131165483;
        public static final int top = 2131165486;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230724;

        private integer() {
        }
    }

    public static final class layout {
        public static final int back_popupwindow_content = 2131296285;
        public static final int notification_action = 2131296316;
        public static final int notification_action_tombstone = 2131296317;
        public static final int notification_media_action = 2131296318;
        public static final int notification_media_cancel_action = 2131296319;
        public static final int notification_template_big_media = 2131296320;
        public static final int notification_template_big_media_custom = 2131296321;
        public static final int notification_template_big_media_narrow = 2131296322;
        public static final int notification_template_big_media_narrow_custom = 2131296323;
        public static final int notification_template_custom_big = 2131296324;
        public static final int notification_template_icon_group = 2131296325;
        public static final int notification_template_lines_media = 2131296326;
        public static final int notification_template_media = 2131296327;
        public static final int notification_template_media_custom = 2131296328;
        public static final int notification_template_part_chronometer = 2131296329;
        public static final int notification_template_part_time = 2131296330;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427363;
        public static final int backpop_layer_slideclose_tips = 2131427396;
        public static final int status_bar_notification_info_overflow = 2131427507;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493115;
        public static final int TextAppearance_Compat_Notification_Info = 2131493116;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493117;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493118;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493119;
        public static final int TextAppearance_Compat_Notification_Media = 2131493120;
        public static final int TextAppearance_Compat_Notification_Time = 2131493121;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493122;
        public static final int TextAppearance_Compat_Notification_Title = 2131493123;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493124;
        public static final int Widget_Compat_NotificationActionContainer = 2131493236;
        public static final int Widget_Compat_NotificationActionText = 2131493237;
        public static final int Widget_Support_CoordinatorLayout = 2131493238;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130837709, 2130837858};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130837712, 2130837713, 2130837714, 2130837715, 2130837716, 2130837717};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {2130837669, 2130837670, 2130837671, 2130837672, 2130837673, 2130837674};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837667, 2130837675, 2130837676};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int filepaths = 2131623937;

        private xml() {
        }
    }

    private R() {
    }
}
