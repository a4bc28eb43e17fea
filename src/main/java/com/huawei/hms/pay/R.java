package com.huawei.hms.pay;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099794;
        public static final int emui_color_gray_10 = 2131099795;
        public static final int emui_color_gray_7 = 2131099796;

        private color() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131296532;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492896;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131820749;
        public static final int hms_bindfaildlg_message = 2131820750;
        public static final int hms_bindfaildlg_title = 2131820751;
        public static final int hms_confirm = 2131820752;
        public static final int hms_is_spoof = 2131820753;
        public static final int hms_spoof_hints = 2131820755;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131886314;

        private style() {
        }
    }
}
