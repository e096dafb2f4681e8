package com.brarevex;

public final class R {

	private R() {
	}

	public static final class color {

		public static int colorAccent = 0x7f05002f;
		public static int colorCorrect = 0x7f050030;
		public static int colorPrimary = 0x7f050031;

		private color() {
		}
	}

	public static final class dimen {

		public static int settings_fontsize = 0x7f06031e;

		private dimen() {
		}
	}

	public static final class drawable {

		public static int ad = 0x7f070078;
		public static int edittextbackground = 0x7f0700a1;
		public static int ic_home = 0x7f0700af;
		public static int ic_stat_notify_tm600 = 0x7f0700b9;
		public static int ic_stat_notify_tm600_mail = 0x7f0700ba;
		public static int multimessenger_baseline_attach_money_black_24 = 0x7f0700f6;
		public static int multimessenger_baseline_attach_money_white_24 = 0x7f0700f7;
		public static int multimessenger_baseline_close_white_24 = 0x7f0700f8;
		public static int multimessenger_baseline_keyboard_arrow_right_black_48 = 0x7f0700f9;
		public static int multimessenger_baseline_lock_white_24 = 0x7f0700fa;
		public static int multimessenger_baseline_power_settings_new_black_48 = 0x7f0700fb;
		public static int multimessenger_baseline_refresh_white_24 = 0x7f0700fc;
		public static int multimessenger_baseline_swap_vert_black_36 = 0x7f0700fd;
		public static int multimessenger_baseline_volume_off_black_36 = 0x7f0700fe;
		public static int multimessenger_baseline_volume_off_white_24 = 0x7f0700ff;
		public static int multimessenger_baseline_volume_up_black_36 = 0x7f070100;
		public static int multimessenger_baseline_volume_up_white_24 = 0x7f070101;
		public static int multimessenger_floating_button = 0x7f070102;
		public static int multimessenger_floating_button_highlighted = 0x7f070103;
		public static int multimessenger_ic_launcher = 0x7f070104;
		public static int multimessenger_ic_launcher_foreground = 0x7f070105;
		public static int multimessenger_ic_tab_9gag = 0x7f070106;
		public static int multimessenger_ic_tab_9gag_highlighted = 0x7f070107;
		public static int multimessenger_ic_tab_9gag_highlighted_mute = 0x7f070108;
		public static int multimessenger_ic_tab_9gag_mute = 0x7f070109;
		public static int multimessenger_ic_tab_androidmessenger = 0x7f07010a;
		public static int multimessenger_ic_tab_androidmessenger_highlighted = 0x7f07010b;
		public static int multimessenger_ic_tab_androidmessenger_highlighted_mute = 0x7f07010c;
		public static int multimessenger_ic_tab_androidmessenger_mute = 0x7f07010d;
		public static int multimessenger_ic_tab_discord = 0x7f07010e;
		public static int multimessenger_ic_tab_discord_highlighted = 0x7f07010f;
		public static int multimessenger_ic_tab_discord_highlighted_mute = 0x7f070110;
		public static int multimessenger_ic_tab_discord_mute = 0x7f070111;
		public static int multimessenger_ic_tab_facebook = 0x7f070112;
		public static int multimessenger_ic_tab_facebook_highlighted = 0x7f070113;
		public static int multimessenger_ic_tab_facebook_highlighted_mute = 0x7f070114;
		public static int multimessenger_ic_tab_facebook_mute = 0x7f070115;
		public static int multimessenger_ic_tab_gmail = 0x7f070116;
		public static int multimessenger_ic_tab_gmail_highlighted = 0x7f070117;
		public static int multimessenger_ic_tab_gmail_highlighted_mute = 0x7f070118;
		public static int multimessenger_ic_tab_gmail_mute = 0x7f070119;
		public static int multimessenger_ic_tab_gmx = 0x7f07011a;
		public static int multimessenger_ic_tab_gmx_highlighted = 0x7f07011b;
		public static int multimessenger_ic_tab_gmx_highlighted_mute = 0x7f07011c;
		public static int multimessenger_ic_tab_gmx_mute = 0x7f07011d;
		public static int multimessenger_ic_tab_instagram = 0x7f07011e;
		public static int multimessenger_ic_tab_instagram_highlighted = 0x7f07011f;
		public static int multimessenger_ic_tab_instagram_highlighted_mute = 0x7f070120;
		public static int multimessenger_ic_tab_instagram_mute = 0x7f070121;
		public static int multimessenger_ic_tab_skype = 0x7f070122;
		public static int multimessenger_ic_tab_skype_highlighted = 0x7f070123;
		public static int multimessenger_ic_tab_skype_highlighted_mute = 0x7f070124;
		public static int multimessenger_ic_tab_skype_mute = 0x7f070125;
		public static int multimessenger_ic_tab_steam = 0x7f070126;
		public static int multimessenger_ic_tab_steam_highlighted = 0x7f070127;
		public static int multimessenger_ic_tab_steam_highlighted_mute = 0x7f070128;
		public static int multimessenger_ic_tab_steam_mute = 0x7f070129;
		public static int multimessenger_ic_tab_telegram = 0x7f07012a;
		public static int multimessenger_ic_tab_telegram_highlighted = 0x7f07012b;
		public static int multimessenger_ic_tab_telegram_highlighted_mute = 0x7f07012c;
		public static int multimessenger_ic_tab_telegram_mute = 0x7f07012d;
		public static int multimessenger_ic_tab_telekommail = 0x7f07012e;
		public static int multimessenger_ic_tab_telekommail_highlighted = 0x7f07012f;
		public static int multimessenger_ic_tab_telekommail_highlighted_mute = 0x7f070130;
		public static int multimessenger_ic_tab_telekommail_mute = 0x7f070131;
		public static int multimessenger_ic_tab_threema = 0x7f070132;
		public static int multimessenger_ic_tab_threema_highlighted = 0x7f070133;
		public static int multimessenger_ic_tab_threema_highlighted_mute = 0x7f070134;
		public static int multimessenger_ic_tab_threema_mute = 0x7f070135;
		public static int multimessenger_ic_tab_twitter = 0x7f070136;
		public static int multimessenger_ic_tab_twitter_highlighted = 0x7f070137;
		public static int multimessenger_ic_tab_twitter_highlighted_mute = 0x7f070138;
		public static int multimessenger_ic_tab_twitter_mute = 0x7f070139;
		public static int multimessenger_ic_tab_vk = 0x7f07013a;
		public static int multimessenger_ic_tab_vk_highlighted = 0x7f07013b;
		public static int multimessenger_ic_tab_vk_highlighted_mute = 0x7f07013c;
		public static int multimessenger_ic_tab_vk_mute = 0x7f07013d;
		public static int multimessenger_ic_tab_webde = 0x7f07013e;
		public static int multimessenger_ic_tab_webde_highlighted = 0x7f07013f;
		public static int multimessenger_ic_tab_webde_highlighted_mute = 0x7f070140;
		public static int multimessenger_ic_tab_webde_mute = 0x7f070141;
		public static int multimessenger_ic_tab_wechat = 0x7f070142;
		public static int multimessenger_ic_tab_wechat_highlighted = 0x7f070143;
		public static int multimessenger_ic_tab_wechat_highlighted_mute = 0x7f070144;
		public static int multimessenger_ic_tab_wechat_mute = 0x7f070145;
		public static int multimessenger_ic_tab_whatsapp = 0x7f070146;
		public static int multimessenger_ic_tab_whatsapp_highlighted = 0x7f070147;
		public static int multimessenger_ic_tab_whatsapp_highlighted_mute = 0x7f070148;
		public static int multimessenger_ic_tab_whatsapp_mute = 0x7f070149;
		public static int multimessenger_ic_tab_wire = 0x7f07014a;
		public static int multimessenger_ic_tab_wire_highlighted = 0x7f07014b;
		public static int multimessenger_ic_tab_wire_highlighted_mute = 0x7f07014c;
		public static int multimessenger_ic_tab_wire_mute = 0x7f07014d;
		public static int multimessenger_ic_tab_yahoo = 0x7f07014e;
		public static int multimessenger_ic_tab_yahoo_highlighted = 0x7f07014f;
		public static int multimessenger_ic_tab_yahoo_highlighted_mute = 0x7f070150;
		public static int multimessenger_ic_tab_yahoo_mute = 0x7f070151;
		public static int multimessenger_round_delete_outline_black_36 = 0x7f070152;
		public static int multimessenger_round_mail_outline_white_24 = 0x7f070153;
		public static int multimessenger_round_open_in_browser_white_24 = 0x7f070154;
		public static int multimessenger_round_settings_white_24 = 0x7f070155;
		public static int multimessenger_thumb_drawable = 0x7f070156;
		public static int security = 0x7f070157;

		private drawable() {
		}
	}

	public static final class id {

		public static int adView = 0x7f080047;
		public static int add_messengers_layout = 0x7f080049;
		public static int batteryOptimization = 0x7f080060;
		public static int big_icon = 0x7f080064;
		public static int btnClose = 0x7f08006c;
		public static int btnReset = 0x7f08006d;
		public static int btn_close = 0x7f08006e;
		public static int btn_quit = 0x7f08006f;
		public static int buttonNo = 0x7f080072;
		public static int buttonOk = 0x7f080073;
		public static int close = 0x7f08008a;
		public static int content_text = 0x7f080096;
		public static int content_title = 0x7f080097;
		public static int createPassword_layout = 0x7f08009f;
		public static int editPromoCode = 0x7f0800c9;
		public static int floating_icon = 0x7f0800e4;
		public static int icon = 0x7f0800fb;
		public static int icon_container = 0x7f0800fc;
		public static int img = 0x7f080103;
		public static int imgAdfree = 0x7f080104;
		public static int imgHome = 0x7f080105;
		public static int imgMute = 0x7f080106;
		public static int imgOpenInBrowser = 0x7f080107;
		public static int imgPassword = 0x7f080108;
		public static int imgPayFont = 0x7f080109;
		public static int imgPayLinebreak = 0x7f08010a;
		public static int imgPayPassword = 0x7f08010b;
		public static int imgPayZoom = 0x7f08010c;
		public static int imgPromoCode = 0x7f08010d;
		public static int imgSettings = 0x7f08010e;
		public static int img_garbage = 0x7f08010f;
		public static int img_mute = 0x7f080110;
		public static int img_updown = 0x7f080111;
		public static int inputePassword_layout = 0x7f080116;
		public static int item_layout = 0x7f08011c;
		public static int item_left = 0x7f08011d;
		public static int item_right = 0x7f08011e;
		public static int launchAppInMessengerPremium = 0x7f080123;
		public static int llAboutUs = 0x7f08012e;
		public static int llContact = 0x7f08012f;
		public static int llFAQ = 0x7f080130;
		public static int ll_close = 0x7f080131;
		public static int lv_create_tabs = 0x7f080134;
		public static int lv_delete_tabs = 0x7f080135;
		public static int main_layout = 0x7f080137;
		public static int main_layout_simple = 0x7f080138;
		public static int notification_main = 0x7f080187;
		public static int pager = 0x7f08019f;
		public static int pattern_lock_view = 0x7f0801a8;
		public static int seekBarFont = 0x7f0801d2;
		public static int splashscreen = 0x7f0801e7;
		public static int switchHideAppRecommendations = 0x7f0801fe;
		public static int switchHideTab = 0x7f0801ff;
		public static int switchLaunchAppInMessenger = 0x7f080200;
		public static int switchLinebreak = 0x7f080201;
		public static int switchPassword = 0x7f080202;
		public static int switchShowTabs = 0x7f080203;
		public static int switchStandout = 0x7f080204;
		public static int switchStandoutHideIcon = 0x7f080205;
		public static int switchZoom = 0x7f080206;
		public static int tabLayoutMessenger = 0x7f080207;
		public static int tabLinearContainer = 0x7f080208;
		public static int tabLinearContainer2 = 0x7f080209;
		public static int text = 0x7f080218;
		public static int textView2 = 0x7f08021f;
		public static int textViewFont = 0x7f080220;
		public static int title = 0x7f08022b;
		public static int title_tab = 0x7f08022d;
		public static int tiv_main = 0x7f080230;
		public static int toolbar = 0x7f080232;
		public static int txtActiveMessenger = 0x7f08023e;
		public static int txtCreatePassword = 0x7f08023f;
		public static int txtVersion = 0x7f080240;
		public static int txt_name = 0x7f080241;
		public static int txt_url = 0x7f080242;
		public static int wv_link = 0x7f08025c;

		private id() {
		}
	}

	public static final class layout {

		public static int multimessenger_activity_create_password = 0x7f0b0066;
		public static int multimessenger_activity_input_password = 0x7f0b0067;
		public static int multimessenger_activity_link = 0x7f0b0068;
		public static int multimessenger_activity_link_intern = 0x7f0b0069;
		public static int multimessenger_activity_main = 0x7f0b006a;
		public static int multimessenger_activity_settings = 0x7f0b006b;
		public static int multimessenger_customtab = 0x7f0b006c;
		public static int multimessenger_dialog_internad = 0x7f0b006d;
		public static int multimessenger_floatingnotification = 0x7f0b006e;
		public static int multimessenger_fragment_default = 0x7f0b006f;
		public static int multimessenger_fragment_whatsapp = 0x7f0b0070;
		public static int multimessenger_list_settings_add_item = 0x7f0b0071;
		public static int multimessenger_list_settings_delete_item = 0x7f0b0072;
		public static int multimessenger_splash = 0x7f0b0073;
		public static int multimessenger_standout = 0x7f0b0074;
		public static int multimessenger_standout_hide = 0x7f0b0075;

		private layout() {
		}
	}

	public static final class string {

		public static int MULTIMESSENGER_ad_alert_descripton = 0x7f0f0000;
		public static int MULTIMESSENGER_ad_alert_ok = 0x7f0f0001;
		public static int MULTIMESSENGER_ad_alert_title = 0x7f0f0002;
		public static int MULTIMESSENGER_ad_toast = 0x7f0f0003;
		public static int MULTIMESSENGER_assets_js_file_extension = 0x7f0f0004;
		public static int MULTIMESSENGER_assets_js_path = 0x7f0f0005;
		public static int MULTIMESSENGER_background_messages_step_1 = 0x7f0f0006;
		public static int MULTIMESSENGER_background_messages_step_2 = 0x7f0f0007;
		public static int MULTIMESSENGER_background_messages_step_3 = 0x7f0f0008;
		public static int MULTIMESSENGER_background_messages_subtitle = 0x7f0f0009;
		public static int MULTIMESSENGER_background_messages_title = 0x7f0f000a;
		public static int MULTIMESSENGER_billing_url = 0x7f0f000b;
		public static int MULTIMESSENGER_chromeclient_package = 0x7f0f000c;
		public static int MULTIMESSENGER_create_password_title = 0x7f0f000d;
		public static int MULTIMESSENGER_create_password_title_repeat = 0x7f0f000e;
		public static int MULTIMESSENGER_create_password_title_wrong = 0x7f0f000f;
		public static int MULTIMESSENGER_default_chromeclient = 0x7f0f0010;
		public static int MULTIMESSENGER_default_image = 0x7f0f0011;
		public static int MULTIMESSENGER_default_javabridge = 0x7f0f0012;
		public static int MULTIMESSENGER_default_javascript_essential = 0x7f0f0013;
		public static int MULTIMESSENGER_default_javascript_normal = 0x7f0f0014;
		public static int MULTIMESSENGER_default_javascript_web = 0x7f0f0015;
		public static int MULTIMESSENGER_default_keyboard_block = 0x7f0f0016;
		public static int MULTIMESSENGER_default_layout = 0x7f0f0017;
		public static int MULTIMESSENGER_default_url = 0x7f0f0018;
		public static int MULTIMESSENGER_default_useragent = 0x7f0f0019;
		public static int MULTIMESSENGER_default_webviewclient = 0x7f0f001a;
		public static int MULTIMESSENGER_field_chromeclient = 0x7f0f001b;
		public static int MULTIMESSENGER_field_dedicated_url = 0x7f0f001c;
		public static int MULTIMESSENGER_field_image = 0x7f0f001d;
		public static int MULTIMESSENGER_field_javabridge = 0x7f0f001e;
		public static int MULTIMESSENGER_field_javascript = 0x7f0f001f;
		public static int MULTIMESSENGER_field_javascript_essential = 0x7f0f0020;
		public static int MULTIMESSENGER_field_javascript_normal = 0x7f0f0021;
		public static int MULTIMESSENGER_field_javascript_web = 0x7f0f0022;
		public static int MULTIMESSENGER_field_keyboard_block = 0x7f0f0023;
		public static int MULTIMESSENGER_field_layout = 0x7f0f0024;
		public static int MULTIMESSENGER_field_messenger = 0x7f0f0025;
		public static int MULTIMESSENGER_field_name = 0x7f0f0026;
		public static int MULTIMESSENGER_field_url = 0x7f0f0027;
		public static int MULTIMESSENGER_field_useragent = 0x7f0f0028;
		public static int MULTIMESSENGER_field_webviewclient = 0x7f0f0029;
		public static int MULTIMESSENGER_file_json = 0x7f0f002a;
		public static int MULTIMESSENGER_file_no_internet = 0x7f0f002b;
		public static int MULTIMESSENGER_font_big_descripton = 0x7f0f002c;
		public static int MULTIMESSENGER_font_big_key = 0x7f0f002d;
		public static int MULTIMESSENGER_font_big_value = 0x7f0f002e;
		public static int MULTIMESSENGER_font_bigger_descripton = 0x7f0f002f;
		public static int MULTIMESSENGER_font_bigger_key = 0x7f0f0030;
		public static int MULTIMESSENGER_font_bigger_value = 0x7f0f0031;
		public static int MULTIMESSENGER_font_biggest_descripton = 0x7f0f0032;
		public static int MULTIMESSENGER_font_biggest_key = 0x7f0f0033;
		public static int MULTIMESSENGER_font_biggest_value = 0x7f0f0034;
		public static int MULTIMESSENGER_font_normal_descripton = 0x7f0f0035;
		public static int MULTIMESSENGER_font_normal_key = 0x7f0f0036;
		public static int MULTIMESSENGER_font_normal_value = 0x7f0f0037;
		public static int MULTIMESSENGER_font_small_descripton = 0x7f0f0038;
		public static int MULTIMESSENGER_font_small_key = 0x7f0f0039;
		public static int MULTIMESSENGER_font_small_value = 0x7f0f003a;
		public static int MULTIMESSENGER_input_password_reset = 0x7f0f003b;
		public static int MULTIMESSENGER_input_password_title = 0x7f0f003c;
		public static int MULTIMESSENGER_javabridge_package = 0x7f0f003d;
		public static int MULTIMESSENGER_key_notification_intent = 0x7f0f003e;
		public static int MULTIMESSENGER_killswitch_descripton = 0x7f0f003f;
		public static int MULTIMESSENGER_killswitch_title = 0x7f0f0040;
		public static int MULTIMESSENGER_language = 0x7f0f0041;
		public static int MULTIMESSENGER_launch_app_directly_in_messenger = 0x7f0f0042;
		public static int MULTIMESSENGER_link_useragent = 0x7f0f0043;
		public static int MULTIMESSENGER_main_close_press_again = 0x7f0f0044;
		public static int MULTIMESSENGER_main_error_storage = 0x7f0f0045;
		public static int MULTIMESSENGER_main_error_storage_message = 0x7f0f0046;
		public static int MULTIMESSENGER_main_file_saved = 0x7f0f0047;
		public static int MULTIMESSENGER_main_file_saved_message = 0x7f0f0048;
		public static int MULTIMESSENGER_main_file_saved_open = 0x7f0f0049;
		public static int MULTIMESSENGER_main_notifications_denied_message = 0x7f0f004a;
		public static int MULTIMESSENGER_main_ok = 0x7f0f004b;
		public static int MULTIMESSENGER_main_permission_denied_title = 0x7f0f004c;
		public static int MULTIMESSENGER_main_reload_home = 0x7f0f004d;
		public static int MULTIMESSENGER_main_write_external_denied_message = 0x7f0f004e;
		public static int MULTIMESSENGER_mute_off = 0x7f0f004f;
		public static int MULTIMESSENGER_mute_on = 0x7f0f0050;
		public static int MULTIMESSENGER_notificationchannel_message_id = 0x7f0f0051;
		public static int MULTIMESSENGER_notificationchannel_message_name = 0x7f0f0052;
		public static int MULTIMESSENGER_notificationchannel_news_id = 0x7f0f0053;
		public static int MULTIMESSENGER_notificationchannel_news_name = 0x7f0f0054;
		public static int MULTIMESSENGER_notificationchannel_standout_id = 0x7f0f0055;
		public static int MULTIMESSENGER_notificationchannel_standout_name = 0x7f0f0056;
		public static int MULTIMESSENGER_online_js_file_extension = 0x7f0f0057;
		public static int MULTIMESSENGER_online_js_path = 0x7f0f0058;
		public static int MULTIMESSENGER_overlay_activate = 0x7f0f0059;
		public static int MULTIMESSENGER_permission_denied = 0x7f0f005a;
		public static int MULTIMESSENGER_promo_url_cb = 0x7f0f005b;
		public static int MULTIMESSENGER_promo_url_tm = 0x7f0f005c;
		public static int MULTIMESSENGER_rate_desc = 0x7f0f005d;
		public static int MULTIMESSENGER_rate_link = 0x7f0f005e;
		public static int MULTIMESSENGER_rate_title = 0x7f0f005f;
		public static int MULTIMESSENGER_settings_aboutus = 0x7f0f0060;
		public static int MULTIMESSENGER_settings_aboutus_url = 0x7f0f0061;
		public static int MULTIMESSENGER_settings_active_messenger = 0x7f0f0062;
		public static int MULTIMESSENGER_settings_add_messenger = 0x7f0f0063;
		public static int MULTIMESSENGER_settings_close = 0x7f0f0064;
		public static int MULTIMESSENGER_settings_contact = 0x7f0f0065;
		public static int MULTIMESSENGER_settings_contact_url = 0x7f0f0066;
		public static int MULTIMESSENGER_settings_faq = 0x7f0f0067;
		public static int MULTIMESSENGER_settings_faq_url = 0x7f0f0068;
		public static int MULTIMESSENGER_settings_fontsize = 0x7f0f0069;
		public static int MULTIMESSENGER_settings_hide_app_recommendations = 0x7f0f006a;
		public static int MULTIMESSENGER_settings_hide_tab = 0x7f0f006b;
		public static int MULTIMESSENGER_settings_introduction = 0x7f0f006c;
		public static int MULTIMESSENGER_settings_linebreak_descripton = 0x7f0f006d;
		public static int MULTIMESSENGER_settings_links = 0x7f0f006e;
		public static int MULTIMESSENGER_settings_password_descripton = 0x7f0f006f;
		public static int MULTIMESSENGER_settings_promo = 0x7f0f0070;
		public static int MULTIMESSENGER_settings_promo_error_code = 0x7f0f0071;
		public static int MULTIMESSENGER_settings_promo_invalid_code = 0x7f0f0072;
		public static int MULTIMESSENGER_settings_promo_valid_code = 0x7f0f0073;
		public static int MULTIMESSENGER_settings_quit_descripton = 0x7f0f0074;
		public static int MULTIMESSENGER_settings_quit_title = 0x7f0f0075;
		public static int MULTIMESSENGER_settings_show_messenger_tabs = 0x7f0f0076;
		public static int MULTIMESSENGER_settings_standout_descripton = 0x7f0f0077;
		public static int MULTIMESSENGER_settings_standout_icon_descripton = 0x7f0f0078;
		public static int MULTIMESSENGER_settings_start = 0x7f0f0079;
		public static int MULTIMESSENGER_settings_switch_headline = 0x7f0f007a;
		public static int MULTIMESSENGER_settings_zoom_descripton = 0x7f0f007b;
		public static int MULTIMESSENGER_share_alert_descripton_logged_in = 0x7f0f007c;
		public static int MULTIMESSENGER_share_alert_descripton_logged_out = 0x7f0f007d;
		public static int MULTIMESSENGER_share_alert_step_1 = 0x7f0f007e;
		public static int MULTIMESSENGER_share_alert_step_2 = 0x7f0f007f;
		public static int MULTIMESSENGER_share_alert_step_3 = 0x7f0f0080;
		public static int MULTIMESSENGER_share_alert_title = 0x7f0f0081;
		public static int MULTIMESSENGER_share_whatsapp_descripton = 0x7f0f0082;
		public static int MULTIMESSENGER_share_whatsapp_move = 0x7f0f0083;
		public static int MULTIMESSENGER_share_whatsapp_title = 0x7f0f0084;
		public static int MULTIMESSENGER_shpref_click_count = 0x7f0f0085;
		public static int MULTIMESSENGER_shpref_click_count_after_start = 0x7f0f0086;
		public static int MULTIMESSENGER_shpref_click_count_tracking = 0x7f0f0087;
		public static int MULTIMESSENGER_shpref_click_date = 0x7f0f0088;
		public static int MULTIMESSENGER_shpref_first_ad_start = 0x7f0f0089;
		public static int MULTIMESSENGER_shpref_first_appstart_ad = 0x7f0f008a;
		public static int MULTIMESSENGER_shpref_fontsize = 0x7f0f008b;
		public static int MULTIMESSENGER_shpref_fontsize_default = 0x7f0f008c;
		public static int MULTIMESSENGER_shpref_hide_tab = 0x7f0f008d;
		public static int MULTIMESSENGER_shpref_linebreak = 0x7f0f008e;
		public static int MULTIMESSENGER_shpref_overlay_ask = 0x7f0f008f;
		public static int MULTIMESSENGER_shpref_password = 0x7f0f0090;
		public static int MULTIMESSENGER_shpref_password_value = 0x7f0f0091;
		public static int MULTIMESSENGER_shpref_promo = 0x7f0f0092;
		public static int MULTIMESSENGER_shpref_promo_time = 0x7f0f0093;
		public static int MULTIMESSENGER_shpref_rating_clicked = 0x7f0f0094;
		public static int MULTIMESSENGER_shpref_standout = 0x7f0f0095;
		public static int MULTIMESSENGER_shpref_standout_hide_icon = 0x7f0f0096;
		public static int MULTIMESSENGER_shpref_standout_hide_icon_question = 0x7f0f0097;
		public static int MULTIMESSENGER_shpref_start_count = 0x7f0f0098;
		public static int MULTIMESSENGER_shpref_zoom = 0x7f0f0099;
		public static int MULTIMESSENGER_standout_hide_icon = 0x7f0f009a;
		public static int MULTIMESSENGER_standout_message = 0x7f0f009b;
		public static int MULTIMESSENGER_standout_quit = 0x7f0f009c;
		public static int MULTIMESSENGER_standout_title = 0x7f0f009d;
		public static int MULTIMESSENGER_updateswitch_descripton = 0x7f0f009e;
		public static int MULTIMESSENGER_updateswitch_title = 0x7f0f009f;
		public static int MULTIMESSENGER_updateswitch_url = 0x7f0f00a0;
		public static int MULTIMESSENGER_url = 0x7f0f00a1;
		public static int MULTIMESSENGER_wa_url_language = 0x7f0f00a2;
		public static int MULTIMESSENGER_webviewclient_package = 0x7f0f00a3;
		public static int MULTIMESSENGER_whatsapp_name = 0x7f0f00a4;
		public static int already_ignoring_battery_optimization = 0x7f0f00c1;
		public static int app_name = 0x7f0f00c3;
		public static int battery_optimization = 0x7f0f00c5;
		public static int close = 0x7f0f00db;
		public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f00df;
		public static int corner = 0x7f0f00f2;
		public static int default_web_client_id = 0x7f0f0114;
		public static int empty_search_history = 0x7f0f0117;
		public static int firebase_database_url = 0x7f0f011f;
		public static int gcm_defaultSenderId = 0x7f0f0120;
		public static int google_api_key = 0x7f0f0121;
		public static int google_app_id = 0x7f0f0122;
		public static int google_crash_reporting_api_key = 0x7f0f0123;
		public static int google_storage_bucket = 0x7f0f0124;
		public static int grant_permission = 0x7f0f0125;
		public static int hide = 0x7f0f0126;
		public static int maximize = 0x7f0f0154;
		public static int next = 0x7f0f0198;
		public static int project_id = 0x7f0f01a1;
		public static int rate_dialog_cancel = 0x7f0f01a4;
		public static int rate_dialog_message = 0x7f0f01a5;
		public static int rate_dialog_no = 0x7f0f01a6;
		public static int rate_dialog_ok = 0x7f0f01a7;
		public static int rate_dialog_title = 0x7f0f01a8;
		public static int select_messengers = 0x7f0f01ae;
		public static int select_messengers_intro_description = 0x7f0f01af;
		public static int start = 0x7f0f01b4;
		public static int title_activity_home = 0x7f0f01c6;
		public static int window_icon = 0x7f0f01c9;
		public static int display_set_password = 0x7f0f01ca;
		public static int interruption_filter = 0x7f0f01cb;
		public static int search = 0x7f0f01cc;

		private string() {
		}
	}

	public static final class style {

		public static int ImageDialogTheme = 0x7f100128;
		public static int LaunchTheme = 0x7f100129;
		public static int MySeekBar = 0x7f100146;
		public static int SettingsSwitch = 0x7f100166;
		public static int Theme_AppCompat_NoActionBar = 0x7f10022f;

		private style() {
		}
	}

	public static final class xml {

		public static int provider_paths = 0x7f120003;
		public static int remote_config_defaults = 0x7f120004;

		private xml() {
		}
	}
}
