package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha;
        public static int font;
        public static int fontProviderAuthority;
        public static int fontProviderCerts;
        public static int fontProviderFetchStrategy;
        public static int fontProviderFetchTimeout;
        public static int fontProviderPackage;
        public static int fontProviderQuery;
        public static int fontStyle;
        public static int fontVariationSettings;
        public static int fontWeight;
        public static int ttcIndex;

        private attr() {
        }

        static {
            alpha = 2130968617;
            font = 2130968708;
            fontProviderAuthority = 2130968710;
            fontProviderCerts = 2130968711;
            fontProviderFetchStrategy = 2130968713;
            fontProviderFetchTimeout = 2130968714;
            fontProviderPackage = 2130968715;
            fontProviderQuery = 2130968716;
            fontStyle = 2130968718;
            fontVariationSettings = 2130968719;
            fontWeight = 2130968720;
            ttcIndex = 2130968859;
        }
    }

    public static final class color {
        public static int notification_action_color_filter;
        public static int notification_icon_bg_color;
        public static int ripple_material_light;
        public static int secondary_text_default_material_light;

        private color() {
        }

        static {
            notification_action_color_filter = 2131099730;
            notification_icon_bg_color = 2131099731;
            ripple_material_light = 2131099741;
            secondary_text_default_material_light = 2131099743;
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material;
        public static int compat_button_inset_vertical_material;
        public static int compat_button_padding_horizontal_material;
        public static int compat_button_padding_vertical_material;
        public static int compat_control_corner_material;
        public static int compat_notification_large_icon_max_height;
        public static int compat_notification_large_icon_max_width;
        public static int notification_action_icon_size;
        public static int notification_action_text_size;
        public static int notification_big_circle_margin;
        public static int notification_content_margin_start;
        public static int notification_large_icon_height;
        public static int notification_large_icon_width;
        public static int notification_main_column_padding_top;
        public static int notification_media_narrow_margin;
        public static int notification_right_icon_size;
        public static int notification_right_side_padding_top;
        public static int notification_small_icon_background_padding;
        public static int notification_small_icon_size_as_large;
        public static int notification_subtext_size;
        public static int notification_top_pad;
        public static int notification_top_pad_large_text;

        private dimen() {
        }

        static {
            compat_button_inset_horizontal_material = 2131165267;
            compat_button_inset_vertical_material = 2131165268;
            compat_button_padding_horizontal_material = 2131165269;
            compat_button_padding_vertical_material = 2131165270;
            compat_control_corner_material = 2131165271;
            compat_notification_large_icon_max_height = 2131165272;
            compat_notification_large_icon_max_width = 2131165273;
            notification_action_icon_size = 2131165283;
            notification_action_text_size = 2131165284;
            notification_big_circle_margin = 2131165285;
            notification_content_margin_start = 2131165286;
            notification_large_icon_height = 2131165287;
            notification_large_icon_width = 2131165288;
            notification_main_column_padding_top = 2131165289;
            notification_media_narrow_margin = 2131165290;
            notification_right_icon_size = 2131165291;
            notification_right_side_padding_top = 2131165292;
            notification_small_icon_background_padding = 2131165293;
            notification_small_icon_size_as_large = 2131165294;
            notification_subtext_size = 2131165295;
            notification_top_pad = 2131165296;
            notification_top_pad_large_text = 2131165297;
        }
    }

    public static final class drawable {
        public static int notification_action_background;
        public static int notification_bg;
        public static int notification_bg_low;
        public static int notification_bg_low_normal;
        public static int notification_bg_low_pressed;
        public static int notification_bg_normal;
        public static int notification_bg_normal_pressed;
        public static int notification_icon_background;
        public static int notification_template_icon_bg;
        public static int notification_template_icon_low_bg;
        public static int notification_tile_bg;
        public static int notify_panel_notification_icon_bg;

        private drawable() {
        }

        static {
            notification_action_background = 2131230961;
            notification_bg = 2131230962;
            notification_bg_low = 2131230963;
            notification_bg_low_normal = 2131230964;
            notification_bg_low_pressed = 2131230965;
            notification_bg_normal = 2131230966;
            notification_bg_normal_pressed = 2131230967;
            notification_icon_background = 2131230968;
            notification_template_icon_bg = 2131230970;
            notification_template_icon_low_bg = 2131230971;
            notification_tile_bg = 2131230972;
            notify_panel_notification_icon_bg = 2131230973;
        }
    }

    public static final class id {
        public static int action_container;
        public static int action_divider;
        public static int action_image;
        public static int action_text;
        public static int actions;
        public static int async;
        public static int blocking;
        public static int chronometer;
        public static int forever;
        public static int icon;
        public static int icon_group;
        public static int info;
        public static int italic;
        public static int line1;
        public static int line3;
        public static int normal;
        public static int notification_background;
        public static int notification_main_column;
        public static int notification_main_column_container;
        public static int right_icon;
        public static int right_side;
        public static int tag_transition_group;
        public static int tag_unhandled_key_event_manager;
        public static int tag_unhandled_key_listeners;
        public static int text;
        public static int text2;
        public static int time;
        public static int title;

        private id() {
        }

        static {
            action_container = 2131296302;
            action_divider = 2131296304;
            action_image = 2131296305;
            action_text = 2131296311;
            actions = 2131296312;
            async = 2131296320;
            blocking = 2131296323;
            chronometer = 2131296334;
            forever = 2131296352;
            icon = 2131296360;
            icon_group = 2131296361;
            info = 2131296365;
            italic = 2131296368;
            line1 = 2131296370;
            line3 = 2131296371;
            normal = 2131296379;
            notification_background = 2131296380;
            notification_main_column = 2131296381;
            notification_main_column_container = 2131296382;
            right_icon = 2131296391;
            right_side = 2131296392;
            tag_transition_group = 2131296433;
            tag_unhandled_key_event_manager = 2131296434;
            tag_unhandled_key_listeners = 2131296435;
            text = 2131296437;
            text2 = 2131296438;
            time = 2131296441;
            title = 2131296442;
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum;

        private integer() {
        }

        static {
            status_bar_notification_info_maxnum = 2131361798;
        }
    }

    public static final class layout {
        public static int notification_action;
        public static int notification_action_tombstone;
        public static int notification_template_custom_big;
        public static int notification_template_icon_group;
        public static int notification_template_part_chronometer;
        public static int notification_template_part_time;

        private layout() {
        }

        static {
            notification_action = 2131492897;
            notification_action_tombstone = 2131492898;
            notification_template_custom_big = 2131492899;
            notification_template_icon_group = 2131492900;
            notification_template_part_chronometer = 2131492901;
            notification_template_part_time = 2131492902;
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow;

        private string() {
        }

        static {
            status_bar_notification_info_overflow = 2131755908;
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification;
        public static int TextAppearance_Compat_Notification_Info;
        public static int TextAppearance_Compat_Notification_Line2;
        public static int TextAppearance_Compat_Notification_Time;
        public static int TextAppearance_Compat_Notification_Title;
        public static int Widget_Compat_NotificationActionContainer;
        public static int Widget_Compat_NotificationActionText;

        private style() {
        }

        static {
            TextAppearance_Compat_Notification = 2131820785;
            TextAppearance_Compat_Notification_Info = 2131820786;
            TextAppearance_Compat_Notification_Line2 = 2131820787;
            TextAppearance_Compat_Notification_Time = 2131820788;
            TextAppearance_Compat_Notification_Title = 2131820789;
            Widget_Compat_NotificationActionContainer = 2131820900;
            Widget_Compat_NotificationActionText = 2131820901;
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha;
        public static int[] ColorStateListItem;
        public static int ColorStateListItem_android_alpha;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar;
        public static int ColorStateListItem_lStar;
        public static int[] FontFamily;
        public static int FontFamilyFont_android_font;
        public static int[] FontFamilyFont;
        public static int FontFamilyFont_android_fontStyle;
        public static int FontFamilyFont_android_fontVariationSettings;
        public static int FontFamilyFont_android_fontWeight;
        public static int FontFamilyFont_android_ttcIndex;
        public static int FontFamilyFont_font;
        public static int FontFamilyFont_fontStyle;
        public static int FontFamilyFont_fontVariationSettings;
        public static int FontFamilyFont_fontWeight;
        public static int FontFamilyFont_ttcIndex;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts;
        public static int FontFamily_fontProviderFallbackQuery;
        public static int FontFamily_fontProviderFetchStrategy;
        public static int FontFamily_fontProviderFetchTimeout;
        public static int FontFamily_fontProviderPackage;
        public static int FontFamily_fontProviderQuery;
        public static int FontFamily_fontProviderSystemFontFamily;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset;
        public static int[] GradientColor;
        public static int[] GradientColorItem;
        public static int GradientColor_android_centerColor;
        public static int GradientColor_android_centerX;
        public static int GradientColor_android_centerY;
        public static int GradientColor_android_endColor;
        public static int GradientColor_android_endX;
        public static int GradientColor_android_endY;
        public static int GradientColor_android_gradientRadius;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX;
        public static int GradientColor_android_startY;
        public static int GradientColor_android_tileMode;
        public static int GradientColor_android_type;

        private styleable() {
        }

        static {
            ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968617, 2130968738};
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_android_color = 0;
            ColorStateListItem_android_lStar = 2;
            ColorStateListItem_alpha = 3;
            ColorStateListItem_lStar = 4;
            FontFamily = new int[]{2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715,
                    2130968716, 2130968717};
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFallbackQuery = 2;
            FontFamily_fontProviderFetchStrategy = 3;
            FontFamily_fontProviderFetchTimeout = 4;
            FontFamily_fontProviderPackage = 5;
            FontFamily_fontProviderQuery = 6;
            FontFamily_fontProviderSystemFontFamily = 7;
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968708, 2130968718,
                    2130968719, 2130968720, 2130968859};
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                    16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
            GradientColor_android_startColor = 0;
            GradientColor_android_endColor = 1;
            GradientColor_android_type = 2;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_tileMode = 6;
            GradientColor_android_centerColor = 7;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
        }
    }
}
