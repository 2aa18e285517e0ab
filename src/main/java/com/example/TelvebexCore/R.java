package com.example.TelvebexCore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static int fade_in=0x7f040000;
        public static int fade_out=0x7f040001;
        public static int fade_out_welcome=0x7f040002;
        public static int head_in=0x7f040003;
        public static int head_out=0x7f040004;
        public static int hold=0x7f040005;
        public static int hold_long=0x7f040006;
        public static int left_in=0x7f040007;
        public static int left_out=0x7f040008;
        public static int push_bottom_in=0x7f040009;
        public static int push_bottom_out=0x7f04000a;
        public static int push_top_in=0x7f04000b;
        public static int push_top_in2=0x7f04000c;
        public static int push_top_out=0x7f04000d;
        public static int push_top_out2=0x7f04000e;
        public static int right_in=0x7f04000f;
        public static int right_out=0x7f040010;
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020031;
        public static int template_flat=0x7f020041;
        public static int template_selector=0x7f020042;
    }
    public static final class layout {
        public static int main=0x7f030019;
    }
    public static final class raw {
        public static int bncancel=0x7f050000;
        public static int bnok=0x7f050001;
        public static int close=0x7f050002;
        public static int flip=0x7f050003;
        public static int turnl=0x7f050004;
        public static int turnr=0x7f050005;
    }
    public static final class string {
        public static int app_name=0x7f060000;
    }
    public static final class style {
        public static int ActivityDialogStyle=0x7f070000;
    }
}
