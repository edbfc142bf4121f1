package se.tg3.colorpicker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int colorpicker_hsvHeight=0x7f050000;
        public static final int colorpicker_hsvWidth=0x7f050001;
        public static final int colorpicker_hueWidth=0x7f050002;
        public static final int colorpicker_spacer=0x7f050003;
    }
    public static final class drawable {
        public static final int colorpicker_arrow_down=0x7f020005;
        public static final int colorpicker_arrow_right=0x7f020006;
        public static final int colorpicker_hue=0x7f020007;
        public static final int colorpicker_hue_cursor=0x7f020008;
        public static final int colorpicker_sat_val_cursor=0x7f020009;
    }
    public static final class id {
        public static final int colorpicker_layout=0x7f0b002a;
        public static final int colorpicker_layout_container=0x7f0b002b;
        public static final int colorpicker_layout_new_and_old_color=0x7f0b0030;
        public static final int colorpicker_view_hue=0x7f0b002d;
        public static final int colorpicker_view_hue_cursor=0x7f0b002e;
        public static final int colorpicker_view_new_color=0x7f0b0032;
        public static final int colorpicker_view_old_color=0x7f0b0031;
        public static final int colorpicker_view_sat_val=0x7f0b002c;
        public static final int colorpicker_view_sat_val_cursor=0x7f0b002f;
    }
    public static final class layout {
        public static final int colorpicker_dialog=0x7f030003;
    }
}
