package ru.ixviria.main;

public final class R {
    public static final class attr {
        public static final int SwipeBackLayoutStyle = 0x7f01000d;
        public static final int cardBackgroundColor = 0x7f01000e;
        public static final int cardCornerRadius = 0x7f01000f;
        public static final int column_count = 0x7f010000;
        public static final int column_count_landscape = 0x7f010002;
        public static final int column_count_portrait = 0x7f010001;
        public static final int edge_flag = 0x7f010009;
        public static final int edge_size = 0x7f010008;
        public static final int grid_paddingBottom = 0x7f010007;
        public static final int grid_paddingLeft = 0x7f010004;
        public static final int grid_paddingRight = 0x7f010005;
        public static final int grid_paddingTop = 0x7f010006;
        public static final int item_margin = 0x7f010003;
        public static final int shadow_bottom = 0x7f01000c;
        public static final int shadow_left = 0x7f01000a;
        public static final int shadow_right = 0x7f01000b;
    }
    public static final class bool {
        public static final int is_sw1024 = 0x7f0a0003;
        public static final int is_sw480 = 0x7f0a0002;
        public static final int is_sw600 = 0x7f0a0000;
        public static final int is_sw720 = 0x7f0a0001;
    }
    public static final class color {
        public static final int cardview_dark_background = 0x7f0b0000;
        public static final int cardview_light_background = 0x7f0b0001;
        public static final int cardview_shadow_end_color = 0x7f0b0002;
        public static final int cardview_shadow_start_color = 0x7f0b0003;
    }
    public static final class dimen {
        public static final int cardview_default_radius = 0x7f0c0000;
        public static final int cardview_elevation = 0x7f0c0001;
        public static final int cardview_shadow_size = 0x7f0c0002;
    }
    public static final class drawable {
        public static final int comment_icon = 0x7f02001b;
        public static final int comment_icon_dark = 0x7f02001c;
        public static final int comment_icon_dark_on = 0x7f02001d;
        public static final int comment_icon_on = 0x7f02001e;
        public static final int comments_engine_copy = 0x7f02001f;
        public static final int comments_engine_copy_dark = 0x7f020020;
        public static final int comments_engine_menu = 0x7f020021;
        public static final int comments_engine_menu_dark = 0x7f020022;
        public static final int comments_engine_save = 0x7f020023;
        public static final int comments_engine_save_dark = 0x7f020024;
        public static final int comments_engine_share = 0x7f020025;
        public static final int comments_engine_share_dark = 0x7f020026;
        public static final int fullscr_text_butt = 0x7f02004c;
        public static final int ic_launcher = 0x7f020057;
        public static final int instagram = 0x7f020064;
        public static final int like_icon = 0x7f020069;
        public static final int like_icon_dark = 0x7f02006a;
        public static final int like_icon_dark_on = 0x7f02006b;
        public static final int like_icon_on = 0x7f02006c;
        public static final int navi_back = 0x7f02007f;
        public static final int play = 0x7f020091;
        public static final int share = 0x7f0200c1;
        public static final int shadow_bottom = 0x7f0200ba;
        public static final int shadow_left = 0x7f0200bd;
        public static final int shadow_right = 0x7f0200be;
        public static final int xml_buttonwhite = 0x7f0200ed;
        public static final int xml_whiterect = 0x7f0200fc;
        public static final int youtube = 0x7f0200fd;
    }
    public static final class id {
        public static final int all = 0x7f090003;
        public static final int bottom = 0x7f090002;
        public static final int frame_commen_icons1 = 0x7f0900d0;
        public static final int frame_commen_icons2 = 0x7f0900d4;
        public static final int frame_photo_text = 0x7f090056;
        public static final int frame_photo_text_slider = 0x7f090057;
        public static final int frame_photo_title = 0x7f090052;
        public static final int grid = 0x7f0900c1;
        public static final int icon_photosocial = 0x7f090055;
        public static final int image = 0x7f090093;
        public static final int image_commen_comment = 0x7f0900d2;
        public static final int image_commen_copy = 0x7f0900d6;
        public static final int image_commen_like = 0x7f0900d1;
        public static final int image_commen_menu = 0x7f0900d8;
        public static final int image_commen_save = 0x7f0900d7;
        public static final int image_commen_share = 0x7f0900d5;
        public static final int image_instagram = 0x7f090091;
        public static final int image_instagram_play = 0x7f090092;
        public static final int image_instagram_user = 0x7f09008f;
        public static final int image_photoview = 0x7f0900f1;
        public static final int image_youtube = 0x7f090099;
        public static final int left = 0x7f090000;
        public static final int photo_content = 0x7f090051;
        public static final int progress_photoview = 0x7f0900f2;
        public static final int right = 0x7f090001;
        public static final int scroll_photo = 0x7f090058;
        public static final int swipe = 0x7f0900c0;
        public static final int text = 0x7f090094;
        public static final int text_article_view = 0x7f0900c3;
        public static final int text_image_comment = 0x7f0900cf;
        public static final int text_image_likes = 0x7f0900d3;
        public static final int text_instagram_user = 0x7f090090;
        public static final int text_photo = 0x7f090059;
        public static final int text_photo_source = 0x7f09005a;
        public static final int text_photo_title = 0x7f090054;
        public static final int text_setting_name = 0x7f09010c;
        public static final int text_setting_value = 0x7f09010b;
        public static final int ui_progress_article_view = 0x7f0900c2;
        public static final int video_view = 0x7f090060;
    }
    public static final class layout {
        public static final int activity_photo = 0x7f030003;
        public static final int activity_video = 0x7f030009;
        public static final int item_instagram = 0x7f03001e;
        public static final int item_instagram_copy = 0x7f03001f;
        public static final int item_related = 0x7f030020;
        public static final int item_youtube = 0x7f030022;
        public static final int swipeback_layout = 0x7f03002c;
        public static final int ui_article_view = 0x7f03002d;
        public static final int ui_image_social = 0x7f030035;
        public static final int ui_photo = 0x7f03003f;
        public static final int ui_setting = 0x7f030047;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int CardView = 0x7f080004;
        public static final int CardView_Dark = 0x7f080005;
        public static final int CardView_Light = 0x7f080006;
        public static final int SwipeBackLayout = 0x7f080003;
        public static final int listviewfastscrollstyle = 0x7f080002;
    }
    public static final class styleable {
        public static final int[] CardView = {
            0x7f01000e, 0x7f01000f
        };
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int[] StaggeredGridView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int StaggeredGridView_column_count = 0;
        public static final int StaggeredGridView_column_count_landscape = 2;
        public static final int StaggeredGridView_column_count_portrait = 1;
        public static final int StaggeredGridView_grid_paddingBottom = 7;
        public static final int StaggeredGridView_grid_paddingLeft = 4;
        public static final int StaggeredGridView_grid_paddingRight = 5;
        public static final int StaggeredGridView_grid_paddingTop = 6;
        public static final int StaggeredGridView_item_margin = 3;
        public static final int[] SwipeBackLayout = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        public static final int SwipeBackLayout_edge_flag = 1;
        public static final int SwipeBackLayout_edge_size = 0;
        public static final int SwipeBackLayout_shadow_bottom = 4;
        public static final int SwipeBackLayout_shadow_left = 2;
        public static final int SwipeBackLayout_shadow_right = 3;
    };
}
