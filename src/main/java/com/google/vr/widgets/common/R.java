package com.google.vr.widgets.common;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 2131165472;
        public static final int quantum_ic_close_white_24 = 2131165473;
        public static final int quantum_ic_fullscreen_white_24 = 2131165474;
        public static final int quantum_ic_info_white_24 = 2131165475;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int button_padding = 2131099733;

        private dimen() {
        }
    }

    public static final class id {
        public static final int control_layout = 2131230975;
        public static final int fullscreen_back_button = 2131231002;
        public static final int fullscreen_button = 2131231003;
        public static final int info_button = 2131231016;
        public static final int vr_mode_button = 2131231150;
        public static final int vrwidget_inner_view = 2131231151;

        private id() {
        }
    }

    public static final class layout {
        public static final int ui_view_embed = 2131427466;

        private layout() {
        }
    }

    public static final class style {
        public static final int ControlButton = 2131689639;

        private style() {
        }
    }
}
