package com.evlenia.niannian.app;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int avatar_glider_butler_bar_blink = 0x7f08004f;

        public static int avatar_glider_butler_blink = 0x7f080050;

        public static int avatar_glider_butler_listening = 0x7f080051;

        public static int avatar_glider_butler_missed = 0x7f080052;

        public static int avatar_glider_butler_noted = 0x7f080053;

        public static int avatar_glider_butler_paused = 0x7f080054;

        public static int avatar_glider_butler_speaking = 0x7f080055;

        public static int avatar_glider_butler_standby = 0x7f080056;

        public static int avatar_glider_butler_think_blink = 0x7f080057;

        public static int avatar_glider_butler_thinking = 0x7f080058;

        public static int avatar_glider_butler_thinking_bar = 0x7f080059;

        public static int avatar_glider_butler_waiting = 0x7f08005a;

        public static int avatar_glider_butler_woke = 0x7f08005b;

        public static int avatar_glider_general_bar_blink = 0x7f08005c;

        public static int avatar_glider_general_blink = 0x7f08005d;

        public static int avatar_glider_general_listening = 0x7f08005e;

        public static int avatar_glider_general_missed = 0x7f08005f;

        public static int avatar_glider_general_noted = 0x7f080060;

        public static int avatar_glider_general_paused = 0x7f080061;

        public static int avatar_glider_general_speaking = 0x7f080062;

        public static int avatar_glider_general_standby = 0x7f080063;

        public static int avatar_glider_general_think_blink = 0x7f080064;

        public static int avatar_glider_general_thinking = 0x7f080065;

        public static int avatar_glider_general_thinking_bar = 0x7f080066;

        public static int avatar_glider_general_waiting = 0x7f080067;

        public static int avatar_glider_general_woke = 0x7f080068;

        public static int avatar_kitten_butler_blink = 0x7f080069;

        public static int avatar_kitten_butler_listening = 0x7f08006a;

        public static int avatar_kitten_butler_missed = 0x7f08006b;

        public static int avatar_kitten_butler_noted = 0x7f08006c;

        public static int avatar_kitten_butler_paused = 0x7f08006d;

        public static int avatar_kitten_butler_speaking = 0x7f08006e;

        public static int avatar_kitten_butler_standby = 0x7f08006f;

        public static int avatar_kitten_butler_think_blink = 0x7f080070;

        public static int avatar_kitten_butler_thinking = 0x7f080071;

        public static int avatar_kitten_butler_waiting = 0x7f080072;

        public static int avatar_kitten_butler_woke = 0x7f080073;

        public static int avatar_kitten_general_blink = 0x7f080074;

        public static int avatar_kitten_general_listening = 0x7f080075;

        public static int avatar_kitten_general_missed = 0x7f080076;

        public static int avatar_kitten_general_noted = 0x7f080077;

        public static int avatar_kitten_general_paused = 0x7f080078;

        public static int avatar_kitten_general_speaking = 0x7f080079;

        public static int avatar_kitten_general_standby = 0x7f08007a;

        public static int avatar_kitten_general_think_blink = 0x7f08007b;

        public static int avatar_kitten_general_thinking = 0x7f08007c;

        public static int avatar_kitten_general_waiting = 0x7f08007d;

        public static int avatar_kitten_general_woke = 0x7f08007e;

        public static int avatar_mochi_butler_blink = 0x7f08007f;

        public static int avatar_mochi_butler_listening = 0x7f080080;

        public static int avatar_mochi_butler_missed = 0x7f080081;

        public static int avatar_mochi_butler_noted = 0x7f080082;

        public static int avatar_mochi_butler_paused = 0x7f080083;

        public static int avatar_mochi_butler_speaking = 0x7f080084;

        public static int avatar_mochi_butler_standby = 0x7f080085;

        public static int avatar_mochi_butler_think_blink = 0x7f080086;

        public static int avatar_mochi_butler_thinking = 0x7f080087;

        public static int avatar_mochi_butler_waiting = 0x7f080088;

        public static int avatar_mochi_butler_woke = 0x7f080089;

        public static int avatar_mochi_general_blink = 0x7f08008a;

        public static int avatar_mochi_general_listening = 0x7f08008b;

        public static int avatar_mochi_general_missed = 0x7f08008c;

        public static int avatar_mochi_general_noted = 0x7f08008d;

        public static int avatar_mochi_general_paused = 0x7f08008e;

        public static int avatar_mochi_general_speaking = 0x7f08008f;

        public static int avatar_mochi_general_standby = 0x7f080090;

        public static int avatar_mochi_general_think_blink = 0x7f080091;

        public static int avatar_mochi_general_thinking = 0x7f080092;

        public static int avatar_mochi_general_waiting = 0x7f080093;

        public static int avatar_mochi_general_woke = 0x7f080094;

        public static int avatar_sprout_butler_bar_blink = 0x7f080095;

        public static int avatar_sprout_butler_blink = 0x7f080096;

        public static int avatar_sprout_butler_listening = 0x7f080097;

        public static int avatar_sprout_butler_missed = 0x7f080098;

        public static int avatar_sprout_butler_noted = 0x7f080099;

        public static int avatar_sprout_butler_paused = 0x7f08009a;

        public static int avatar_sprout_butler_speaking = 0x7f08009b;

        public static int avatar_sprout_butler_standby = 0x7f08009c;

        public static int avatar_sprout_butler_think_blink = 0x7f08009d;

        public static int avatar_sprout_butler_thinking = 0x7f08009e;

        public static int avatar_sprout_butler_thinking_bar = 0x7f08009f;

        public static int avatar_sprout_butler_waiting = 0x7f0800a0;

        public static int avatar_sprout_butler_woke = 0x7f0800a1;

        public static int avatar_sprout_general_bar_blink = 0x7f0800a2;

        public static int avatar_sprout_general_blink = 0x7f0800a3;

        public static int avatar_sprout_general_listening = 0x7f0800a4;

        public static int avatar_sprout_general_missed = 0x7f0800a5;

        public static int avatar_sprout_general_noted = 0x7f0800a6;

        public static int avatar_sprout_general_paused = 0x7f0800a7;

        public static int avatar_sprout_general_speaking = 0x7f0800a8;

        public static int avatar_sprout_general_standby = 0x7f0800a9;

        public static int avatar_sprout_general_think_blink = 0x7f0800aa;

        public static int avatar_sprout_general_thinking = 0x7f0800ab;

        public static int avatar_sprout_general_thinking_bar = 0x7f0800ac;

        public static int avatar_sprout_general_waiting = 0x7f0800ad;

        public static int avatar_sprout_general_woke = 0x7f0800ae;

        public static int ic_arrow_up = 0x7f0800cc;

        public static int ic_auto_awesome = 0x7f0800cd;

        public static int ic_book = 0x7f0800ce;

        public static int ic_camera = 0x7f0800d5;

        public static int ic_chat = 0x7f0800d6;

        public static int ic_chevron_left = 0x7f0800d7;

        public static int ic_chevron_right = 0x7f080101;

        public static int ic_chip = 0x7f0800d8;

        public static int ic_close = 0x7f0800d9;

        public static int ic_copy = 0x7f0800da;

        public static int ic_file_text = 0x7f0800db;

        public static int ic_image = 0x7f0800dc;

        public static int ic_info = 0x7f0800dd;

        public static int ic_keyboard = 0x7f0800de;

        public static int ic_link = 0x7f0800df;

        public static int ic_memory = 0x7f0800e0;

        public static int ic_menu = 0x7f0800e1;

        public static int ic_mic = 0x7f0800e2;

        public static int ic_more = 0x7f0800e3;

        public static int ic_open_in_new = 0x7f0800e4;

        public static int ic_person = 0x7f0800e5;

        public static int ic_plus = 0x7f0800e6;

        public static int ic_refresh = 0x7f0800e7;

        public static int ic_share = 0x7f0800e8;

        public static int ic_swap = 0x7f0800e9;

        public static int ic_tab_settings = 0x7f0800ea;

        public static int ic_tab_tasks = 0x7f0800eb;

        public static int ic_toll = 0x7f0800ec;

        public static int ic_trash = 0x7f0800ed;

        public static int ic_waveform = 0x7f0800ee;

        public static int ic_workbench = 0x7f0800ef;

        public static int niannian_logo = 0x7f0800f0;
    }

    public static final class color {

        private color() {}

        public static int aichat_window_bg = 0x7f06001b;

        public static int ic_launcher_background = 0x7f060045;
    }

    public static final class plurals {

        private plurals() {}

        public static int task_dodged_line = 0x7f0e0000;
    }

    public static final class raw {

        private raw() {}

        public static int release_notes = 0x7f0f0000;
    }

    public static final class bool {

        private bool() {}

        public static int home_chip_task_supported = 0x7f050005;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;

        public static int ic_launcher_fg = 0x7f0d0001;

        public static int ic_launcher_mono = 0x7f0d0002;

        public static int ic_launcher_round = 0x7f0d0003;
    }

    public static final class string {

        private string() {}

        public static int account_data_space_default = 0x7f10001b;

        public static int account_data_space_hint = 0x7f10001c;

        public static int account_data_space_own = 0x7f10001d;

        public static int add = 0x7f10001e;

        public static int agent_held_cancel = 0x7f1004a9;

        public static int ai_disclaimer = 0x7f10001f;

        public static int ai_label = 0x7f100020;

        public static int answer_streaming = 0x7f100022;

        public static int app_name = 0x7f100023;

        public static int archive_receipt_deduped = 0x7f100024;

        public static int archive_receipt_saved = 0x7f100025;

        public static int assistant_butler_name = 0x7f100026;

        public static int assistant_butler_need_model = 0x7f100027;

        public static int assistant_general_name = 0x7f100028;

        public static int assistant_switch_to = 0x7f100029;

        public static int attach_add = 0x7f10002a;

        public static int attach_camera = 0x7f10002b;

        public static int attach_file = 0x7f10002c;

        public static int attach_file_unavailable_image_mode = 0x7f10002d;

        public static int attach_panel_close = 0x7f10002e;

        public static int attach_photo = 0x7f10002f;

        public static int attachment_camera_failed = 0x7f100030;

        public static int attachment_file_missing = 0x7f100031;

        public static int attachment_image_desc = 0x7f100032;

        public static int attachment_missing = 0x7f100033;

        public static int attachment_photo_name_fmt = 0x7f100034;

        public static int attachment_preview_unsupported = 0x7f100035;

        public static int attachment_reject_not_text = 0x7f100036;

        public static int attachment_reject_read_failed = 0x7f100037;

        public static int attachment_reject_too_large = 0x7f100038;

        public static int auth_account_hint = 0x7f100039;

        public static int auth_account_label = 0x7f10003a;

        public static int auth_action = 0x7f10003b;

        public static int auth_connecting = 0x7f10003c;

        public static int auth_consent_agree = 0x7f10003d;

        public static int auth_consent_line = 0x7f10003e;

        public static int auth_consent_privacy = 0x7f10003f;

        public static int auth_consent_required_body = 0x7f100040;

        public static int auth_consent_required_body_email = 0x7f100041;

        public static int auth_consent_required_body_phone = 0x7f100042;

        public static int auth_consent_required_title = 0x7f100043;

        public static int auth_consent_terms = 0x7f100044;

        public static int auth_email_auto_register_hint = 0x7f100045;

        public static int auth_email_code_hint = 0x7f100046;

        public static int auth_email_hint = 0x7f100047;

        public static int auth_email_label = 0x7f100048;

        public static int auth_error_authorization = 0x7f100049;

        public static int auth_error_browser = 0x7f10004a;

        public static int auth_error_configuration = 0x7f10004b;

        public static int auth_error_network = 0x7f10004c;

        public static int auth_error_password = 0x7f10004d;

        public static int auth_error_password_web = 0x7f10004e;

        public static int auth_error_phone_code_rejected = 0x7f10004f;

        public static int auth_error_phone_code_resend = 0x7f100050;

        public static int auth_error_phone_code_send = 0x7f100051;

        public static int auth_error_phone_rate_limited = 0x7f100052;

        public static int auth_error_storage = 0x7f100053;

        public static int auth_error_token = 0x7f100054;

        public static int auth_error_wechat_bridge = 0x7f100055;

        public static int auth_error_wechat_not_installed = 0x7f100056;

        public static int auth_error_wechat_unavailable = 0x7f100057;

        public static int auth_finishing = 0x7f100058;

        public static int auth_forgot_action = 0x7f100059;

        public static int auth_gate_explainer = 0x7f10005a;

        public static int auth_gate_local_chip = 0x7f10005b;

        public static int auth_gate_online_chip = 0x7f10005c;

        public static int auth_mode_email = 0x7f10005d;

        public static int auth_mode_password = 0x7f10005e;

        public static int auth_mode_phone = 0x7f10005f;

        public static int auth_or = 0x7f100060;

        public static int auth_partition_claim_confirm = 0x7f100061;

        public static int auth_partition_claim_message = 0x7f100062;

        public static int auth_partition_claim_other = 0x7f100063;

        public static int auth_partition_claim_title = 0x7f100064;

        public static int auth_partition_switch_cancel = 0x7f100065;

        public static int auth_partition_switch_confirm = 0x7f100066;

        public static int auth_partition_switch_message = 0x7f100067;

        public static int auth_password_action = 0x7f100068;

        public static int auth_password_hint = 0x7f100069;

        public static int auth_password_label = 0x7f10006a;

        public static int auth_password_submit = 0x7f10006b;

        public static int auth_phone_auto_register_hint = 0x7f10006c;

        public static int auth_phone_code_countdown = 0x7f10006d;

        public static int auth_phone_code_get = 0x7f10006e;

        public static int auth_phone_code_hint = 0x7f10006f;

        public static int auth_phone_code_label = 0x7f100070;

        public static int auth_phone_code_sending = 0x7f100071;

        public static int auth_phone_hint = 0x7f100072;

        public static int auth_phone_label = 0x7f100073;

        public static int auth_phone_submit = 0x7f100074;

        public static int auth_register_action = 0x7f100075;

        public static int auth_restoring = 0x7f100076;

        public static int auth_sending_code = 0x7f100077;

        public static int auth_signing_in = 0x7f100078;

        public static int auth_terms = 0x7f100079;

        public static int auth_title = 0x7f10007a;

        public static int auth_waiting = 0x7f10007b;

        public static int auth_waiting_web = 0x7f10007c;

        public static int auth_web_close = 0x7f10007d;

        public static int auth_web_title = 0x7f10007e;

        public static int auth_wechat_action = 0x7f10007f;

        public static int auth_wechat_finishing = 0x7f100080;

        public static int auth_wechat_preparing = 0x7f100081;

        public static int auth_wechat_waiting = 0x7f100082;

        public static int avatar_cue_missed = 0x7f100084;

        public static int avatar_cue_noted = 0x7f100085;

        public static int avatar_cue_woke = 0x7f100086;

        public static int avatar_pose_listening = 0x7f100087;

        public static int avatar_pose_paused = 0x7f100088;

        public static int avatar_pose_speaking = 0x7f100089;

        public static int avatar_pose_standby = 0x7f10008a;

        public static int avatar_pose_thinking = 0x7f10008b;

        public static int avatar_pose_waiting = 0x7f10008c;

        public static int avatar_style_glider = 0x7f10008d;

        public static int avatar_style_kitten = 0x7f10008e;

        public static int avatar_style_mochi = 0x7f10008f;

        public static int avatar_style_sprout = 0x7f100090;

        public static int avatar_switch_to_new = 0x7f100091;

        public static int back = 0x7f100092;

        public static int briefing_label_done = 0x7f100093;

        public static int briefing_label_overdue = 0x7f100094;

        public static int briefing_label_today = 0x7f100095;

        public static int briefing_label_upcoming = 0x7f100096;

        public static int butler_open_models = 0x7f100097;

        public static int calendar_perm_grant = 0x7f100098;

        public static int calendar_perm_hint = 0x7f100099;

        public static int calendar_today_title = 0x7f10009a;

        public static int cancel = 0x7f1000a2;

        public static int chat_core_busy = 0x7f1000a3;

        public static int chat_empty_reply = 0x7f1000a4;

        public static int chat_error_retry = 0x7f1000a5;

        public static int chat_reading_docs = 0x7f1000a6;

        public static int chat_scroll_to_latest = 0x7f1000a7;

        public static int chat_searching = 0x7f1000a8;

        public static int chat_stopped = 0x7f1000a9;

        public static int chat_stopping = 0x7f1000aa;

        public static int chat_thinking = 0x7f1000ab;

        public static int common_cancel = 0x7f1000ae;

        public static int confirm_action = 0x7f1004aa;

        public static int consent_agree = 0x7f1000c1;

        public static int consent_decline = 0x7f1000c2;

        public static int consent_decline_exit = 0x7f1000c3;

        public static int consent_decline_reconsider = 0x7f1000c4;

        public static int consent_decline_warning = 0x7f1000c5;

        public static int consent_intro = 0x7f1000c6;

        public static int consent_point_local_body = 0x7f1000c7;

        public static int consent_point_local_title = 0x7f1000c8;

        public static int consent_point_notrack_body = 0x7f1000c9;

        public static int consent_point_notrack_title = 0x7f1000ca;

        public static int consent_point_online_body = 0x7f1000cb;

        public static int consent_point_online_title = 0x7f1000cc;

        public static int consent_point_perms_body = 0x7f1000cd;

        public static int consent_point_perms_title = 0x7f1000ce;

        public static int consent_read_full = 0x7f1000cf;

        public static int consent_title = 0x7f1000d0;


        public static int copied = 0x7f1000d1;

        public static int copy_action = 0x7f1000d2;

        public static int credits_exhausted_hint = 0x7f1000d4;

        public static int credits_fetch_failed = 0x7f1000d5;

        public static int credits_gift = 0x7f1000d6;

        public static int credits_gift_expires_days = 0x7f1000d7;

        public static int credits_gift_expires_today = 0x7f1000d8;

        public static int credits_loading = 0x7f1000d9;

        public static int credits_local_free = 0x7f1000da;

        public static int credits_plans_entry = 0x7f1000db;

        public static int credits_recharge = 0x7f1000dc;

        public static int credits_refresh = 0x7f1000dd;

        public static int credits_refreshing = 0x7f1000de;

        public static int credits_signed_out = 0x7f1000df;

        public static int credits_source_balance = 0x7f1000e0;

        public static int credits_source_plan = 0x7f1000e1;

        public static int credits_title = 0x7f1000e2;

        public static int credits_unavailable = 0x7f1000e3;

        public static int credits_wallet_balance = 0x7f1000e4;

        public static int credits_window_daily = 0x7f1000e5;

        public static int credits_window_hours = 0x7f1000e6;

        public static int credits_window_monthly = 0x7f1000e7;

        public static int credits_window_resets = 0x7f1000e8;

        public static int credits_window_value = 0x7f1000e9;

        public static int credits_window_weekly = 0x7f1000ea;

        public static int decision_accept = 0x7f1000eb;

        public static int decision_accept_for_session = 0x7f1000ec;

        public static int decision_accept_remember = 0x7f1000ed;

        public static int decision_cancel = 0x7f1000ee;

        public static int decision_decline = 0x7f1000ef;

        public static int decision_network_allow = 0x7f1000f0;

        public static int decision_scope_remember = 0x7f1000f1;

        public static int decision_scope_session = 0x7f1000f2;

        public static int default_session_title = 0x7f1000f5;

        public static int download = 0x7f100104;

        public static int drawer_credits_unit = 0x7f100105;

        public static int edit_due_hint = 0x7f100107;

        public static int edit_note_hint = 0x7f100108;

        public static int error_banner_dismiss = 0x7f100109;

        public static int eta_calculating = 0x7f10010a;

        public static int eta_hours = 0x7f10010b;

        public static int eta_minutes = 0x7f10010c;

        public static int eta_under_minute = 0x7f10010d;

        public static int exact_alarm_grant = 0x7f10010e;

        public static int exact_alarm_hint = 0x7f10010f;

        public static int filter_active = 0x7f100113;

        public static int filter_all = 0x7f100114;

        public static int filter_done = 0x7f100115;

        public static int folder_sync_add = 0x7f100116;

        public static int folder_sync_add_wechat = 0x7f100117;

        public static int folder_sync_confirm = 0x7f100118;

        public static int folder_sync_denied = 0x7f100119;

        public static int folder_sync_dropped = 0x7f10011a;

        public static int folder_sync_empty = 0x7f10011b;

        public static int folder_sync_file_count = 0x7f10011c;

        public static int folder_sync_found = 0x7f10011d;

        public static int folder_sync_images_off = 0x7f10011e;

        public static int folder_sync_images_on = 0x7f10011f;

        public static int folder_sync_indexing = 0x7f100120;

        public static int folder_sync_last_scan = 0x7f100121;

        public static int folder_sync_missing = 0x7f1004bf;

        public static int folder_sync_never_scanned = 0x7f100122;

        public static int folder_sync_no_kb = 0x7f100123;

        public static int folder_sync_pause = 0x7f100124;

        public static int folder_sync_paused = 0x7f100125;

        public static int folder_sync_pick_kb = 0x7f100126;

        public static int folder_sync_privacy_normal = 0x7f100127;

        public static int folder_sync_privacy_private = 0x7f100128;

        public static int folder_sync_result = 0x7f100129;

        public static int folder_sync_resume = 0x7f10012a;

        public static int folder_sync_retried = 0x7f10012b;

        public static int folder_sync_scan_now = 0x7f10012c;

        public static int folder_sync_scanning = 0x7f10012d;

        public static int folder_sync_scope_normal = 0x7f10012e;

        public static int folder_sync_scope_private = 0x7f10012f;

        public static int folder_sync_skipped_images = 0x7f100130;

        public static int folder_sync_title = 0x7f100131;

        public static int folder_sync_unavailable = 0x7f100132;

        public static int folder_sync_unbind = 0x7f100133;

        public static int folder_sync_unbind_body = 0x7f100134;

        public static int folder_sync_unbind_keep = 0x7f100135;


        public static int folder_sync_unbind_remove = 0x7f100136;

        public static int folder_sync_unbind_title = 0x7f100137;

        public static int gen_perf = 0x7f100138;

        public static int geo_arrive = 0x7f100139;

        public static int geo_hint = 0x7f10013a;

        public static int geo_leave = 0x7f10013b;

        public static int geo_no_location = 0x7f10013c;

        public static int geo_set_hint = 0x7f10013d;

        public static int greeting_afternoon = 0x7f100141;

        public static int greeting_evening = 0x7f100142;

        public static int greeting_morning = 0x7f100143;

        public static int group_later = 0x7f100144;

        public static int group_none = 0x7f100145;

        public static int group_overdue = 0x7f100146;

        public static int group_today = 0x7f100147;

        public static int group_week = 0x7f100148;

        public static int handoff_accept = 0x7f100149;

        public static int handoff_accepted = 0x7f10014a;

        public static int handoff_dismissed = 0x7f10014b;

        public static int handoff_payload_label = 0x7f10014c;

        public static int handoff_privacy = 0x7f10014d;

        public static int handoff_reason_answer_weak = 0x7f10014e;

        public static int handoff_reason_image_gen = 0x7f10014f;

        public static int handoff_reason_multimodal = 0x7f100150;

        public static int handoff_reason_needs_web = 0x7f100151;

        public static int handoff_reason_too_long = 0x7f100152;

        public static int handoff_title = 0x7f100153;

        public static int handoff_title_answer_weak = 0x7f100154;

        public static int home_chip_agenda = 0x7f100155;

        public static int home_chip_contract_fill = 0x7f100156;

        public static int home_chip_contract_label = 0x7f100157;

        public static int home_chip_local_file_fill = 0x7f100158;

        public static int home_chip_local_file_label = 0x7f100159;

        public static int home_chip_memory_fill = 0x7f10015a;

        public static int home_chip_memory_label = 0x7f10015b;

        public static int home_chip_task = 0x7f10015c;

        public static int home_chip_trip_fill = 0x7f10015d;

        public static int home_chip_trip_label = 0x7f10015e;

        public static int home_date_pattern = 0x7f10015f;

        public static int home_more_tasks = 0x7f100160;

        public static int home_task_all_day = 0x7f100161;

        public static int home_task_date_pattern = 0x7f100162;

        public static int home_task_overdue_at = 0x7f100163;

        public static int home_task_yesterday = 0x7f100164;

        public static int home_today_count = 0x7f100165;

        public static int home_today_count_overdue = 0x7f100166;

        public static int home_today_title = 0x7f100167;

        public static int image_generating = 0x7f100168;

        public static int image_mode_placeholder = 0x7f100169;

        public static int image_save_failed = 0x7f10016a;

        public static int image_save_kb_failed = 0x7f10016b;

        public static int image_save_no_permission = 0x7f10016c;

        public static int image_save_to_gallery = 0x7f10016d;

        public static int image_save_to_kb = 0x7f10016e;

        public static int image_saved = 0x7f10016f;

        public static int image_saved_kb = 0x7f100170;

        public static int image_tool_chip = 0x7f100171;

        public static int input_listening = 0x7f100174;

        public static int input_placeholder = 0x7f100175;

        public static int kb_add_file = 0x7f100177;


        public static int kb_back = 0x7f100178;

        public static int kb_cancel_index = 0x7f100179;

        public static int kb_cancel_index_too_late = 0x7f10017a;

        public static int kb_create = 0x7f10017b;

        public static int kb_dedup_notice = 0x7f10017c;

        public static int kb_delete = 0x7f10017d;

        public static int kb_empty = 0x7f10017e;

        public static int kb_empty_indexed = 0x7f1004ae;

        public static int kb_empty_unindexed = 0x7f1004af;

        public static int kb_enrich = 0x7f10017f;

        public static int kb_files_empty = 0x7f100180;

        public static int kb_filter_all = 0x7f100181;

        public static int kb_index_failed_fmt = 0x7f100182;

        public static int kb_more_actions = 0x7f1004b0;

        public static int kb_new_placeholder = 0x7f100183;


        public static int kb_open = 0x7f100184;

        public static int kb_open_failed = 0x7f100185;

        public static int kb_open_filesheet = 0x7f1004b2;

        public static int kb_pick_file = 0x7f1004b3;

        public static int kb_private_badge = 0x7f100186;

        public static int kb_private_toggle = 0x7f100187;

        public static int kb_private_toggle_off_desc = 0x7f100188;

        public static int kb_private_toggle_on_desc = 0x7f100189;

        public static int kb_reindex = 0x7f10018a;

        public static int kb_related_close = 0x7f10018b;

        public static int kb_related_empty = 0x7f10018c;

        public static int kb_related_title = 0x7f10018d;

        public static int kb_section_related = 0x7f1004b4;

        public static int kb_section_unindexed = 0x7f1004b5;

        public static int kb_share = 0x7f10018e;

        public static int kb_share_failed = 0x7f10018f;

        public static int kb_source_gone = 0x7f100190;

        public static int kb_source_page = 0x7f100191;

        public static int kb_source_personal = 0x7f1004b6;

        public static int kb_source_pool = 0x7f1004b7;

        public static int kb_sources_count = 0x7f100192;

        public static int kb_status_failed = 0x7f100193;

        public static int kb_status_files = 0x7f1004b8;

        public static int kb_status_indexing = 0x7f100194;

        public static int kb_status_no_text = 0x7f100195;

        public static int kb_status_pending = 0x7f100196;

        public static int kb_status_private = 0x7f1004b9;

        public static int kb_status_ready = 0x7f100197;

        public static int kb_status_sync = 0x7f1004ba;

        public static int kb_tag_chat = 0x7f100198;

        public static int kb_tag_folder = 0x7f100199;

        public static int kb_tag_share = 0x7f10019a;

        public static int kb_title = 0x7f10019b;

        public static int kb_unsupported_notice = 0x7f10019c;

        public static int kbsheet_empty_key = 0x7f1004bb;

        public static int kbsheet_hint = 0x7f1004bc;

        public static int lead_15m = 0x7f10019d;

        public static int lead_1d = 0x7f10019e;

        public static int lead_1h = 0x7f10019f;

        public static int lead_30m = 0x7f1001a0;

        public static int lead_5m = 0x7f1001a1;

        public static int lead_custom = 0x7f1001a2;

        public static int lead_none = 0x7f1001a3;

        public static int legal_agreements_title = 0x7f1001a4;

        public static int legal_body_data_collection = 0x7f1001a5;

        public static int legal_body_privacy_policy = 0x7f1001a6;

        public static int legal_body_third_party_sharing = 0x7f1001a7;

        public static int legal_body_user_agreement = 0x7f1001a8;

        public static int legal_entry_app_permissions = 0x7f1001a9;

        public static int legal_entry_data_collection = 0x7f1001aa;

        public static int legal_entry_privacy_policy = 0x7f1001ab;

        public static int legal_entry_third_party_sharing = 0x7f1001ac;

        public static int legal_entry_user_agreement = 0x7f1001ad;

        public static int legal_perm_audio_settings = 0x7f1001ae;

        public static int legal_perm_audio_settings_desc = 0x7f1001af;

        public static int legal_perm_boot = 0x7f1001b0;

        public static int legal_perm_boot_desc = 0x7f1001b1;

        public static int legal_perm_calendar = 0x7f1001b2;

        public static int legal_perm_calendar_desc = 0x7f1001b3;

        public static int legal_perm_exact_alarm = 0x7f1001b4;

        public static int legal_perm_exact_alarm_desc = 0x7f1001b5;

        public static int legal_perm_fgs = 0x7f1001b6;

        public static int legal_perm_fgs_data = 0x7f1001b7;

        public static int legal_perm_fgs_data_desc = 0x7f1001b8;

        public static int legal_perm_fgs_desc = 0x7f1001b9;

        public static int legal_perm_fgs_location = 0x7f1001ba;

        public static int legal_perm_fgs_location_desc = 0x7f1001bb;

        public static int legal_perm_fgs_mic = 0x7f1001bc;

        public static int legal_perm_fgs_mic_desc = 0x7f1001bd;

        public static int legal_perm_fullscreen_intent = 0x7f1001be;

        public static int legal_perm_fullscreen_intent_desc = 0x7f1001bf;

        public static int legal_perm_internet = 0x7f1001c0;

        public static int legal_perm_internet_desc = 0x7f1001c1;

        public static int legal_perm_location = 0x7f1001c2;

        public static int legal_perm_location_desc = 0x7f1001c3;

        public static int legal_perm_manage_hint = 0x7f1001c4;

        public static int legal_perm_mic = 0x7f1001c5;

        public static int legal_perm_mic_desc = 0x7f1001c6;

        public static int legal_perm_notification = 0x7f1001c7;

        public static int legal_perm_notification_desc = 0x7f1001c8;

        public static int legal_perm_sms = 0x7f1001c9;

        public static int legal_perm_sms_desc = 0x7f1001ca;

        public static int legal_perm_static_desc = 0x7f1001cb;

        public static int legal_perm_static_header = 0x7f1001cc;

        public static int legal_perm_status_off = 0x7f1001cd;

        public static int legal_perm_status_on = 0x7f1001ce;

        public static int list_filter_all = 0x7f1001cf;

        public static int list_hint = 0x7f1001d0;

        public static int main_tab_chat = 0x7f10020a;

        public static int main_tab_studio = 0x7f10020b;

        public static int main_tab_work = 0x7f10020c;

        public static int make_image_action = 0x7f10020d;

        public static int mem_kind_fact = 0x7f10020e;

        public static int mem_kind_person = 0x7f10020f;

        public static int mem_kind_preference = 0x7f100210;

        public static int mem_kind_project = 0x7f100211;

        public static int memories_back = 0x7f100212;

        public static int memories_hint = 0x7f100213;

        public static int memories_title = 0x7f100214;

        public static int memory_add = 0x7f100215;

        public static int memory_add_placeholder = 0x7f100216;

        public static int memory_clear = 0x7f100217;

        public static int memory_clear_body = 0x7f1004bd;

        public static int memory_clear_confirm = 0x7f100218;

        public static int memory_delete = 0x7f100219;

        public static int memory_deleted = 0x7f10021a;

        public static int memory_empty = 0x7f10021b;

        public static int memory_from_chat = 0x7f10021c;

        public static int memory_from_manual = 0x7f10021d;

        public static int memory_from_session = 0x7f10021e;

        public static int memory_note_saved = 0x7f10021f;

        public static int memory_note_undone = 0x7f100220;

        public static int memory_undo = 0x7f100221;

        public static int model_delete = 0x7f100222;


        public static int model_delete_confirm_msg = 0x7f100223;

        public static int model_delete_confirm_title = 0x7f100224;

        public static int model_in_use = 0x7f100225;

        public static int model_kind_app = 0x7f100226;

        public static int model_kind_asr = 0x7f100227;

        public static int model_kind_embed = 0x7f100228;

        public static int model_kind_kws = 0x7f100229;

        public static int model_kind_llm = 0x7f10022a;

        public static int model_kind_tts = 0x7f10022b;

        public static int model_loading = 0x7f10022c;

        public static int model_ready = 0x7f10022d;

        public static int model_retrying = 0x7f10022e;

        public static int models_cloud_hint = 0x7f10022f;

        public static int models_title = 0x7f100230;

        public static int nav_hint_dismiss = 0x7f100231;

        public static int nav_hint_moved = 0x7f100232;

        public static int nn_badge_local = 0x7f100234;

        public static int onb_cellular_msg = 0x7f100238;

        public static int onb_cellular_title = 0x7f100239;

        public static int onb_check_abi = 0x7f10023a;

        public static int onb_check_cpu = 0x7f10023b;

        public static int onb_check_disk = 0x7f10023c;

        public static int onb_check_fail = 0x7f10023d;

        public static int onb_check_pass = 0x7f10023e;

        public static int onb_check_ram = 0x7f10023f;

        public static int onb_check_title = 0x7f100240;

        public static int onb_continue = 0x7f100241;

        public static int onb_disk_low = 0x7f100242;

        public static int onb_done_kb_high = 0x7f100243;

        public static int onb_done_kb_low = 0x7f100244;

        public static int onb_done_sub = 0x7f100245;

        public static int onb_done_title = 0x7f100246;

        public static int onb_download_all = 0x7f100247;

        public static int onb_download_bg = 0x7f100248;

        public static int onb_download_done = 0x7f100249;

        public static int onb_download_later = 0x7f10024a;

        public static int onb_feat_assistants_desc = 0x7f10024b;

        public static int onb_feat_assistants_title = 0x7f10024c;

        public static int onb_feat_memory_desc = 0x7f10024d;

        public static int onb_feat_memory_title = 0x7f10024e;

        public static int onb_feat_tasks_desc = 0x7f10024f;

        public static int onb_feat_tasks_title = 0x7f100250;

        public static int onb_feat_voice_desc = 0x7f100251;

        public static int onb_feat_voice_title = 0x7f100252;

        public static int onb_grade_cpu = 0x7f100253;

        public static int onb_grade_local = 0x7f100254;

        public static int onb_grade_online = 0x7f100255;

        public static int onb_grade_slow_cpu = 0x7f100256;

        public static int onb_grade_unsupported = 0x7f100257;

        public static int onb_local_desc = 0x7f100258;

        public static int onb_local_title = 0x7f100259;

        public static int onb_model_failed = 0x7f10025a;

        public static int onb_model_ready = 0x7f10025b;

        public static int onb_model_retrying = 0x7f10025c;

        public static int onb_next = 0x7f10025d;

        public static int onb_online_desc = 0x7f10025e;

        public static int onb_online_desc_cpu = 0x7f10025f;

        public static int onb_online_desc_slow_cpu = 0x7f100260;

        public static int onb_online_title = 0x7f100261;

        public static int onb_skip = 0x7f100262;

        public static int onb_start = 0x7f100263;

        public static int onb_total_download = 0x7f100264;

        public static int onb_tour_done = 0x7f100265;

        public static int onb_welcome_sub = 0x7f100266;

        public static int onb_welcome_title = 0x7f100267;

        public static int payment_amount_plan = 0x7f100268;

        public static int payment_amount_recharge = 0x7f100269;

        public static int payment_check = 0x7f10026a;

        public static int payment_closed = 0x7f10026b;

        public static int payment_dismiss = 0x7f10026c;

        public static int payment_open_cashier = 0x7f10026d;

        public static int payment_paid = 0x7f10026e;

        public static int payment_place_failed = 0x7f10026f;

        public static int payment_timeout = 0x7f100270;

        public static int payment_waiting = 0x7f100271;

        public static int plans_claim = 0x7f100272;

        public static int plans_claim_failed = 0x7f100273;

        public static int plans_claim_rule = 0x7f100274;

        public static int plans_claimed = 0x7f100275;

        public static int plans_claimed_cta = 0x7f100276;

        public static int plans_cmp_chats = 0x7f100277;

        public static int plans_cmp_daily = 0x7f100278;

        public static int plans_cmp_monthly = 0x7f100279;

        public static int plans_cmp_note = 0x7f10027a;

        public static int plans_cmp_price = 0x7f10027b;

        public static int plans_cmp_tasks = 0x7f10027c;

        public static int plans_current = 0x7f10027d;

        public static int plans_downgrade = 0x7f10027e;

        public static int plans_empty = 0x7f10027f;

        public static int plans_estimate = 0x7f100280;

        public static int plans_estimate_tasks = 0x7f100281;

        public static int plans_expires = 0x7f100282;

        public static int plans_expires_free = 0x7f100283;

        public static int plans_fetch_failed = 0x7f100284;

        public static int plans_guide_chat = 0x7f100285;

        public static int plans_guide_chat_cost = 0x7f100286;

        public static int plans_guide_lead = 0x7f100287;

        public static int plans_guide_long = 0x7f100288;

        public static int plans_guide_long_cost = 0x7f100289;

        public static int plans_guide_rules = 0x7f10028a;

        public static int plans_guide_task = 0x7f10028b;

        public static int plans_guide_task_cost = 0x7f10028c;

        public static int plans_guide_title = 0x7f10028d;

        public static int plans_loading = 0x7f10028e;

        public static int plans_need_sign_in = 0x7f10028f;

        public static int plans_note_binding = 0x7f100290;

        public static int plans_note_scope = 0x7f100291;

        public static int plans_note_softgate = 0x7f100292;

        public static int plans_price_free = 0x7f100293;

        public static int plans_renew = 0x7f100294;

        public static int plans_subscribe = 0x7f100295;

        public static int plans_title = 0x7f100296;

        public static int plans_upgrade = 0x7f100297;

        public static int priority_high = 0x7f100298;

        public static int priority_low = 0x7f100299;

        public static int priority_mid = 0x7f10029a;

        public static int priority_none = 0x7f10029b;

        public static int private_hint_accept = 0x7f10029c;

        public static int private_hint_accepted = 0x7f10029d;

        public static int private_hint_body = 0x7f10029e;

        public static int private_hint_dismissed = 0x7f10029f;

        public static int private_hint_privacy = 0x7f1002a0;

        public static int private_hint_title = 0x7f1002a1;

        public static int profile_empty = 0x7f1002a2;

        public static int profile_refresh = 0x7f1002a3;

        public static int profile_style = 0x7f1002a4;

        public static int profile_title = 0x7f1002a5;

        public static int reasoning_collapse = 0x7f1002a8;

        public static int reasoning_expand = 0x7f1002a9;

        public static int recall_about = 0x7f1002aa;

        public static int recall_dismiss = 0x7f1002ab;

        public static int recall_open = 0x7f1002ac;

        public static int recall_title = 0x7f1002ad;

        public static int recharge_confirm = 0x7f1002ae;

        public static int recharge_hint = 0x7f1002af;

        public static int recharge_invalid = 0x7f1002b0;

        public static int recharge_title = 0x7f1002b1;

        public static int reschedule_apply = 0x7f1002b8;

        public static int reschedule_item = 0x7f1002b9;

        public static int reschedule_note_title = 0x7f1002ba;

        public static int resume_title = 0x7f1002bb;

        public static int retry = 0x7f1002bc;

        public static int save = 0x7f1002bd;

        public static int section_due = 0x7f1002bf;

        public static int section_geo = 0x7f1002c0;

        public static int section_lead = 0x7f1002c1;

        public static int section_list = 0x7f1002c2;

        public static int section_note = 0x7f1002c3;

        public static int section_priority = 0x7f1002c4;

        public static int section_sms = 0x7f1002c5;

        public static int section_subtasks = 0x7f1002c6;

        public static int section_tags = 0x7f1002c7;

        public static int section_title = 0x7f1002c8;

        public static int send = 0x7f1002ca;

        public static int session_delete = 0x7f1002cb;

        public static int session_group_earlier = 0x7f1002cc;

        public static int session_group_today = 0x7f1002cd;

        public static int session_new = 0x7f1002ce;

        public static int session_new_butler = 0x7f1002cf;

        public static int session_new_general = 0x7f1002d0;

        public static int sessions_close = 0x7f1002d1;

        public static int sessions_open = 0x7f1002d2;

        public static int settings_account_signed_out = 0x7f1002d3;

        public static int settings_account_signin_hint = 0x7f1002d4;

        public static int settings_account_status = 0x7f1002d5;

        public static int settings_agreements_desc = 0x7f1002d6;

        public static int settings_auto_enrich = 0x7f1002d7;

        public static int settings_auto_enrich_desc = 0x7f1002d8;

        public static int settings_avatar = 0x7f1002d9;

        public static int settings_avatar_desc = 0x7f1002da;

        public static int settings_cat_about = 0x7f1002db;

        public static int settings_cat_about_desc = 0x7f1002dc;

        public static int settings_cat_assistant = 0x7f1002dd;

        public static int settings_cat_assistant_desc = 0x7f1002de;

        public static int settings_cat_kb = 0x7f1002df;

        public static int settings_cat_kb_desc = 0x7f1002e0;

        public static int settings_cat_privacy = 0x7f1002e1;

        public static int settings_cat_privacy_desc = 0x7f1002e2;

        public static int settings_cat_sync = 0x7f1002e3;

        public static int settings_cat_sync_desc = 0x7f1002e4;

        public static int settings_cat_voice = 0x7f1002e5;

        public static int settings_cat_voice_desc = 0x7f1002e6;

        public static int settings_changelog = 0x7f1002e7;

        public static int settings_changelog_desc = 0x7f1002e8;

        public static int settings_changelog_empty = 0x7f1002e9;

        public static int settings_check_update = 0x7f1002ea;

        public static int settings_credits_desc = 0x7f1002eb;

        public static int settings_folder_sync = 0x7f1002ec;

        public static int settings_folder_sync_desc = 0x7f1002ed;

        public static int settings_footer_ai = 0x7f1002ee;

        public static int settings_full_duplex = 0x7f1002ef;

        public static int settings_full_duplex_desc = 0x7f1002f0;

        public static int settings_group_account = 0x7f1002f1;

        public static int settings_group_kb_auto = 0x7f1002f2;

        public static int settings_group_reminder = 0x7f1002f3;

        public static int settings_group_tts = 0x7f1002f4;

        public static int settings_group_wake = 0x7f1002f5;

        public static int settings_group_weather = 0x7f1002f6;

        public static int settings_home_group_account = 0x7f1002f7;

        public static int settings_home_group_features = 0x7f1002f8;

        public static int settings_incognito = 0x7f1002f9;

        public static int settings_incognito_desc = 0x7f1002fa;

        public static int settings_kb_archive = 0x7f1002fb;

        public static int settings_kb_archive_desc = 0x7f1002fc;

        public static int settings_kb_auto = 0x7f1002fd;

        public static int settings_kb_auto_desc = 0x7f1002fe;

        public static int settings_kb_image_caption = 0x7f1002ff;

        public static int settings_kb_image_caption_desc = 0x7f100300;

        public static int settings_knowledge = 0x7f100301;

        public static int settings_knowledge_desc = 0x7f100302;

        public static int settings_llm_api_key = 0x7f100303;

        public static int settings_llm_api_key_desc = 0x7f100304;

        public static int settings_llm_api_key_empty = 0x7f100305;

        public static int settings_llm_base_url = 0x7f100306;

        public static int settings_llm_base_url_desc = 0x7f100307;

        public static int settings_llm_base_url_placeholder = 0x7f100308;

        public static int settings_llm_cleartext = 0x7f100309;

        public static int settings_llm_custom = 0x7f10030a;

        public static int settings_llm_custom_desc = 0x7f10030b;

        public static int settings_llm_incomplete = 0x7f10030c;

        public static int settings_llm_model = 0x7f10030d;

        public static int settings_llm_model_desc = 0x7f10030e;

        public static int settings_llm_model_placeholder = 0x7f10030f;

        public static int settings_llm_preset = 0x7f100310;

        public static int settings_llm_scope = 0x7f100311;

        public static int settings_llm_service = 0x7f100312;

        public static int settings_llm_service_desc = 0x7f100313;

        public static int settings_llm_test = 0x7f100314;

        public static int settings_llm_test_action = 0x7f100315;

        public static int settings_llm_test_desc = 0x7f100316;

        public static int settings_llm_testing = 0x7f100317;

        public static int settings_memory = 0x7f100318;

        public static int settings_memory_desc = 0x7f100319;

        public static int settings_models_desc = 0x7f10031a;

        public static int settings_permissions_desc = 0x7f10031b;

        public static int settings_persona = 0x7f10031c;

        public static int settings_persona_desc = 0x7f10031d;

        public static int settings_persona_placeholder = 0x7f10031e;

        public static int settings_sign_out = 0x7f10031f;


        public static int settings_sign_out_message = 0x7f100320;

        public static int settings_sign_out_title = 0x7f100321;

        public static int settings_sms_contacts = 0x7f100322;

        public static int settings_sms_contacts_desc = 0x7f100323;

        public static int settings_style_preset = 0x7f100324;

        public static int settings_title = 0x7f100325;

        public static int settings_tour = 0x7f100326;

        public static int settings_tour_desc = 0x7f100327;

        public static int settings_tts_speed = 0x7f100328;

        public static int settings_tts_voice = 0x7f100329;

        public static int settings_update_available = 0x7f10032a;

        public static int settings_update_checking = 0x7f10032b;

        public static int settings_update_latest = 0x7f10032c;

        public static int settings_update_tap = 0x7f10032d;

        public static int settings_value_unset = 0x7f10032e;

        public static int settings_version = 0x7f10032f;

        public static int settings_voice_played = 0x7f100330;

        public static int settings_voice_played_fallback = 0x7f100331;

        public static int settings_voice_playing = 0x7f100332;

        public static int settings_voice_preview_text = 0x7f100333;

        public static int settings_voice_reminder = 0x7f100334;

        public static int settings_voice_reminder_desc = 0x7f100335;

        public static int settings_voice_test = 0x7f100336;

        public static int settings_voice_unavailable = 0x7f100337;

        public static int settings_wake = 0x7f100338;

        public static int settings_wake_desc_downloading = 0x7f100339;

        public static int settings_wake_desc_failed = 0x7f10033a;

        public static int settings_wake_desc_missing = 0x7f10033b;

        public static int settings_wake_desc_ready = 0x7f10033c;

        public static int settings_wake_desc_verifying = 0x7f10033d;

        public static int settings_wake_fullscreen = 0x7f10033e;

        public static int settings_wake_fullscreen_desc = 0x7f10033f;

        public static int settings_wake_fullscreen_granted = 0x7f100340;

        public static int settings_wake_keywords = 0x7f100341;

        public static int settings_wake_keywords_default = 0x7f100342;

        public static int settings_wake_keywords_desc = 0x7f100343;

        public static int settings_wake_keywords_placeholder = 0x7f100344;

        public static int settings_weather_city = 0x7f100345;

        public static int settings_weather_city_desc = 0x7f100346;

        public static int settings_weather_city_placeholder = 0x7f100347;

        public static int settings_weather_location = 0x7f100348;

        public static int settings_weather_location_desc = 0x7f100349;

        public static int settings_weather_location_grant = 0x7f10034a;

        public static int settings_weather_location_granted = 0x7f10034b;

        public static int share_confirm = 0x7f10034c;

        public static int share_count = 0x7f10034d;

        public static int share_count_more = 0x7f10034e;

        public static int share_dropped = 0x7f10034f;

        public static int share_loading_kbs = 0x7f100350;

        public static int share_need_consent = 0x7f100351;

        public static int share_nothing_usable = 0x7f100352;

        public static int share_open_elsewhere = 0x7f100353;

        public static int share_receipt_added = 0x7f100354;

        public static int share_receipt_deduped = 0x7f100355;

        public static int share_receipt_failed = 0x7f100356;

        public static int share_shortcut_long_label = 0x7f100357;

        public static int share_skipped_unsupported = 0x7f100358;

        public static int share_target_label = 0x7f100359;

        public static int share_title = 0x7f10035a;


        public static int slow_cpu_confirm_msg = 0x7f10035b;

        public static int slow_cpu_confirm_ok = 0x7f10035c;

        public static int slow_cpu_confirm_title = 0x7f10035d;

        public static int sms_body_hint = 0x7f10035e;

        public static int sms_body_template = 0x7f10035f;

        public static int sms_body_template_due = 0x7f100360;

        public static int sms_contact_delete = 0x7f100361;

        public static int sms_contact_delete_confirm = 0x7f100362;

        public static int sms_contact_delete_in_use = 0x7f100363;

        public static int sms_contact_editing = 0x7f100364;

        public static int sms_contact_name_hint = 0x7f100365;

        public static int sms_contact_note_hint = 0x7f100366;

        public static int sms_contact_phone_hint = 0x7f100367;

        public static int sms_contacts_empty = 0x7f100368;

        public static int sms_contacts_hint = 0x7f100369;

        public static int sms_contacts_title = 0x7f10036a;

        public static int sms_err_contact_missing = 0x7f10036b;

        public static int sms_err_generic = 0x7f10036c;

        public static int sms_err_limit_exceeded = 0x7f10036d;

        public static int sms_err_no_permission = 0x7f10036e;

        public static int sms_err_no_service = 0x7f10036f;

        public static int sms_err_radio_off = 0x7f100370;

        public static int sms_length_hint = 0x7f100373;

        public static int sms_manage_contacts = 0x7f100374;

        public static int sms_permission_hint = 0x7f100376;

        public static int sms_section_hint = 0x7f100378;

        public static int sms_status_failed = 0x7f10037b;

        public static int sms_status_sent = 0x7f10037c;

        public static int speed_fast = 0x7f10037e;

        public static int speed_normal = 0x7f10037f;

        public static int speed_slow = 0x7f100380;

        public static int stop = 0x7f100385;

        public static int studio_back = 0x7f100386;

        public static int studio_busy = 0x7f100387;

        public static int studio_chip_fix = 0x7f100388;

        public static int studio_chip_remove = 0x7f100389;

        public static int studio_cost = 0x7f10038a;

        public static int studio_count_1 = 0x7f10038b;

        public static int studio_count_2 = 0x7f10038c;

        public static int studio_count_label = 0x7f10038d;

        public static int studio_delete_version = 0x7f10038e;

        public static int studio_delete_work = 0x7f10038f;

        public static int studio_drawing = 0x7f100390;

        public static int studio_empty = 0x7f100391;

        public static int studio_fail_auth = 0x7f100392;

        public static int studio_fail_content = 0x7f100393;

        public static int studio_fail_content_input = 0x7f100394;

        public static int studio_fail_content_output = 0x7f100395;

        public static int studio_fail_credits = 0x7f100396;

        public static int studio_fail_generic = 0x7f100397;

        public static int studio_fail_rate_limited = 0x7f100398;

        public static int studio_fail_timeout = 0x7f100399;

        public static int studio_fail_upstream = 0x7f10039a;

        public static int studio_gate_l1 = 0x7f10039b;

        public static int studio_gate_l2 = 0x7f10039c;

        public static int studio_gate_l3 = 0x7f10039d;

        public static int studio_gate_title = 0x7f10039e;

        public static int studio_generating = 0x7f10039f;

        public static int studio_go = 0x7f1003a0;

        public static int studio_held_line = 0x7f1003a1;

        public static int studio_import = 0x7f1003a2;

        public static int studio_interrupted = 0x7f1003a3;

        public static int studio_leave_hint = 0x7f1003a4;

        public static int studio_media_quota = 0x7f1003a5;

        public static int studio_new = 0x7f1003a6;

        public static int studio_new_title = 0x7f1003a7;

        public static int studio_not_leaf = 0x7f1003a8;

        public static int studio_placeholder_new = 0x7f1003a9;

        public static int studio_placeholder_region = 0x7f1003aa;

        public static int studio_placeholder_whole = 0x7f1003ab;

        public static int studio_region_too_small = 0x7f1003ac;

        public static int studio_retry = 0x7f1003ad;

        public static int studio_revise = 0x7f1003ae;

        public static int studio_size_label = 0x7f1003af;

        public static int studio_size_landscape = 0x7f1003b0;

        public static int studio_size_portrait = 0x7f1003b1;

        public static int studio_size_square = 0x7f1003b2;

        public static int studio_tool_brush = 0x7f1003b3;

        public static int studio_tool_clear = 0x7f1003b4;

        public static int studio_tool_erase = 0x7f1003b5;

        public static int studio_tool_lasso = 0x7f1003b6;

        public static int studio_tool_undo = 0x7f1003b7;

        public static int studio_unavailable = 0x7f1003b8;

        public static int studio_versions_loading = 0x7f1003b9;

        public static int studio_work_meta = 0x7f1003ba;

        public static int style_auto = 0x7f1003bb;

        public static int style_concise = 0x7f1003bc;

        public static int style_detailed = 0x7f1003bd;

        public static int style_friendly = 0x7f1003be;

        public static int style_professional = 0x7f1003bf;

        public static int subtask_hint = 0x7f1003c0;

        public static int sync_consent_agree = 0x7f1003c2;

        public static int sync_consent_body = 0x7f1003c3;

        public static int sync_consent_later = 0x7f1003c4;

        public static int sync_consent_title = 0x7f1003c5;

        public static int sync_delete_cloud = 0x7f1003c6;

        public static int sync_delete_cloud_action = 0x7f1003c7;

        public static int sync_delete_cloud_desc = 0x7f1003c8;

        public static int sync_delete_confirm_action = 0x7f1003c9;

        public static int sync_delete_confirm_body = 0x7f1003ca;

        public static int sync_delete_confirm_title = 0x7f1003cb;

        public static int sync_group_data = 0x7f1003cc;

        public static int sync_kb_master = 0x7f1003cd;

        public static int sync_kb_master_desc = 0x7f1003ce;

        public static int sync_master = 0x7f1003cf;

        public static int sync_master_desc = 0x7f1003d0;

        public static int sync_pending_suffix = 0x7f1003d1;

        public static int sync_scope_footer = 0x7f1003d2;

        public static int sync_state_detail_suffix = 0x7f1003d3;

        public static int sync_state_error = 0x7f1003d4;

        public static int sync_state_idle = 0x7f1003d5;

        public static int sync_state_off = 0x7f1003d6;

        public static int sync_state_syncing = 0x7f1003d7;

        public static int sync_state_unauthorized = 0x7f1003d8;

        public static int sync_status = 0x7f1003d9;

        public static int tab_settings = 0x7f1003db;

        public static int tab_tasks = 0x7f1003dc;

        public static int tag_hint = 0x7f1003dd;

        public static int task_auto_created = 0x7f1003de;

        public static int task_auto_undo = 0x7f1003df;

        public static int task_auto_undone = 0x7f1003e0;

        public static int task_auto_view = 0x7f1003e1;

        public static int task_complete = 0x7f1003e2;

        public static int task_create = 0x7f1003e3;

        public static int task_defer_again = 0x7f1003e4;

        public static int task_delete = 0x7f1003e5;

        public static int task_delete_title = 0x7f1004c1;

        public static int task_detail_title = 0x7f1003e6;

        public static int task_drop = 0x7f1003e7;

        public static int task_drop_undo = 0x7f1003e8;

        public static int task_dropped = 0x7f1003e9;

        public static int task_due_prefix = 0x7f1003ea;

        public static int task_expand = 0x7f1003eb;

        public static int task_input_placeholder = 0x7f1003ec;

        public static int task_no_due = 0x7f1003ed;

        public static int task_parse_failed = 0x7f1003ee;

        public static int task_recurring = 0x7f1003ef;

        public static int task_save = 0x7f1003f0;

        public static int task_schedule_hint = 0x7f1003f1;

        public static int task_suggest_accept = 0x7f1003f2;

        public static int task_suggest_creating = 0x7f1003f3;

        public static int task_suggest_decline = 0x7f1003f4;

        public static int task_suggest_dismissed = 0x7f1003f5;

        public static int task_suggest_title = 0x7f1003f6;

        public static int task_title_hint = 0x7f1003f7;

        public static int task_voice = 0x7f1003f8;

        public static int tasks_empty_hint = 0x7f1003f9;

        public static int tasks_title = 0x7f1003fa;

        public static int timer_background_confirm = 0x7f1003fc;

        public static int timer_background_restricted_body = 0x7f1003fd;

        public static int timer_background_settings = 0x7f1003fe;

        public static int timer_cancel = 0x7f1003ff;

        public static int timer_card_title = 0x7f100400;

        public static int timer_failed_body = 0x7f100402;

        public static int timer_fire_at = 0x7f100403;

        public static int timer_fired_body = 0x7f100404;

        public static int timer_permission_body = 0x7f100407;

        public static int timer_permission_grant = 0x7f100408;

        public static int timer_permission_open_failed = 0x7f100409;

        public static int timer_remaining = 0x7f10040a;

        public static int timer_status_background_restricted = 0x7f10040b;

        public static int timer_status_cancelled = 0x7f10040c;

        public static int timer_status_failed = 0x7f10040d;

        public static int timer_status_fired = 0x7f10040e;

        public static int timer_status_permission_required = 0x7f10040f;

        public static int timer_status_running = 0x7f100410;

        public static int tts_unsupported = 0x7f100413;

        public static int update_background = 0x7f100414;

        public static int update_cancel_download = 0x7f100415;

        public static int update_cellular_msg = 0x7f100416;

        public static int update_cellular_ok = 0x7f100417;

        public static int update_cellular_title = 0x7f100418;

        public static int update_check_failed = 0x7f100419;

        public static int update_debug_caveat = 0x7f10041a;

        public static int update_forced_hint = 0x7f10041b;

        public static int update_install = 0x7f10041c;

        public static int update_kind_feature = 0x7f10041d;

        public static int update_kind_fix = 0x7f10041e;

        public static int update_kind_improve = 0x7f10041f;

        public static int update_later = 0x7f100420;

        public static int update_now = 0x7f100421;

        public static int update_size = 0x7f100422;

        public static int update_skip = 0x7f100423;

        public static int update_title = 0x7f100424;

        public static int use_model = 0x7f100425;

        public static int verifying = 0x7f100426;

        public static int voice_aisbabyxu = 0x7f100427;

        public static int voice_aisjiuxu = 0x7f100428;

        public static int voice_aisxping = 0x7f100429;

        public static int voice_chat = 0x7f10042a;

        public static int voice_exit = 0x7f10042b;

        public static int voice_speaking = 0x7f10042c;

        public static int voice_speaking_interrupt = 0x7f10042d;

        public static int voice_start = 0x7f10042e;

        public static int voice_stop = 0x7f10042f;

        public static int voice_thinking = 0x7f100430;

        public static int voice_to_keyboard = 0x7f100431;

        public static int voice_xiaoyan = 0x7f100432;

        public static int whats_new_ok = 0x7f100437;

        public static int whats_new_title = 0x7f100438;

        public static int workbench_approval_command_title = 0x7f100439;

        public static int workbench_approval_expired = 0x7f10043a;

        public static int workbench_approval_file_title = 0x7f10043b;

        public static int workbench_approval_resolved = 0x7f10043c;

        public static int workbench_approval_tag = 0x7f10043d;

        public static int workbench_attach_cd = 0x7f10043e;

        public static int workbench_attach_confirm_body = 0x7f10043f;

        public static int workbench_attach_confirm_go = 0x7f1004c2;

        public static int workbench_attach_confirm_title = 0x7f100440;

        public static int workbench_attach_failed = 0x7f100441;

        public static int workbench_attach_too_large = 0x7f100442;

        public static int workbench_attach_upload = 0x7f100443;

        public static int workbench_channel_approval = 0x7f100444;

        public static int workbench_channel_name = 0x7f100445;

        public static int workbench_delivering = 0x7f100446;

        public static int workbench_diff = 0x7f100447;

        public static int workbench_empty = 0x7f100448;

        public static int workbench_error_dismiss = 0x7f100449;

        public static int workbench_error_expand = 0x7f10044a;

        public static int workbench_exit_fmt = 0x7f10044b;

        public static int workbench_file_added = 0x7f10044c;

        public static int workbench_file_deleted = 0x7f10044d;

        public static int workbench_file_updated = 0x7f10044e;

        public static int workbench_file_uploaded_line = 0x7f10044f;

        public static int workbench_files_n = 0x7f100450;

        public static int workbench_guide_attach = 0x7f100451;

        public static int workbench_guide_body = 0x7f100452;

        public static int workbench_guide_eg_copy_fill = 0x7f100453;

        public static int workbench_guide_eg_copy_label = 0x7f100454;

        public static int workbench_guide_eg_plan_fill = 0x7f100455;

        public static int workbench_guide_eg_plan_label = 0x7f100456;

        public static int workbench_guide_eg_research_fill = 0x7f100457;

        public static int workbench_guide_eg_research_label = 0x7f100458;

        public static int workbench_guide_eg_sheet_fill = 0x7f100459;

        public static int workbench_guide_eg_sheet_label = 0x7f10045a;

        public static int workbench_guide_studio = 0x7f10045b;

        public static int workbench_guide_title = 0x7f10045c;

        public static int workbench_held_hint = 0x7f10045d;

        public static int workbench_held_release = 0x7f10045e;

        public static int workbench_history_current = 0x7f10045f;

        public static int workbench_history_untitled = 0x7f100460;

        public static int workbench_image_cd = 0x7f100461;

        public static int workbench_image_failed = 0x7f100462;

        public static int workbench_image_filename = 0x7f100463;

        public static int workbench_image_loading = 0x7f100464;

        public static int workbench_image_quota = 0x7f100465;

        public static int workbench_input_hint = 0x7f100466;

        public static int workbench_interrupt = 0x7f100467;

        public static int workbench_intro_body = 0x7f100468;

        public static int workbench_intro_privacy = 0x7f100469;

        public static int workbench_intro_sign_in = 0x7f10046a;

        public static int workbench_intro_title = 0x7f10046b;

        public static int workbench_link_close = 0x7f10046c;

        public static int workbench_link_retry = 0x7f10046d;

        public static int workbench_menu = 0x7f10046e;

        public static int workbench_menu_new = 0x7f10046f;

        public static int workbench_menu_privacy = 0x7f100470;

        public static int workbench_menu_reset = 0x7f100471;

        public static int workbench_ms_fmt = 0x7f100472;

        public static int workbench_notice_dismiss = 0x7f100473;

        public static int workbench_notif_approval_text = 0x7f100474;

        public static int workbench_notif_approval_title = 0x7f100475;

        public static int workbench_notif_running = 0x7f100476;

        public static int workbench_onboard_body = 0x7f100477;

        public static int workbench_onboard_button = 0x7f100478;

        public static int workbench_onboard_expired_body = 0x7f100479;

        public static int workbench_onboard_held = 0x7f10047a;

        public static int workbench_onboard_title = 0x7f10047b;

        public static int workbench_onboard_waiting = 0x7f10047c;

        public static int workbench_open_failed = 0x7f10047d;

        public static int workbench_open_file = 0x7f10047e;

        public static int workbench_output = 0x7f10047f;


        public static int workbench_privacy_body = 0x7f100480;

        public static int workbench_privacy_title = 0x7f100481;

        public static int workbench_quota = 0x7f100482;

        public static int workbench_rate_limited = 0x7f100483;

        public static int workbench_reasoning = 0x7f100484;


        public static int workbench_reset_confirm_body = 0x7f100485;

        public static int workbench_reset_confirm_go = 0x7f100486;

        public static int workbench_reset_confirm_title = 0x7f100487;

        public static int workbench_reset_done = 0x7f100488;

        public static int workbench_resetting = 0x7f100489;

        public static int workbench_restored_banner = 0x7f1004c5;

        public static int workbench_restored_note = 0x7f10048a;

        public static int workbench_resuming = 0x7f10048b;

        public static int workbench_retrieve = 0x7f10048c;

        public static int workbench_retrieving = 0x7f10048d;

        public static int workbench_running = 0x7f10048e;

        public static int workbench_save_kb = 0x7f10048f;

        public static int workbench_saved_kb = 0x7f100490;

        public static int workbench_send = 0x7f100491;

        public static int workbench_share_file = 0x7f100492;

        public static int workbench_state_connecting = 0x7f100493;

        public static int workbench_state_disconnected = 0x7f100494;

        public static int workbench_state_failed = 0x7f100495;

        public static int workbench_state_live = 0x7f100496;

        public static int workbench_state_provisioning = 0x7f100497;

        public static int workbench_state_warm = 0x7f100498;

        public static int workbench_step_command = 0x7f100499;

        public static int workbench_step_done = 0x7f10049a;

        public static int workbench_step_failed = 0x7f10049b;

        public static int workbench_step_other = 0x7f10049c;

        public static int workbench_suggest_file = 0x7f10049d;

        public static int workbench_suggest_go = 0x7f10049e;

        public static int workbench_suggest_no = 0x7f10049f;

        public static int workbench_suggest_sent = 0x7f1004a0;

        public static int workbench_suggest_title = 0x7f1004a1;

        public static int workbench_thinking = 0x7f1004a2;

        public static int workbench_threads_all = 0x7f1004a3;

        public static int workbench_threads_fold = 0x7f1004a4;

        public static int workbench_title = 0x7f1004a5;

        public static int workbench_turn_failed = 0x7f1004a6;

        public static int workbench_turn_running = 0x7f1004a7;

        public static int workbench_usage_fmt = 0x7f1004a8;
    }

    public static final class style {

        private style() {}

        public static int Theme_AiChat = 0x7f1100f9;

        public static int Theme_AiChat_Translucent = 0x7f1100fa;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 0x7f130000;

        public static int data_extraction_rules = 0x7f130001;

        public static int shortcuts = 0x7f130003;
    }
}
