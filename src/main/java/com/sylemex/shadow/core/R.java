package com.sylemex.shadow.core;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_authenticator = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int pref_key_badges = 2131755273;
        public static int pref_key_clipboard_sync_enable = 2131755274;
        public static int pref_key_controls_extended_compat = 2131755275;
        public static int pref_key_controls_gamepad_as_mouse_mode = 2131755276;
        public static int pref_key_controls_gestures = 2131755277;
        public static int pref_key_controls_reverse_mouse = 2131755278;
        public static int pref_key_debug_env = 2131755279;
        public static int pref_key_debug_overlay = 2131755280;
        public static int pref_key_debug_virtual_gamepad_layout = 2131755281;
        public static int pref_key_display_fill_entire_screen = 2131755282;
        public static int pref_key_display_framerate = 2131755283;
        public static int pref_key_display_portrait_mode = 2131755284;
        public static int pref_key_display_resolution = 2131755285;
        public static int pref_key_display_scaling = 2131755286;
        public static int pref_key_external_display_as_primary = 2131755287;
        public static int pref_key_external_display_fill_entire_screen = 2131755288;
        public static int pref_key_external_display_frame_rate = 2131755289;
        public static int pref_key_external_display_mode = 2131755290;
        public static int pref_key_external_display_portrait_mode = 2131755291;
        public static int pref_key_external_display_resolution = 2131755292;
        public static int pref_key_external_display_scaling = 2131755293;
        public static int pref_key_feedback_last_session = 2131755294;
        public static int pref_key_feedback_pending = 2131755295;
        public static int pref_key_force_remote_control_available = 2131755296;
        public static int pref_key_game_is_running = 2131755297;
        public static int pref_key_gamepad_virtual = 2131755298;
        public static int pref_key_gap_fallback_ipv4 = 2131755299;
        public static int pref_key_gap_url = 2131755300;
        public static int pref_key_in_app_rating_last_sessions = 2131755301;
        public static int pref_key_in_app_rating_last_shown_time = 2131755302;
        public static int pref_key_log_to_file_enabled = 2131755303;
        public static int pref_key_log_url = 2131755304;
        public static int pref_key_microphone_enable = 2131755305;
        public static int pref_key_mouse_speed = 2131755306;
        public static int pref_key_nvidia_drivers = 2131755307;
        public static int pref_key_ocapture_audio_out_codec = 2131755308;
        public static int pref_key_ocapture_audio_out_quality = 2131755309;
        public static int pref_key_ocapture_dynamic_bitrate = 2131755310;
        public static int pref_key_ocapture_hevc = 2131755311;
        public static int pref_key_ocapture_profile = 2131755312;
        public static int pref_key_ocapture_quality = 2131755313;
        public static int pref_key_ocapture_tcp = 2131755314;
        public static int pref_key_popup_drivers_shown = 2131755315;
        public static int pref_key_rendering_pinch_to_zoom = 2131755316;
        public static int pref_key_rendering_shadow_mode = 2131755317;
        public static int pref_key_rendering_upload_edid = 2131755318;
        public static int pref_key_scaled_resolution = 2131755319;
        public static int pref_key_send_logs_date = 2131755320;
        public static int pref_key_slot_virtual = 2131755321;
        public static int pref_key_speedtest = 2131755322;
        public static int pref_key_start_session_auto = 2131755323;
        public static int pref_key_streaming_first_session = 2131755324;
        public static int pref_key_streaming_session_id = 2131755325;
        public static int pref_key_trackpad_mode_enabled = 2131755326;

        private string() {
        }
    }
}
