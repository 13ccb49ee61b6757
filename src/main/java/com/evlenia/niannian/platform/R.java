package com.evlenia.niannian.platform;

public final class R {
    private R() {
    }

    public static final class string {
        public static int dl_channel_name = 2131755254;
        public static int dl_failed = 2131755255;
        public static int dl_notification_title = 2131755256;
        public static int dl_preparing = 2131755257;
        public static int dl_source_changed = 2131755258;
        public static int dl_verifying = 2131755259;
        public static int doc_channel_name = 2131755260;
        public static int doc_indexing = 2131755261;
        public static int doc_no_text = 2131755262;
        public static int doc_notification_title = 2131755263;
        public static int doc_parsing = 2131755264;
        public static int doc_parsing_progress = 2131755265;
        public static int doc_read_failed = 2131755266;
        public static int doc_unsupported = 2131755267;
        public static int geofence_notification_title = 2131755326;
        public static int geofence_service_channel = 2131755327;
        public static int geofence_service_running = 2131755328;
        public static int notif_action_done = 2131755574;
        public static int notif_action_snooze = 2131755575;
        public static int reminder_channel_name = 2131755698;
        public static int reminder_fallback_text = 2131755699;
        public static int reminder_notification_title = 2131755700;
        public static int reminder_voice_channel_name = 2131755701;
        public static int reminder_voice_playing = 2131755702;
        public static int reminder_voice_text = 2131755703;
        public static int sms_failed_notification_text = 2131755889;
        public static int sms_failed_notification_title = 2131755890;
        public static int sms_manual_send_action = 2131755893;
        public static int sms_result_channel_name = 2131755895;
        public static int sms_sent_notification_text = 2131755897;
        public static int sms_sent_notification_title = 2131755898;
        public static int timer_channel_name = 2131756033;
        public static int timer_notification_text = 2131756037;
        public static int timer_notification_title = 2131756038;
        public static int wake_alert_title = 2131756083;
        public static int wake_channel_name = 2131756084;
        public static int wake_notification_text = 2131756085;
        public static int wake_notification_title = 2131756086;

        private string() {
        }
    }

    public static final class array {
        public static int reminder_voice_templates = 2130903040;

        private array() {
        }
    }

    public static final class xml {
        public static int update_paths = 2131951620;

        private xml() {
        }
    }
}
