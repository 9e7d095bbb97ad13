package com.bralebex.iptv;

public final class R {
    private R() {}

    public static final class anim {
        public static int fade_in = 2130771992;

        public static int fade_in_1 = 2130771993;

        public static int slide_down_in = 2130771996;

        public static int slide_down_out = 2130771997;

        public static int slide_left_in = 2130771998;

        public static int slide_right_out = 2130771999;

        public static int slide_up_in = 2130772000;

        public static int slide_up_out = 2130772001;

        private anim() {}
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130969099;

        public static int metaButtonBarStyle = 2130969100;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131099681;

        public static int black_overlay = 2131099682;

        public static int black_tranceparent = 2131099683;

        public static int black_tranceparent_light = 2131099684;

        public static int black_transparent = 2131099685;

        public static int colorAccent = 2131099696;

        public static int colorPrimary = 2131099697;

        public static int colorPrimaryDark = 2131099698;

        public static int dark_red = 2131099710;

        public static int green = 2131099727;

        public static int ivory = 2131099732;

        public static int lb_grey = 2131099754;

        public static int lightwhite = 2131099785;

        public static int orange = 2131099801;

        public static int selected_background = 2131099816;

        public static int transparent = 2131099825;

        public static int white = 2131099828;

        private color() {}
    }

    public static final class dimen {
        public static int _127sdp = 2131165213;

        public static int _16ssp = 2131165261;

        public static int _18ssp = 2131165284;

        public static int _20ssp = 2131165308;

        public static int _21ssp = 2131165320;

        public static int _22ssp = 2131165332;

        public static int _28ssp = 2131165399;

        public static int _47sdp = 2131165610;

        public static int _62sdp = 2131165748;

        public static int activity_horizontal_margin = 2131165928;

        public static int activity_vertical_margin = 2131165929;

        public static int channel_grid_view_height = 2131165930;

        public static int channel_grid_view_name_text_padding = 2131165931;

        public static int channel_grid_view_name_text_size = 2131165932;

        public static int channel_grid_view_width = 2131165933;

        public static int channel_info_bar_horizontal_margin = 2131165934;

        public static int channel_info_bar_index_text_size = 2131165935;

        public static int channel_info_bar_index_text_start_margin = 2131165936;

        public static int channel_info_bar_name_start_margin = 2131165937;

        public static int channel_info_bar_name_text_size = 2131165938;

        public static int channel_info_bar_thumb_start_margin = 2131165939;

        public static int channel_info_bar_time_end_margin = 2131165940;

        public static int channel_info_bar_time_text_size = 2131165941;

        public static int fav_channel_grid_view_height = 2131165989;

        public static int fav_channel_grid_view_width = 2131165990;

        public static int item_channel_grid_focus_padding = 2131165998;

        public static int item_channel_grid_hover_height = 2131165999;

        public static int item_channel_grid_hover_width = 2131166000;

        public static int item_channel_grid_view_height = 2131166001;

        public static int item_channel_grid_view_height_1 = 2131166002;

        public static int item_channel_grid_view_padding = 2131166003;

        public static int item_channel_grid_view_width = 2131166004;

        public static int item_channel_grid_view_width_1 = 2131166005;

        public static int popup_window_height = 2131166267;

        public static int popup_window_padding = 2131166268;

        public static int popup_window_padding_1 = 2131166269;

        public static int popup_window_width = 2131166270;

        public static int text_size_normal = 2131166271;

        public static int view_channel_info_bar_height = 2131166280;

        public static int view_channel_info_bar_thumb_height = 2131166281;

        public static int view_channel_info_bar_thumb_width = 2131166282;

        public static int view_channel_info_bar_width = 2131166283;

        public static int view_channel_selector_inner_margin = 2131166284;

        public static int view_channel_selector_margin = 2131166285;

        public static int view_channel_selector_padding = 2131166286;

        public static int view_channel_selector_text_size = 2131166287;

        public static int view_channel_selector_text_size_normal = 2131166288;

        public static int view_channel_selector_thumb_height = 2131166289;

        public static int view_channel_selector_thumb_width = 2131166290;

        private dimen() {}
    }

    public static final class drawable {
        public static int add_favourite_icon = 2131230806;

        public static int add_favourite_orange_focus = 2131230807;

        public static int allchannel_icon = 2131230808;

        public static int arabictv_icon = 2131230809;

        public static int channel_grid_navigate = 2131230818;

        public static int channel_info_bar_first = 2131230819;

        public static int channel_info_bar_second = 2131230820;

        public static int custom_progress_circle = 2131230840;

        public static int custom_progressbar_horizontal = 2131230841;

        public static int def_channel_thumb = 2131230842;

        public static int edittext_border = 2131230843;

        public static int expiry_dialog_bg = 2131230923;

        public static int fav_selector = 2131230924;

        public static int green_correct = 2131230927;

        public static int item_channel_grid_view_bg = 2131230936;

        public static int light_bg_transparent = 2131230987;

        public static int live_dot = 2131230988;

        public static int no_image_found = 2131230989;

        public static int no_padding_background = 2131230990;

        public static int orange_button_focus = 2131231004;

        public static int package_not_selected = 2131231005;

        public static int package_selected = 2131231006;

        public static int package_unselected_bg = 2131231007;

        public static int paused = 2131231008;

        public static int rounded = 2131231009;

        public static int shape_black_alpha = 2131231010;

        public static int shape_black_rounded_rect = 2131231011;

        public static int shape_grey_stroke = 2131231012;

        public static int shape_orange_stroke = 2131231013;

        public static int signal_broken_bg = 2131231014;

        public static int test_dialog_bg = 2131231015;

        public static int timeshift_line_clock = 2131231016;

        public static int timeshift_rectangle_box = 2131231017;

        public static int tsdivider_bg = 2131231020;

        public static int two_color_gradient = 2131231021;

        public static int yellow_rounded_corner_button = 2131231022;

        private drawable() {}
    }

    public static final class id {
        public static int bottombar = 2131427442;

        public static int btn_down = 2131427456;

        public static int btn_up = 2131427457;

        public static int button1 = 2131427459;

        public static int button2 = 2131427460;

        public static int button_row = 2131427462;

        public static int category_name = 2131427468;

        public static int channel_grid_view = 2131427474;

        public static int channel_index = 2131427475;

        public static int channel_info_bar = 2131427476;

        public static int channel_name = 2131427477;

        public static int channel_name_b = 2131427478;

        public static int channel_selector = 2131427479;

        public static int channel_thumb = 2131427480;

        public static int content_text = 2131427499;

        public static int coupons_editor1 = 2131427507;

        public static int coupons_editor2 = 2131427508;

        public static int coupons_editor3 = 2131427509;

        public static int coupons_editor4 = 2131427510;

        public static int custom_toast_container = 2131427515;

        public static int exo_video_view = 2131427610;

        public static int fav_icon = 2131427617;

        public static int grid_view = 2131427634;

        public static int grid_view_all = 2131427635;

        public static int grid_view_rl = 2131427636;

        public static int gridview_cl = 2131427637;

        public static int hover_view = 2131427674;

        public static int imageView = 2131427683;

        public static int indicator = 2131427686;

        public static int info_seekbar = 2131427694;

        public static int listView = 2131427745;

        public static int live_stat = 2131427747;

        public static int livetime_textview = 2131427748;

        public static int noChannelsTxt = 2131427779;

        public static int page_indicator = 2131427796;

        public static int pausedImg = 2131427803;

        public static int pb_update_progress = 2131427804;

        public static int pkg_name = 2131427807;

        public static int pp = 2131427816;

        public static int relativeLayout = 2131427823;

        public static int renew_go = 2131427824;

        public static int renew_result = 2131427825;

        public static int rl = 2131427832;

        public static int root = 2131427833;

        public static int root_layout = 2131427834;

        public static int sblivetime = 2131427841;

        public static int sbtstime = 2131427842;

        public static int seekbar_ts = 2131427860;

        public static int signal_broken_bg = 2131427872;

        public static int splash_icon = 2131427878;

        public static int sys_time = 2131427900;

        public static int text = 2131427915;

        public static int textView = 2131427919;

        public static int thumb = 2131427921;

        public static int time_shift_status1 = 2131427924;

        public static int time_shift_status2 = 2131427925;

        public static int timeshift_clocktext_jb = 2131427926;

        public static int timeshift_clockview_jb = 2131427927;

        public static int timeshift_insum = 2131427928;

        public static int timeshift_line_container_jb = 2131427929;

        public static int title_text = 2131427935;

        public static int tv_count_down = 2131427945;

        public static int video_view = 2131427955;

        private id() {}
    }

    public static final class layout {
        public static int activity_login = 2131623964;

        public static int activity_player = 2131623965;

        public static int activity_renew = 2131623966;

        public static int add_fav_dialog = 2131623967;

        public static int app_dialog = 2131623968;

        public static int dialog_download_layout = 2131623970;

        public static int expiry_dialog = 2131623982;

        public static int item_channels_grid_view = 2131623986;

        public static int item_fav_channel_grid_view = 2131623987;

        public static int layout_channel_grid_view = 2131623988;

        public static int layout_channel_info_bar = 2131623989;

        public static int layout_channel_selector = 2131623990;

        public static int package_list_data = 2131624066;

        public static int seekbar_ts_layout = 2131624068;

        public static int toast_txt = 2131624073;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {}
    }

    public static final class raw {
        public static int dummy_video = 2131820544;

        private raw() {}
    }

    public static final class string {
        public static int _24_hours_timeshift_txt = 2131886080;

        public static int alert_msg = 2131886108;

        public static int already_added = 2131886109;

        public static int app_name = 2131886111;

        public static int app_version = 2131886112;

        public static int cacheclear_confirm_msg = 2131886113;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886123;

        public static int connection_reject_message = 2131886142;

        public static int connection_reject_title = 2131886143;

        public static int continue_to_channels_txt = 2131886144;

        public static int coupon_success = 2131886145;

        public static int delete_channel_msg = 2131886149;

        public static int device_info = 2131886150;

        public static int dialog_devinfo_msg = 2131886151;

        public static int dialog_devrenew_msg = 2131886152;

        public static int dialog_exit_button = 2131886153;

        public static int dialog_expired_msg_csc = 2131886154;

        public static int dialog_expired_title = 2131886155;

        public static int dialog_expirydays_msg_csc = 2131886156;

        public static int dialog_expirydays_title = 2131886157;

        public static int dialog_noconnection_msg = 2131886158;

        public static int dialog_noconnection_title = 2131886159;

        public static int dialog_nointernet_msg = 2131886160;

        public static int dialog_nointernet_title = 2131886161;

        public static int dialog_positive_button_text = 2131886162;

        public static int dialog_update_apk_msg = 2131886163;

        public static int dialog_update_apk_msg_desc = 2131886164;

        public static int dialog_warning_title = 2131886165;

        public static int enter_coupon_txt = 2131886167;

        public static int enter_renewal_coupon_txt = 2131886168;

        public static int error = 2131886169;

        public static int exit = 2131886170;

        public static int exit_prompt_message = 2131886171;

        public static int failed = 2131886226;

        public static int fav_added = 2131886227;

        public static int fav_removed = 2131886228;

        public static int gcm_defaultSenderId = 2131886229;

        public static int google_api_key = 2131886230;

        public static int google_app_id = 2131886231;

        public static int google_crash_reporting_api_key = 2131886232;

        public static int google_storage_bucket = 2131886233;

        public static int hint_login = 2131886234;

        public static int hint_password = 2131886235;

        public static int hint_user_name = 2131886236;

        public static int illegal_args_message = 2131886237;

        public static int image_content_desc = 2131886238;

        public static int img_contentdescription = 2131886239;

        public static int inactive_user_message = 2131886241;

        public static int inactive_user_title = 2131886242;

        public static int invalid_coupon = 2131886244;

        public static int invalid_credentials = 2131886245;

        public static int io_error_message = 2131886246;

        public static int io_error_title = 2131886247;

        public static int load_channel_failed_message = 2131886295;

        public static int load_channel_failed_title = 2131886296;

        public static int loading_channel_message = 2131886297;

        public static int loading_icons_txt = 2131886298;

        public static int login_failed = 2131886299;

        public static int login_failed_message = 2131886300;

        public static int logining = 2131886301;

        public static int message_service_provider_txt = 2131886359;

        public static int new_app_download_title = 2131886361;

        public static int no_buckets_assigned = 2131886362;

        public static int no_channel_found = 2131886363;

        public static int no_interaction_exit_format = 2131886364;

        public static int no_timeShift = 2131886365;

        public static int no_txt = 2131886366;

        public static int ok_txt = 2131886368;

        public static int please_wait = 2131886370;

        public static int project_id = 2131886371;

        public static int renew_button = 2131886374;

        public static int renew_coupon = 2131886375;

        public static int renew_steps = 2131886376;

        public static int renew_sub_txt = 2131886377;

        public static int restaring_app = 2131886378;

        public static int retry = 2131886379;

        public static int retype = 2131886380;

        public static int service_time_out_message = 2131886383;

        public static int skip_txt = 2131886384;

        public static int unauthorized_user_title = 2131886394;

        public static int yes_txt = 2131886395;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131951621;

        public static int CustomDialog = 2131951778;

        public static int CustomProgressBar = 2131951779;

        public static int FullscreenActionBarStyle = 2131951817;

        public static int FullscreenTheme = 2131951818;

        public static int PopupAnimationStyle = 2131951830;

        public static int Theme_RenewActivity = 2131951977;

        private style() {}
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;

        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;

        public static int[] ButtonBarContainerTheme = {2130969099, 2130969100};

        private styleable() {}
    }

    public static final class xml {
        public static int backup_rules = 2132148224;

        public static int data_extraction_rules = 2132148225;

        public static int file_paths = 2132148226;

        public static int network_security_config = 2132148227;

        private xml() {}
    }
}
