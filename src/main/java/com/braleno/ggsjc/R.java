package com.braleno.ggsjc;

public final class R {

    public static final class xml {
        public static final int test = 0x7f050000;
    }
    public static final class styleable {
        public static final int[] CompoundButton = {
                0x01010107
        };

        public static final int CompoundButton_android_button = 0;

        public static final int[] FancyCoverFlow = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005
        };

        public static final int FancyCoverFlow_actionDistance = 5;

        public static final int FancyCoverFlow_maxRotation = 3;

        public static final int FancyCoverFlow_scaleDownGravity = 4;

        public static final int FancyCoverFlow_unselectedAlpha = 0;

        public static final int FancyCoverFlow_unselectedSaturation = 1;

        public static final int FancyCoverFlow_unselectedScale = 2;

        public static final int[] Gallery = {
                0x0101004c
        };

        public static final int Gallery_android_galleryItemBackground = 0;

        public static final int[] NumberPicker = {
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014
        };

        public static final int NumberPicker_internalLayout = 8;

        public static final int NumberPicker_internalMaxHeight = 5;

        public static final int NumberPicker_internalMaxWidth = 7;

        public static final int NumberPicker_internalMinHeight = 4;

        public static final int NumberPicker_internalMinWidth = 6;

        public static final int NumberPicker_selectionDivider = 1;

        public static final int NumberPicker_selectionDividerHeight = 2;

        public static final int NumberPicker_selectionDividersDistance = 3;

        public static final int NumberPicker_solidColor = 0;

        public static final int NumberPicker_virtualButtonPressedDrawable = 9;

        public static final int[] PullToRefresh = {
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };

        public static final int PullToRefresh_adapterViewBackground = 0;

        public static final int PullToRefresh_headerBackground = 1;

        public static final int PullToRefresh_headerTextColor = 2;

        public static final int PullToRefresh_mode = 3;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0022;
        public static final int AppTheme=0x7f0a0023;
        public static final int AlertDialog = 0x7f0a0024;
        public static final int Animation = 0x7f0a0032;
        public static final int mask_dialog = 0x7f0a0025;
        public static final int brinotraRatingbar = 0x7f0a0026;

        public static final int CustomDialog = 0x7f0a0027;

        public static final int CustomProgressDialog = 0x7f0a0028;

        public static final int CalendarTitle = 0x7f0a0029;
        public static final int CalendarCell = 0x7f0a002a;
        public static final int CalendarCell_DayHeader = 0x7f0a002b;
        public static final int CalendarCell_CalendarDate = 0x7f0a002c;

        public static final int FullScreenDialog = 0x7f0a002d;

        public static final int NoTitleWithNumberPicker = 0x7f0a002e;

        public static final int MyCheckBox = 0x7f0a002f;

        public static final int Theme= 0x7f0a0031;
        public static final int Theme_UMDefault = 0x7f0a0042;
        public static final int Theme_UMDialog = 0x7f0a0041;

        public static final int mystyle= 0x7f0a0030;

        public static final int NPWidget = 0x7f0a0035;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0a0038;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0a0037;
        public static final int NPWidget_NumberPicker = 0x7f0a0036;

        public static final int loading_dialog = 0x7f0a0033;

        public static final int text_style = 0x7f0a0034;

        public static final int umeng_socialize_action_bar_item_im = 0x7f0a003a;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f0a003b;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f0a0039;
        public static final int umeng_socialize_dialog_anim_fade = 0x7f0a003f;
        public static final int umeng_socialize_dialog_animations = 0x7f0a003e;
        public static final int umeng_socialize_divider = 0x7f0a0043;
        public static final int umeng_socialize_edit_padding = 0x7f0a0045;
        public static final int umeng_socialize_list_item = 0x7f0a0044;
        public static final int umeng_socialize_popup_dialog = 0x7f0a003d;
        public static final int umeng_socialize_popup_dialog_anim = 0x7f0a003c;
        public static final int umeng_socialize_shareboard_animation = 0x7f0a0040;

        public static final int upomp_lthj_about_item = 0x7f0a000a;
        public static final int upomp_lthj_about_textview = 0x7f0a0009;
        public static final int upomp_lthj_button_big_single = 0x7f0a000f;
        public static final int upomp_lthj_button_light_blue = 0x7f0a0019;
        public static final int upomp_lthj_checkbox = 0x7f0a0021;
        public static final int upomp_lthj_common_dialog = 0x7f0a0018;
        public static final int upomp_lthj_comstominput = 0x7f0a0010;
        public static final int upomp_lthj_dialog = 0x7f0a0020;
        public static final int upomp_lthj_dialog_button = 0x7f0a0016;
        public static final int upomp_lthj_dialog_content = 0x7f0a0014;
        public static final int upomp_lthj_dialog_icon = 0x7f0a0015;
        public static final int upomp_lthj_dialog_tv = 0x7f0a001f;
        public static final int upomp_lthj_drop_button = 0x7f0a0017;
        public static final int upomp_lthj_info_layout = 0x7f0a0007;
        public static final int upomp_lthj_info_textview = 0x7f0a0008;
        public static final int upomp_lthj_input_edittext = 0x7f0a0006;
        public static final int upomp_lthj_input_help_btn = 0x7f0a000d;
        public static final int upomp_lthj_input_layout = 0x7f0a0005;
        public static final int upomp_lthj_keyboard_dialog = 0x7f0a001e;
        public static final int upomp_lthj_keyboard_radio = 0x7f0a001d;
        public static final int upomp_lthj_layout_padding = 0x7f0a0004;
        public static final int upomp_lthj_layout_width_height_ff = 0x7f0a0000;
        public static final int upomp_lthj_layout_width_height_fw = 0x7f0a0001;
        public static final int upomp_lthj_layout_width_height_wf = 0x7f0a0003;
        public static final int upomp_lthj_layout_width_height_ww = 0x7f0a0002;
        public static final int upomp_lthj_light_blue_btn = 0x7f0a0012;
        public static final int upomp_lthj_lineframe_icon = 0x7f0a001b;
        public static final int upomp_lthj_right_arrows = 0x7f0a001a;
        public static final int upomp_lthj_rowline = 0x7f0a0011;
        public static final int upomp_lthj_scrollview_big = 0x7f0a001c;
        public static final int upomp_lthj_tablelayout = 0x7f0a000b;
        public static final int upomp_lthj_tablerow = 0x7f0a000c;
        public static final int upomp_lthj_verifycode_btn = 0x7f0a000e;
        public static final int upomp_lthj_watermark = 0x7f0a0013;
    }
}
