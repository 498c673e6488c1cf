package net.torretia.mtgportal.scanner;

public final class R {
    public static final class string {
        public static int scanner_title = 0x7f0f021a;
        public static int scanner_hint = 0x7f0f0208;
        public static int scanner_permission = 0x7f0f020d;
        public static int scanner_permission_grant = 0x7f0f020e;
        public static int scanner_catalog_loading = 0x7f0f01ff;
        public static int scanner_catalog_failed = 0x7f0f01fe;
        public static int scanner_catalog_offline = 0x7f0f0200;
        public static int scanner_check_printing = 0x7f0f0202;
        public static int scanner_art_card = 0x7f0f01fb;
        public static int scanner_change_printing = 0x7f0f0201;
        public static int scanner_remove = 0x7f0f020f;
        public static int scanner_language_auto = 0x7f0f0209;
        public static int scanner_sound = 0x7f0f0219;
        public static int scanner_foil = 0x7f0f0207;
        public static int scanner_etched = 0x7f0f0206;
        public static int scanner_nonfoil = 0x7f0f020c;
        public static int scanner_defaults = 0x7f0f0204;
        public static int scanner_torch = 0x7f0f021b;
        public static int scanner_camera_auto = 0x7f0f01fc;
        public static int scanner_camera_focus = 0x7f0f01fd;
        public static int scanner_close = 0x7f0f0203;
        public static int scanner_search = 0x7f0f0210;
        public static int scanner_empty = 0x7f0f0205;
        public static int scanner_sets_search = 0x7f0f0217;
        public static int scanner_list = 0x7f0f020a;
        public static int scanner_total = 0x7f0f021c;
        public static int scanner_search_none = 0x7f0f0212;
        public static int scanner_sets_done = 0x7f0f0215;
        public static int scanner_sets_all = 0x7f0f0213;
        public static int scanner_wanted = 0x7f0f021e;
        public static int scanner_list_empty = 0x7f0f020b;
        public static int scanner_uncertain = 0x7f0f021d;
        public static int scanner_search_hint = 0x7f0f0211;
        public static int scanner_sets_clear = 0x7f0f0214;
        public static int scanner_sets_hint = 0x7f0f0216;
        public static int scanner_sets_title = 0x7f0f0218;
        private string() {}
    }

    public static final class plurals {
        public static int scanner_search_printings = 0x7f0e0015;
        public static int scanner_done = 0x7f0e0012;
        public static int scanner_list_title = 0x7f0e0013;
        public static int scanner_printings_count = 0x7f0e0014;
        private plurals() {}
    }

    private R() {}
}
