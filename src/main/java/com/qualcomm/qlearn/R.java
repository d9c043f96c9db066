package com.qualcomm.qlearn;

public final class R {
    public static final class anim {
        public static final int animation_enter_fromleft=0x7f040000;

        public static final int animation_enter_fromright=0x7f040001;

        public static final int animation_leave_toleft=0x7f040002;

        public static final int animation_leave_toright=0x7f040003;

        public static final int elv_popup_hide=0x7f040004;

        public static final int elv_popup_show=0x7f040005;

        public static final int slide_in_right=0x7f040006;

        public static final int slide_out_left=0x7f040007;
    }
    public static final class array {
        public static final int annot_line_colors=0x7f060000;

        public static final int calendar_alert_time_options=0x7f060001;

        public static final int datatype_options=0x7f060002;

        public static final int in_out_school_hours_options=0x7f060003;

        public static final int mode_options=0x7f060004;

        public static final int network_options=0x7f060005;

        public static final int schoolmode_alert_time_options=0x7f060006;

        public static final int study_group_roles=0x7f060007;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int appTheme=0x7f010015;
        public static final int bottomFontSize=0x7f010004;
        public static final int buyButtonAppearance=0x7f01001c;
        public static final int buyButtonHeight=0x7f010019;
        public static final int buyButtonText=0x7f01001b;
        public static final int buyButtonWidth=0x7f01001a;
        public static final int cameraBearing=0x7f010006;
        public static final int cameraTargetLat=0x7f010007;
        public static final int cameraTargetLng=0x7f010008;
        public static final int cameraTilt=0x7f010009;
        public static final int cameraZoom=0x7f01000a;
        public static final int environment=0x7f010016;
        public static final int fragmentMode=0x7f010018;
        public static final int fragmentStyle=0x7f010017;
        public static final int mapType=0x7f010005;
        public static final int maskedWalletDetailsBackground=0x7f01001f;
        public static final int maskedWalletDetailsButtonBackground=0x7f010021;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f010020;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f01001e;
        public static final int maskedWalletDetailsLogoImageType=0x7f010023;
        public static final int maskedWalletDetailsLogoTextColor=0x7f010022;
        public static final int maskedWalletDetailsTextAppearance=0x7f01001d;
        public static final int pieInnerCircleRatio=0x7f010013;
        public static final int pieSlicePadding=0x7f010014;
        public static final int topFontSize=0x7f010003;
        public static final int uiCompass=0x7f01000b;
        public static final int uiRotateGestures=0x7f01000c;
        public static final int uiScrollGestures=0x7f01000d;
        public static final int uiTiltGestures=0x7f01000e;
        public static final int uiZoomControls=0x7f01000f;
        public static final int uiZoomGestures=0x7f010010;
        public static final int useViewLifecycle=0x7f010011;
        public static final int zOrderOnTop=0x7f010012;
    }
    public static final class color {
        public static final int assignment_c=0x7f070000;
        public static final int assignment_q=0x7f070001;
        public static final int assignmenttype_blog=0x7f070002;
        public static final int assignmenttype_discussion=0x7f070003;
        public static final int assignmenttype_group=0x7f070004;
        public static final int assignmenttype_listen=0x7f070005;
        public static final int assignmenttype_quiz=0x7f070006;
        public static final int assignmenttype_read=0x7f070007;
        public static final int assignmenttype_visit=0x7f070008;
        public static final int assignmenttype_watch=0x7f070009;
        public static final int assignmenttype_write=0x7f07000a;
        public static final int bar=0x7f07000b;
        public static final int black=0x7f07000c;
        public static final int canvas=0x7f07000d;
        public static final int comment_blue=0x7f07000e;
        public static final int common_action_bar_splitter=0x7f07000f;
        public static final int common_signin_btn_dark_text_default=0x7f070010;
        public static final int common_signin_btn_dark_text_disabled=0x7f070011;
        public static final int common_signin_btn_dark_text_focused=0x7f070012;
        public static final int common_signin_btn_dark_text_pressed=0x7f070013;
        public static final int common_signin_btn_default_background=0x7f070014;
        public static final int common_signin_btn_light_text_default=0x7f070015;
        public static final int common_signin_btn_light_text_disabled=0x7f070016;
        public static final int common_signin_btn_light_text_focused=0x7f070017;
        public static final int common_signin_btn_light_text_pressed=0x7f070018;
        public static final int common_signin_btn_text_dark=0x7f070064;
        public static final int common_signin_btn_text_light=0x7f070065;
        public static final int courses_blue=0x7f070019;
        public static final int courses_tabbar=0x7f07001a;
        public static final int dark_grey=0x7f07001b;
        public static final int data_background_color=0x7f07001c;
        public static final int donut_green=0x7f07001d;
        public static final int donut_red=0x7f07001e;
        public static final int elv_btn_focused=0x7f07001f;
        public static final int elv_btn_normal=0x7f070020;
        public static final int elv_btn_pressed=0x7f070021;
        public static final int elv_popup_bg_color=0x7f070022;
        public static final int elv_popup_text_color=0x7f070023;
        public static final int elv_separator_color=0x7f070024;
        public static final int grades_blue=0x7f070025;
        public static final int grades_tabbar=0x7f070026;
        public static final int green=0x7f070027;
        public static final int grey=0x7f070028;
        public static final int grey_pressed_blue_default=0x7f070066;
        public static final int grey_selected_blue_default=0x7f070067;
        public static final int groups_tabbar=0x7f070029;
        public static final int groups_yellow=0x7f07002a;
        public static final int info=0x7f07002b;
        public static final int light_grey=0x7f07002c;
        public static final int lighter_grey=0x7f07002d;
        public static final int list_bg_1=0x7f07002e;
        public static final int list_bg_2=0x7f07002f;
        public static final int medium_grey=0x7f070030;
        public static final int name=0x7f070031;
        public static final int next_purple=0x7f070032;
        public static final int next_tabbar=0x7f070033;
        public static final int notes_brown=0x7f070034;
        public static final int notes_tabbar=0x7f070035;
        public static final int notes_titlebar=0x7f070036;
        public static final int notes_titleblue=0x7f070037;
        public static final int profile_background_color=0x7f070038;
        public static final int red=0x7f070039;
        public static final int section_active=0x7f07003a;
        public static final int section_completed=0x7f07003b;
        public static final int section_pending=0x7f07003c;
        public static final int standard_background=0x7f07003d;
        public static final int standard_text=0x7f07003e;
        public static final int standard_text_light=0x7f07003f;
        public static final int standard_text_medium=0x7f070040;
        public static final int start_date_tint_color=0x7f070041;
        public static final int sz_action_background=0x7f070042;
        public static final int sz_light_background=0x7f070043;
        public static final int text=0x7f070044;
        public static final int theme_blue=0x7f070045;
        public static final int theme_brown=0x7f070046;
        public static final int theme_dark_blue=0x7f070047;
        public static final int theme_dark_brown=0x7f070048;
        public static final int theme_dark_green=0x7f070049;
        public static final int theme_dark_purple=0x7f07004a;
        public static final int theme_dark_skyblue=0x7f07004b;
        public static final int theme_dark_yellow=0x7f07004c;
        public static final int theme_green=0x7f07004d;
        public static final int theme_purple=0x7f07004e;
        public static final int theme_skyblue=0x7f07004f;
        public static final int theme_yellow=0x7f070050;
        public static final int titlebar_background_end=0x7f070051;
        public static final int titlebar_background_start=0x7f070052;
        public static final int very_light_grey=0x7f070053;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f070054;
        public static final int wallet_bright_foreground_holo_dark=0x7f070055;
        public static final int wallet_bright_foreground_holo_light=0x7f070056;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f070057;
        public static final int wallet_dim_foreground_holo_dark=0x7f070058;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f070059;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f07005a;
        public static final int wallet_highlighted_text_holo_dark=0x7f07005b;
        public static final int wallet_highlighted_text_holo_light=0x7f07005c;
        public static final int wallet_hint_foreground_holo_dark=0x7f07005d;
        public static final int wallet_hint_foreground_holo_light=0x7f07005e;
        public static final int wallet_holo_blue_light=0x7f07005f;
        public static final int wallet_link_text_light=0x7f070060;
        public static final int wallet_primary_text_holo_light=0x7f070068;
        public static final int wallet_secondary_text_holo_dark=0x7f070069;
        public static final int white=0x7f070061;
        public static final int write_assignment_submission_dark=0x7f070062;
        public static final int write_assignment_submission_light=0x7f070063;
    }
    public static final class dimen {
        public static final int action_btn_height=0x7f080000;

        public static final int action_btn_width=0x7f080001;

        public static final int activity_horizontal_margin=0x7f080002;

        public static final int activity_vertical_margin=0x7f080003;

        public static final int assignment_title_left_margin=0x7f080004;

        public static final int blog_left_marginx1=0x7f080005;

        public static final int blog_left_marginx2=0x7f080006;

        public static final int blog_left_marginx3=0x7f080007;

        public static final int blog_row_min_height=0x7f080008;

        public static final int course_last_sync_margin=0x7f080009;

        public static final int course_margin=0x7f08000a;

        public static final int divider_height=0x7f08000b;

        public static final int elv_touch_slop=0x7f08000c;

        public static final int elv_undo_bottom_offset=0x7f08000d;

        public static final int h1=0x7f08000e;

        public static final int h2=0x7f08000f;

        public static final int h3=0x7f080010;

        public static final int h4=0x7f080011;

        public static final int h5=0x7f080012;

        public static final int h6=0x7f080013;

        public static final int margin_left=0x7f080014;

        public static final int margin_right=0x7f080015;

        public static final int margin_top=0x7f080016;

        public static final int media_container_height=0x7f080017;

        public static final int more_Label_marginLeft=0x7f080018;

        public static final int note_dialog_height=0x7f080019;

        public static final int note_dialog_height_kb_on=0x7f080023;

        public static final int note_dialog_width=0x7f08001a;

        public static final int search_width=0x7f08001b;

        public static final int spinner_width=0x7f08001c;

        public static final int subheader_row_height=0x7f08001d;

        public static final int title_bar_btn_margin=0x7f08001e;

        public static final int title_bar_title_txt=0x7f08001f;

        public static final int topbar_height=0x7f080020;

        public static final int topbar_item_height=0x7f080021;

        public static final int topbar_item_weight=0x7f080022;
    }
    public static final class drawable {
        public static final int adaptercolorforbonuslist=0x7f020000;

        public static final int airplane_orange=0x7f020001;

        public static final int arrow_image=0x7f020002;

        public static final int arrow_left=0x7f020003;

        public static final int arrow_right=0x7f020004;

        public static final int assignment_icon_discuss=0x7f020005;

        public static final int assignment_icon_group=0x7f020006;

        public static final int assignment_icon_listen=0x7f020007;

        public static final int assignment_icon_quiz=0x7f020008;

        public static final int assignment_icon_read=0x7f020009;

        public static final int assignment_icon_visit=0x7f02000a;

        public static final int assignment_icon_watch=0x7f02000b;

        public static final int assignment_icon_write=0x7f02000c;

        public static final int assignments_icon_blog=0x7f02000d;

        public static final int assignments_landscape=0x7f02000e;

        public static final int assignments_phone_landscape=0x7f02000f;

        public static final int assignments_phone_portrait=0x7f020010;

        public static final int assignments_portrait=0x7f020011;

        public static final int back_button_bg=0x7f020012;

        public static final int backwithborder=0x7f020013;

        public static final int badge_background=0x7f020014;

        public static final int black_157=0x7f020015;

        public static final int blackborder=0x7f020016;

        public static final int blog_boarder_bg=0x7f020017;

        public static final int blue_157=0x7f020018;

        public static final int border=0x7f020019;

        public static final int border_bigger=0x7f02001a;

        public static final int box=0x7f02001b;

        public static final int box1=0x7f02001c;

        public static final int btn_back=0x7f02001d;

        public static final int btn_back_on=0x7f02001e;

        public static final int btn_bg_gray=0x7f02001f;

        public static final int btn_blue_bg=0x7f020020;

        public static final int btn_bookmark=0x7f020021;

        public static final int btn_bookmark_on=0x7f020022;

        public static final int btn_brightness=0x7f020023;

        public static final int btn_brightness_on=0x7f020024;

        public static final int btn_cancelline=0x7f020025;

        public static final int btn_cancelline_on=0x7f020026;

        public static final int btn_draw=0x7f020027;

        public static final int btn_draw_free01=0x7f020028;

        public static final int btn_draw_free01_on=0x7f020029;

        public static final int btn_draw_on=0x7f02002a;

        public static final int btn_edit=0x7f02002b;

        public static final int btn_edit02=0x7f02002c;

        public static final int btn_edit02_on=0x7f02002d;

        public static final int btn_edit_on=0x7f02002e;

        public static final int btn_eraser=0x7f02002f;

        public static final int btn_eraser_on=0x7f020030;

        public static final int btn_find_next=0x7f020031;

        public static final int btn_find_next_on=0x7f020032;

        public static final int btn_find_prev=0x7f020033;

        public static final int btn_find_prev_on=0x7f020034;

        public static final int btn_highlight=0x7f020035;

        public static final int btn_highlight_on=0x7f020036;

        public static final int btn_memo=0x7f020037;

        public static final int btn_memo_on=0x7f020038;

        public static final int btn_rotate=0x7f020039;

        public static final int btn_rotate_lock=0x7f02003a;

        public static final int btn_rotate_lock_on=0x7f02003b;

        public static final int btn_rotate_on=0x7f02003c;

        public static final int btn_s_rotate=0x7f02003d;

        public static final int btn_s_rotate_lock=0x7f02003e;

        public static final int btn_s_rotate_lock_on=0x7f02003f;

        public static final int btn_s_rotate_on=0x7f020040;

        public static final int btn_s_view01=0x7f020041;

        public static final int btn_s_view01_on=0x7f020042;

        public static final int btn_s_view02=0x7f020043;

        public static final int btn_s_view02_on=0x7f020044;

        public static final int btn_s_view03=0x7f020045;

        public static final int btn_s_view03_on=0x7f020046;

        public static final int btn_s_view04=0x7f020047;

        public static final int btn_s_view04_on=0x7f020048;

        public static final int btn_search=0x7f020049;

        public static final int btn_search_on=0x7f02004a;

        public static final int btn_status_app_not_open=0x7f02004b;

        public static final int btn_status_app_open=0x7f02004c;

        public static final int btn_underline=0x7f02004d;

        public static final int btn_underline_on=0x7f02004e;

        public static final int btn_view01=0x7f02004f;

        public static final int btn_view01_on=0x7f020050;

        public static final int btn_view02=0x7f020051;

        public static final int btn_view02_on=0x7f020052;

        public static final int btn_view03=0x7f020053;

        public static final int btn_view03_on=0x7f020054;

        public static final int btn_view04=0x7f020055;

        public static final int btn_view04_on=0x7f020056;

        public static final int bullet_list=0x7f020057;

        public static final int button_off_blue_rounded_left_with_outline=0x7f020058;

        public static final int button_off_blue_rounded_right_with_outline=0x7f020059;

        public static final int button_off_blue_square_with_outline=0x7f02005a;

        public static final int button_on_blue_rounded_left_with_outline=0x7f02005b;

        public static final int button_on_blue_rounded_right_with_outline=0x7f02005c;

        public static final int button_on_blue_square_with_outline=0x7f02005d;

        public static final int button_rounded_left_with_outline=0x7f02005e;

        public static final int button_rounded_right_with_outline=0x7f02005f;

        public static final int button_square_with_outline=0x7f020060;

        public static final int chart=0x7f020061;

        public static final int checkmark=0x7f020062;

        public static final int circle_green=0x7f020063;

        public static final int circle_red=0x7f020064;

        public static final int close_button_webview=0x7f020065;

        public static final int cog_icon=0x7f020066;

        public static final int comment_arrow_down=0x7f020067;

        public static final int common_full_open_on_phone=0x7f020068;

        public static final int common_ic_googleplayservices=0x7f020069;

        public static final int common_signin_btn_icon_dark=0x7f02006a;

        public static final int common_signin_btn_icon_disabled_dark=0x7f02006b;

        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02006c;

        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02006d;

        public static final int common_signin_btn_icon_disabled_light=0x7f02006e;

        public static final int common_signin_btn_icon_focus_dark=0x7f02006f;

        public static final int common_signin_btn_icon_focus_light=0x7f020070;

        public static final int common_signin_btn_icon_light=0x7f020071;

        public static final int common_signin_btn_icon_normal_dark=0x7f020072;

        public static final int common_signin_btn_icon_normal_light=0x7f020073;

        public static final int common_signin_btn_icon_pressed_dark=0x7f020074;

        public static final int common_signin_btn_icon_pressed_light=0x7f020075;

        public static final int common_signin_btn_text_dark=0x7f020076;

        public static final int common_signin_btn_text_disabled_dark=0x7f020077;

        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020078;

        public static final int common_signin_btn_text_disabled_focus_light=0x7f020079;

        public static final int common_signin_btn_text_disabled_light=0x7f02007a;

        public static final int common_signin_btn_text_focus_dark=0x7f02007b;

        public static final int common_signin_btn_text_focus_light=0x7f02007c;

        public static final int common_signin_btn_text_light=0x7f02007d;

        public static final int common_signin_btn_text_normal_dark=0x7f02007e;

        public static final int common_signin_btn_text_normal_light=0x7f02007f;

        public static final int common_signin_btn_text_pressed_dark=0x7f020080;

        public static final int common_signin_btn_text_pressed_light=0x7f020081;

        public static final int compose_460=0x7f020082;

        public static final int course_tab=0x7f020083;

        public static final int courses_bg_color=0x7f020084;

        public static final int courses_landscape=0x7f020085;

        public static final int courses_phone_landscape=0x7f020086;

        public static final int courses_phone_portrait=0x7f020087;

        public static final int courses_portrait=0x7f020088;

        public static final int courses_select=0x7f020089;

        public static final int courses_unselect=0x7f02008a;

        public static final int custom_switchtrack=0x7f02008b;

        public static final int date_list=0x7f02008c;

        public static final int default_avatar=0x7f02008d;

        public static final int delete_460=0x7f02008e;

        public static final int discuss_boarder_bg=0x7f02008f;

        public static final int divider_horizontal_holo_light=0x7f020090;

        public static final int dot_image=0x7f020091;

        public static final int downarrow=0x7f020092;

        public static final int dropdown_icon=0x7f020093;

        public static final int dropdown_selector=0x7f020094;

        public static final int dropdown_triangle_white=0x7f020095;

        public static final int duedate_text=0x7f020096;

        public static final int edittext_bg=0x7f020097;

        public static final int elv_ic_action_undo=0x7f020098;

        public static final int elv_popup_bg=0x7f020099;

        public static final int elv_toast_frame=0x7f02009a;

        public static final int elv_undo_btn_bg=0x7f02009b;

        public static final int elv_undo_btn_bg_focused=0x7f02009c;

        public static final int elv_undo_btn_bg_pressed=0x7f02009d;

        public static final int filter_button=0x7f02009e;

        public static final int filter_button_left=0x7f02009f;

        public static final int filter_button_right=0x7f0200a0;

        public static final int future_program=0x7f0200a1;

        public static final int gear_icon_317=0x7f0200a2;

        public static final int grades_bg_color=0x7f0200a3;

        public static final int grades_left_rounded_corner=0x7f0200a4;

        public static final int grades_modules_left_rounded_corner=0x7f0200a5;

        public static final int grades_select=0x7f0200a6;

        public static final int grades_tab=0x7f0200a7;

        public static final int grades_unselect=0x7f0200a8;

        public static final int gray_boarder_bg=0x7f0200a9;

        public static final int gray_flag=0x7f0200aa;

        public static final int green_157=0x7f0200ab;

        public static final int greencircle=0x7f0200ac;

        public static final int group_boarder_bg=0x7f0200ad;

        public static final int group_select=0x7f0200ae;

        public static final int group_tab=0x7f0200af;

        public static final int group_unselect=0x7f0200b0;

        public static final int groups_bg_color=0x7f0200b1;

        public static final int groups_landscape=0x7f0200b2;

        public static final int groups_phone_landscape=0x7f0200b3;

        public static final int groups_phone_portrait=0x7f0200b4;

        public static final int groups_portrait=0x7f0200b5;

        public static final int ic_launcher=0x7f0200b6;

        public static final int ic_note=0x7f0200b7;

        public static final int ic_plusone_medium_off_client=0x7f0200b8;

        public static final int ic_plusone_small_off_client=0x7f0200b9;

        public static final int ic_plusone_standard_off_client=0x7f0200ba;

        public static final int ic_plusone_tall_off_client=0x7f0200bb;

        public static final int icn_gradebook_comment=0x7f0200bc;

        public static final int icon_bg=0x7f0200bd;

        public static final int icon_checkmark_small=0x7f0200be;

        public static final int icon_font_size=0x7f0200bf;

        public static final int icon_grades_comments=0x7f0200c0;

        public static final int icon_notes=0x7f0200c1;

        public static final int icon_unread=0x7f0200c2;

        public static final int input_box=0x7f0200c3;

        public static final int layout_compact2x=0x7f0200c4;

        public static final int layout_normal2x=0x7f0200c5;

        public static final int list_bg_image=0x7f0200c6;

        public static final int list_bg_imageresize=0x7f0200c7;

        public static final int listen_boarder_bg=0x7f0200c8;

        public static final int lock_834=0x7f0200c9;

        public static final int login_background=0x7f0200ca;

        public static final int login_switch_user_button=0x7f0200cb;

        public static final int login_switch_user_otherusers_bg=0x7f0200cc;

        public static final int login_switch_welcome_banner=0x7f0200cd;

        public static final int menu_icon_gear=0x7f0200ce;

        public static final int message_center=0x7f0200cf;

        public static final int messagesimage=0x7f0200d0;

        public static final int my_class_873=0x7f0200d1;

        public static final int newbox=0x7f0200d2;

        public static final int newboxwhite=0x7f0200d3;

        public static final int newboxwhitecopy=0x7f0200d4;

        public static final int next_select=0x7f0200d5;

        public static final int next_tab=0x7f0200d6;

        public static final int next_unselect=0x7f0200d7;

        public static final int notes_bg_color=0x7f0200d8;

        public static final int notes_select=0x7f0200d9;

        public static final int notes_tab=0x7f0200da;

        public static final int notes_unselect=0x7f0200db;

        public static final int notification_849=0x7f0200dc;

        public static final int notification_announcement=0x7f0200dd;

        public static final int notification_archive=0x7f0200de;

        public static final int notification_archive_small=0x7f0200df;

        public static final int notification_blog=0x7f0200e0;

        public static final int notification_contentchange=0x7f0200e1;

        public static final int notification_discuss=0x7f0200e2;

        public static final int notification_done=0x7f0200e3;

        public static final int notification_gradecomment=0x7f0200e4;

        public static final int notification_groupdiscussion=0x7f0200e5;

        public static final int notification_instructormessage=0x7f0200e6;

        public static final int notification_meeting=0x7f0200e7;

        public static final int notification_newgrade=0x7f0200e8;

        public static final int notification_reminder=0x7f0200e9;

        public static final int notification_studentmessage=0x7f0200ea;

        public static final int notification_support=0x7f0200eb;

        public static final int notifications_subtitle_color=0x7f0200ec;

        public static final int notifyimage=0x7f0200ed;

        public static final int offline_453=0x7f0200ee;

        public static final int online_453=0x7f0200ef;

        public static final int page_num=0x7f0200f0;

        public static final int pause=0x7f0200f1;

        public static final int play=0x7f0200f2;

        public static final int popuplist=0x7f0200f3;

        public static final int postit=0x7f0200f4;

        public static final int powered_by_google_dark=0x7f0200f5;

        public static final int powered_by_google_light=0x7f0200f6;

        public static final int profile_btn=0x7f0200f7;

        public static final int progress_color=0x7f0200f8;

        public static final int qlearn_logo=0x7f0200f9;

        public static final int question_388=0x7f0200fa;

        public static final int quiz_boarder_bg=0x7f0200fb;

        public static final int read_boarder_bg=0x7f0200fc;

        public static final int readimage=0x7f0200fd;

        public static final int rect_edittext_white=0x7f0200fe;

        public static final int red_157=0x7f0200ff;

        public static final int red_flag=0x7f020100;

        public static final int reload_737=0x7f020101;

        public static final int reply_178=0x7f020102;

        public static final int rgbb=0x7f020103;

        public static final int right_bracket_398=0x7f020104;

        public static final int rounded_container=0x7f020105;

        public static final int rounded_corner_left=0x7f020106;

        public static final int rounded_corner_left_right=0x7f020107;

        public static final int rounded_corner_left_right_red=0x7f020108;

        public static final int rounded_corner_right=0x7f020109;

        public static final int rounded_frame=0x7f02010a;

        public static final int s_menu_bg=0x7f02010b;

        public static final int setting_btn=0x7f02010c;

        public static final int share_icon=0x7f02010d;

        public static final int slider=0x7f02010e;

        public static final int spinner_default_icon=0x7f02010f;

        public static final int splash_bg_land=0x7f020110;

        public static final int splash_bg_por=0x7f020111;

        public static final int st_btn_back=0x7f020112;

        public static final int st_btn_bookmark=0x7f020113;

        public static final int st_btn_brightness=0x7f020114;

        public static final int st_btn_edit=0x7f020115;

        public static final int st_btn_edit_cancelline=0x7f020116;

        public static final int st_btn_edit_eraser=0x7f020117;

        public static final int st_btn_edit_highlight=0x7f020118;

        public static final int st_btn_edit_ink=0x7f020119;

        public static final int st_btn_edit_note=0x7f02011a;

        public static final int st_btn_edit_underline=0x7f02011b;

        public static final int st_btn_find_next=0x7f02011c;

        public static final int st_btn_find_prev=0x7f02011d;

        public static final int st_btn_panel_rotate=0x7f02011e;

        public static final int st_btn_panel_rotate_lock=0x7f02011f;

        public static final int st_btn_panel_view_mode_bilateral=0x7f020120;

        public static final int st_btn_panel_view_mode_horizontal=0x7f020121;

        public static final int st_btn_panel_view_mode_thumbnail=0x7f020122;

        public static final int st_btn_panel_view_mode_vertical=0x7f020123;

        public static final int st_btn_rotate=0x7f020124;

        public static final int st_btn_rotate_lock=0x7f020125;

        public static final int st_btn_search=0x7f020126;

        public static final int st_btn_view_mode_bilateral=0x7f020127;

        public static final int st_btn_view_mode_horizontal=0x7f020128;

        public static final int st_btn_view_mode_thumbnail=0x7f020129;

        public static final int st_btn_view_mode_vertical=0x7f02012a;

        public static final int support_icon=0x7f02012b;

        public static final int support_icon_840=0x7f02012c;

        public static final int tab_icon_groups=0x7f02012d;

        public static final int tab_icon_you=0x7f02012e;

        public static final int test=0x7f02012f;

        public static final int textlines=0x7f020130;

        public static final int thumb2=0x7f020131;

        public static final int toggle_message_down=0x7f020132;

        public static final int toggle_message_up=0x7f020133;

        public static final int tools_btn=0x7f020134;

        public static final int top_bar_bg=0x7f020135;

        public static final int top_purple=0x7f020136;

        public static final int track2=0x7f020137;

        public static final int track2checked=0x7f020138;

        public static final int under_shadow=0x7f020139;

        public static final int under_shadow_point=0x7f02013a;

        public static final int unread=0x7f02013b;

        public static final int visit_boarder_bg=0x7f02013c;

        public static final int watch_boarderg=0x7f02013d;

        public static final int whats_next_bg_color=0x7f02013e;

        public static final int whatsnext1_phone_landscape=0x7f02013f;

        public static final int whatsnext1_phone_portrait=0x7f020140;

        public static final int whatsnext2_phone_landscape=0x7f020141;

        public static final int whatsnext2_phone_portrait=0x7f020142;

        public static final int whatsnext_landscape=0x7f020143;

        public static final int whatsnext_portrait=0x7f020144;

        public static final int write_boarder_bg=0x7f020145;
    }
    public static final class id {
        public static final int ButtonTestPlayPause=0x7f0d010f;

        public static final int EPRichTextEdit=0x7f0d028c;

        public static final int SeekBarTestPlay=0x7f0d0111;

        public static final int SparkLineLayout=0x7f0d015a;

        public static final int View04=0x7f0d0242;

        public static final int ViewAssignmentsLayout=0x7f0d01ba;

        public static final int actionButton=0x7f0d00fd;

        public static final int action_settings=0x7f0d02fe;

        public static final int activitytitle_textView=0x7f0d01ed;

        public static final int addEducationImageView=0x7f0d0046;

        public static final int addInterestImageView=0x7f0d0044;

        public static final int addNote=0x7f0d018a;

        public static final int add_button=0x7f0d011b;

        public static final int allFilterBtn=0x7f0d018c;

        public static final int all_checkBox=0x7f0d01ef;

        public static final int all_textView=0x7f0d01ee;

        public static final int allcourse_checkBox=0x7f0d0214;

        public static final int allcourses_textView=0x7f0d0213;

        public static final int alltypes_checkBox=0x7f0d021a;

        public static final int alltypes_textView=0x7f0d023a;

        public static final int annot_line_color_title=0x7f0d0127;

        public static final int annot_line_color_value=0x7f0d0128;

        public static final int annot_line_opacity_title=0x7f0d0129;

        public static final int annot_line_opacity_value=0x7f0d012b;

        public static final int annot_line_opacity_value_display=0x7f0d012a;

        public static final int annot_line_squiggly=0x7f0d0130;

        public static final int annot_line_straight=0x7f0d012f;

        public static final int annot_line_width_title=0x7f0d012c;

        public static final int annot_line_width_value=0x7f0d012e;

        public static final int annot_line_width_value_display=0x7f0d012d;

        public static final int annot_menu_table=0x7f0d0121;

        public static final int annot_note_add=0x7f0d0126;

        public static final int annot_note_cancel=0x7f0d0125;

        public static final int annot_note_contents=0x7f0d0124;

        public static final int annot_note_layout=0x7f0d0122;

        public static final int annot_note_title=0x7f0d0123;

        public static final int arrow_imageView=0x7f0d0230;

        public static final int assignmentHelperContainer=0x7f0d0027;

        public static final int assignmentOnlySwitch=0x7f0d0190;

        public static final int assignmentSection=0x7f0d02c5;

        public static final int assignmentTitle_textview=0x7f0d0234;

        public static final int assignment_description_label=0x7f0d02c7;

        public static final int assignment_listView=0x7f0d001c;

        public static final int assignment_title=0x7f0d0099;

        public static final int assignment_title_label=0x7f0d02c6;

        public static final int attach_image_from_library=0x7f0d02f7;

        public static final int attach_new_audio=0x7f0d02fa;

        public static final int attach_new_image=0x7f0d02f6;

        public static final int attach_new_video=0x7f0d02f8;

        public static final int attach_video_from_library=0x7f0d02f9;

        public static final int avatar=0x7f0d01db;

        public static final int avatarContainer=0x7f0d0150;

        public static final int avatarImageView=0x7f0d003e;

        public static final int avatar_image=0x7f0d01d0;

        public static final int avatar_image1=0x7f0d01d6;

        public static final int avatar_image2=0x7f0d01d7;

        public static final int avatar_image3=0x7f0d01d8;

        public static final int avatar_image4=0x7f0d01d9;

        public static final int avatar_imageView=0x7f0d02aa;

        public static final int avatar_image_small=0x7f0d02d0;

        public static final int avatar_view=0x7f0d02a0;

        public static final int avatar_view_1=0x7f0d02a9;

        public static final int avatar_view_2=0x7f0d02ab;

        public static final int avatar_view_3=0x7f0d02ac;

        public static final int avatar_view_4=0x7f0d02ad;

        public static final int backBtn=0x7f0d0189;

        public static final int back_button=0x7f0d02d9;

        public static final int badge_number=0x7f0d02a7;

        public static final int badge_text_view=0x7f0d0102;

        public static final int blogPostExpandableListView=0x7f0d0025;

        public static final int blog_checkBox=0x7f0d0212;

        public static final int blog_imageView=0x7f0d0210;

        public static final int blog_textView=0x7f0d0211;

        public static final int blog_top_divider=0x7f0d020f;

        public static final int bloglistExpandableListView=0x7f0d0022;

        public static final int blogpost_parentview=0x7f0d0023;

        public static final int body_message=0x7f0d02cf;

        public static final int book_now=0x7f0d000e;

        public static final int bottomText=0x7f0d0172;

        public static final int bottom_relativeLayout=0x7f0d0059;

        public static final int btnAttach=0x7f0d0286;

        public static final int btnBlack=0x7f0d0282;

        public static final int btnBlue=0x7f0d0283;

        public static final int btnBold=0x7f0d027e;

        public static final int btnBulletList=0x7f0d0280;

        public static final int btnCacheSettings=0x7f0d00b1;

        public static final int btnCancel=0x7f0d0147;

        public static final int btnContainer=0x7f0d0184;

        public static final int btnEmailToSupprt=0x7f0d00f5;

        public static final int btnGreen=0x7f0d0284;

        public static final int btnItalic=0x7f0d027f;

        public static final int btnNext=0x7f0d0094;

        public static final int btnPrevious=0x7f0d0095;

        public static final int btnRGBB=0x7f0d0285;

        public static final int btnRecord=0x7f0d0146;

        public static final int btnRed=0x7f0d0281;

        public static final int btnRestoreDefaults=0x7f0d00e9;

        public static final int btnRetake=0x7f0d0144;

        public static final int btnSaveAndClose=0x7f0d0287;

        public static final int btnStart=0x7f0d0089;

        public static final int btnSubmit=0x7f0d0288;

        public static final int btnUse=0x7f0d0145;

        public static final int bullet=0x7f0d01e6;

        public static final int button_add_blogpost=0x7f0d0024;

        public static final int button_assignment_comments=0x7f0d01ac;

        public static final int button_calendar_alert_time=0x7f0d00ba;

        public static final int button_cancel=0x7f0d009f;

        public static final int button_close=0x7f0d004d;

        public static final int button_comment_reply=0x7f0d01a6;

        public static final int button_copy=0x7f0d02dc;

        public static final int button_delete=0x7f0d01a0;

        public static final int button_done=0x7f0d002c;

        public static final int button_edit=0x7f0d019f;

        public static final int button_email=0x7f0d01ce;

        public static final int button_emailDrafts=0x7f0d00ab;

        public static final int button_faq=0x7f0d0176;

        public static final int button_gotomyblog=0x7f0d0021;

        public static final int button_help=0x7f0d02d4;

        public static final int button_help_layer=0x7f0d0177;

        public static final int button_logout=0x7f0d00a9;

        public static final int button_manual_load_policy=0x7f0d00ac;

        public static final int button_no=0x7f0d029d;

        public static final int button_openinbrowser=0x7f0d02dd;

        public static final int button_play_media=0x7f0d02ef;

        public static final int button_print=0x7f0d01cf;

        public static final int button_reload=0x7f0d00aa;

        public static final int button_reply=0x7f0d005b;

        public static final int button_resume=0x7f0d0156;

        public static final int button_save=0x7f0d009e;

        public static final int button_settings=0x7f0d02d6;

        public static final int button_share=0x7f0d002e;

        public static final int button_showMyClass=0x7f0d02d5;

        public static final int button_showMyClass_phone=0x7f0d0016;

        public static final int button_submit=0x7f0d026b;

        public static final int button_submitted_versions=0x7f0d011e;

        public static final int button_yes=0x7f0d029c;

        public static final int buyButton=0x7f0d000a;

        public static final int buy_now=0x7f0d000f;

        public static final int buy_with_google=0x7f0d0010;

        public static final int calendar_title=0x7f0d00b6;

        public static final int cancelBtn=0x7f0d0187;

        public static final int cancel_button=0x7f0d003c;

        public static final int case_list_view=0x7f0d00fa;

        public static final int change_avatar_button=0x7f0d0040;

        public static final int change_end_button=0x7f0d016e;

        public static final int change_start_button=0x7f0d016c;

        public static final int check_box=0x7f0d02ea;

        public static final int checkbox=0x7f0d022c;

        public static final int checkbox_calendar_events=0x7f0d00b8;

        public static final int checkbox_email_announcements=0x7f0d00bc;

        public static final int checkbox_email_blogs=0x7f0d00c6;

        public static final int checkbox_email_course_changes=0x7f0d00c5;

        public static final int checkbox_email_discussions=0x7f0d00bd;

        public static final int checkbox_email_done=0x7f0d00c4;

        public static final int checkbox_email_grade_comments=0x7f0d00c2;

        public static final int checkbox_email_grades=0x7f0d00c1;

        public static final int checkbox_email_instructor_messages=0x7f0d00bf;

        public static final int checkbox_email_reminders=0x7f0d00c7;

        public static final int checkbox_email_student_messages=0x7f0d00c0;

        public static final int checkbox_email_study_group_discussions=0x7f0d00be;

        public static final int checkbox_email_support_cases=0x7f0d00c3;

        public static final int checkbox_gcm_announcements=0x7f0d00c9;

        public static final int checkbox_gcm_blogs=0x7f0d00d3;

        public static final int checkbox_gcm_course_changes=0x7f0d00d2;

        public static final int checkbox_gcm_discussions=0x7f0d00ca;

        public static final int checkbox_gcm_done=0x7f0d00d1;

        public static final int checkbox_gcm_grade_comments=0x7f0d00cf;

        public static final int checkbox_gcm_grades=0x7f0d00ce;

        public static final int checkbox_gcm_instructor_messages=0x7f0d00cc;

        public static final int checkbox_gcm_reminders=0x7f0d00d4;

        public static final int checkbox_gcm_student_messages=0x7f0d00cd;

        public static final int checkbox_gcm_study_group_discussions=0x7f0d00cb;

        public static final int checkbox_gcm_support_cases=0x7f0d00d0;

        public static final int checkbox_gmail_visible=0x7f0d00b5;

        public static final int choose=0x7f0d0300;

        public static final int classic=0x7f0d0011;

        public static final int classmates_listview=0x7f0d029e;

        public static final int clear_button=0x7f0d016f;

        public static final int close_button=0x7f0d0061;

        public static final int color_imageView=0x7f0d022f;

        public static final int comments_arrow=0x7f0d01a5;

        public static final int compactview_imageView=0x7f0d021c;

        public static final int compactview_textView=0x7f0d021d;

        public static final int container=0x7f0d00f7;

        public static final int content_webview=0x7f0d001d;

        public static final int courseLastSync_tv=0x7f0d0029;

        public static final int courseList=0x7f0d0216;

        public static final int courseTitle_tv=0x7f0d0028;

        public static final int course_chcek=0x7f0d0166;

        public static final int course_label=0x7f0d01d5;

        public static final int course_title=0x7f0d009a;

        public static final int course_title_label=0x7f0d00f6;

        public static final int courses_listView=0x7f0d002a;

        public static final int coursetitle_label=0x7f0d02e3;

        public static final int coursetitle_textView=0x7f0d010c;

        public static final int cover_imageview=0x7f0d02d3;

        public static final int create_checkBox=0x7f0d01fb;

        public static final int create_imageView=0x7f0d01f9;

        public static final int create_textView=0x7f0d01fa;

        public static final int create_top_divider=0x7f0d01f8;

        public static final int datatype=0x7f0d0034;

        public static final int date_label=0x7f0d0226;

        public static final int date_range=0x7f0d028d;

        public static final int date_textView=0x7f0d0235;

        public static final int date_tv=0x7f0d0236;

        public static final int day_of_week=0x7f0d0167;

        public static final int degree_editText=0x7f0d0276;

        public static final int deleteBtn=0x7f0d0183;

        public static final int deleteEducationImageView=0x7f0d0274;

        public static final int deleteInterestImageView=0x7f0d027a;

        public static final int delete_attached_media=0x7f0d02ff;

        public static final int delete_button=0x7f0d028f;

        public static final int delivered_label=0x7f0d0223;

        public static final int dev=0x7f0d0301;

        public static final int discuss_checkBox=0x7f0d01ff;

        public static final int discuss_imageView=0x7f0d01fd;

        public static final int discuss_parentview=0x7f0d003a;

        public static final int discuss_textView=0x7f0d01fe;

        public static final int discuss_top_divider=0x7f0d01fc;

        public static final int discussionExpandableListView=0x7f0d003b;

        public static final int discussion_draftview=0x7f0d0155;

        public static final int discussions_section=0x7f0d02c9;

        public static final int divider=0x7f0d0237;

        public static final int done_btn=0x7f0d02ee;

        public static final int done_button=0x7f0d0197;

        public static final int done_container=0x7f0d02ed;

        public static final int donut_chart=0x7f0d0135;

        public static final int downarrow_listView=0x7f0d0131;

        public static final int draft_container=0x7f0d01a7;

        public static final int dropdown_imageView=0x7f0d007e;

        public static final int dropdown_linearlayout=0x7f0d007c;

        public static final int dropdown_textView=0x7f0d007d;

        public static final int dropdownread_imageView=0x7f0d022b;

        public static final int duedate_textView=0x7f0d013d;

        public static final int editText_comment=0x7f0d005a;

        public static final int editText_duration=0x7f0d017c;

        public static final int edit_button=0x7f0d0081;

        public static final int edittext_comment=0x7f0d026f;

        public static final int edittext_gdrive_folder=0x7f0d00b2;

        public static final int edittext_gmail_address=0x7f0d00b3;

        public static final int edittext_title=0x7f0d028b;

        public static final int educationTextLabel=0x7f0d010b;

        public static final int education_box_header=0x7f0d0083;

        public static final int education_container=0x7f0d0045;

        public static final int eightView=0x7f0d020c;

        public static final int email_label=0x7f0d0047;

        public static final int email_notification_title=0x7f0d00a2;

        public static final int email_notifications=0x7f0d00a1;

        public static final int email_notifications_title=0x7f0d00bb;

        public static final int end_button=0x7f0d0293;

        public static final int end_date=0x7f0d0297;

        public static final int end_date_editText=0x7f0d0279;

        public static final int end_date_label=0x7f0d0296;

        public static final int end_label=0x7f0d016d;

        public static final int end_time=0x7f0d0169;

        public static final int end_time_label=0x7f0d0299;

        public static final int environment_textView=0x7f0d0076;

        public static final int essay_question_fragment=0x7f0d008c;

        public static final int etAnswer=0x7f0d0196;

        public static final int etEssay=0x7f0d0193;

        public static final int example_swipe_lv_list=0x7f0d0251;

        public static final int expandable_list_view=0x7f0d00a0;

        public static final int fill_in_multiple_blanks_question_fragment=0x7f0d008d;

        public static final int filterContainer=0x7f0d018b;

        public static final int filter_item_checkbox=0x7f0d0247;

        public static final int filter_item_icon_image_view=0x7f0d0245;

        public static final int filter_item_title_text_view=0x7f0d0246;

        public static final int filter_section_title_text_view=0x7f0d0248;

        public static final int flipper=0x7f0d02ae;

        public static final int footer_view_progress_bar=0x7f0d0254;

        public static final int forgotPass_textView=0x7f0d0074;

        public static final int front=0x7f0d0255;

        public static final int fullscreen_button=0x7f0d0118;

        public static final int goBack=0x7f0d02e0;

        public static final int goForward=0x7f0d02e1;

        public static final int google_email_label=0x7f0d0049;

        public static final int google_notification_title=0x7f0d00a4;

        public static final int google_notifications=0x7f0d00a3;

        public static final int google_notifications_title=0x7f0d00c8;

        public static final int goto_meeting_button=0x7f0d02cd;

        public static final int grade_button_share=0x7f0d0051;

        public static final int gradecomments_listView=0x7f0d0058;

        public static final int gradesExpandableListView=0x7f0d0053;

        public static final int gray_background_view=0x7f0d02f1;

        public static final int graybar=0x7f0d02c4;

        public static final int grayscale=0x7f0d0012;

        public static final int greenbar=0x7f0d02c3;

        public static final int gridView=0x7f0d00fc;

        public static final int groupFilterBtn=0x7f0d018f;

        public static final int group_checkBox=0x7f0d01f3;

        public static final int group_imageView=0x7f0d01f1;

        public static final int group_list=0x7f0d005f;

        public static final int group_textView=0x7f0d01f2;

        public static final int group_title=0x7f0d029b;

        public static final int group_top_divider=0x7f0d01f0;

        public static final int groups_searchView=0x7f0d005c;

        public static final int header_textView=0x7f0d01d3;

        public static final int holo_dark=0x7f0d0005;

        public static final int holo_light=0x7f0d0006;

        public static final int hybrid=0x7f0d0000;

        public static final int image=0x7f0d0229;

        public static final int imageView=0x7f0d01de;

        public static final int imageView_checkmark=0x7f0d01be;

        public static final int imageView_expandable_Indicator=0x7f0d01c5;

        public static final int imageView_module_done_Indicator=0x7f0d01b2;

        public static final int imageView_readStatus=0x7f0d0138;

        public static final int imageView_submitStatus=0x7f0d0140;

        public static final int image_lock=0x7f0d022a;

        public static final int image_switcher=0x7f0d0060;

        public static final int imageview_checkmark=0x7f0d0159;

        public static final int imageview_holder_right=0x7f0d013f;

        public static final int imageview_icon=0x7f0d0139;

        public static final int imgbtnPlayPause=0x7f0d0149;

        public static final int includelayout=0x7f0d0014;

        public static final int initialtime_textView1=0x7f0d0110;

        public static final int insert_google_drive_link=0x7f0d02fc;

        public static final int insert_text_from_google_drive=0x7f0d02fb;

        public static final int instructor_label=0x7f0d02e4;

        public static final int interest_editText=0x7f0d027b;

        public static final int interests_container=0x7f0d0043;

        public static final int interests_textView=0x7f0d02a4;

        public static final int ip=0x7f0d0304;

        public static final int item_checkbox=0x7f0d02e6;

        public static final int item_icon=0x7f0d02e7;

        public static final int ivDropdown=0x7f0d0088;

        public static final int label_start=0x7f0d0157;

        public static final int label_with=0x7f0d015d;

        public static final int layout_blogheader=0x7f0d0020;

        public static final int layout_bottom_container=0x7f0d01a2;

        public static final int layout_comment_container=0x7f0d026e;

        public static final int layout_container=0x7f0d014e;

        public static final int layout_extraheight=0x7f0d0270;

        public static final int layout_header=0x7f0d004c;

        public static final int layout_right_side=0x7f0d01b0;

        public static final int layout_right_side_first=0x7f0d01c6;

        public static final int layout_right_side_fourth=0x7f0d01ca;

        public static final int layout_right_side_second=0x7f0d01c7;

        public static final int layout_right_side_subheader=0x7f0d01b5;

        public static final int layout_right_side_third=0x7f0d01c8;

        public static final int layout_right_side_top=0x7f0d01b1;

        public static final int layout_rubric_container=0x7f0d026d;

        public static final int layout_schoolzone=0x7f0d0160;

        public static final int layout_subhead=0x7f0d0098;

        public static final int layout_subheader=0x7f0d001f;

        public static final int layout_title_container=0x7f0d0289;

        public static final int layout_top_container=0x7f0d026a;

        public static final int lblModuleStartDate=0x7f0d01b4;

        public static final int lblModuleTitle=0x7f0d01b3;

        public static final int lbl_assignment_due=0x7f0d01a9;

        public static final int lbl_assignment_duedate=0x7f0d0057;

        public static final int lbl_assignment_points=0x7f0d01ab;

        public static final int lbl_assignment_submitted=0x7f0d01aa;

        public static final int lbl_assignment_title=0x7f0d0056;

        public static final int lbl_blogpost_title=0x7f0d028a;

        public static final int lbl_comment=0x7f0d01ae;

        public static final int lbl_course=0x7f0d01c9;

        public static final int lbl_course_code=0x7f0d01cc;

        public static final int lbl_course_title=0x7f0d01c0;

        public static final int lbl_coursecode=0x7f0d01cb;

        public static final int lbl_createtime=0x7f0d019e;

        public static final int lbl_date=0x7f0d0152;

        public static final int lbl_discussion_close=0x7f0d01a8;

        public static final int lbl_final_grade=0x7f0d01c4;

        public static final int lbl_finalgrade=0x7f0d01c3;

        public static final int lbl_instructor=0x7f0d01c1;

        public static final int lbl_instructor_name=0x7f0d01c2;

        public static final int lbl_loginuser_name=0x7f0d0052;

        public static final int lbl_message=0x7f0d0154;

        public static final int lbl_more=0x7f0d01a3;

        public static final int lbl_name=0x7f0d0151;

        public static final int lbl_numberofcomments=0x7f0d01a4;

        public static final int lbl_person_name=0x7f0d01ad;

        public static final int lbl_rubric=0x7f0d026c;

        public static final int lbl_startdate=0x7f0d01bd;

        public static final int lbl_starts=0x7f0d01bc;

        public static final int lbl_subheader_assignment=0x7f0d01b6;

        public static final int lbl_subheader_comments=0x7f0d01bb;

        public static final int lbl_subheader_due=0x7f0d01b7;

        public static final int lbl_subheader_points=0x7f0d01b9;

        public static final int lbl_subheader_submitted=0x7f0d01b8;

        public static final int lbl_title=0x7f0d004e;

        public static final int lbl_updatetime=0x7f0d019d;

        public static final int left_container=0x7f0d019a;

        public static final int left_side_view=0x7f0d01af;

        public static final int left_textView=0x7f0d0132;

        public static final int level2_button=0x7f0d0031;

        public static final int level3_button=0x7f0d0032;

        public static final int level4_button=0x7f0d0033;

        public static final int linearContainer=0x7f0d0194;

        public static final int linear_containerLayout=0x7f0d0065;

        public static final int linear_layout=0x7f0d02ec;

        public static final int linear_leftLayout=0x7f0d0066;

        public static final int linear_rightLayout=0x7f0d0069;

        public static final int list=0x7f0d0199;

        public static final int list_header_title=0x7f0d022d;

        public static final int list_view=0x7f0d011a;

        public static final int listen_checkBox=0x7f0d020b;

        public static final int listen_imageView=0x7f0d0209;

        public static final int listen_textView=0x7f0d020a;

        public static final int loadingProgressBar=0x7f0d0253;

        public static final int login_layout=0x7f0d0062;

        public static final int logo=0x7f0d0064;

        public static final int match_parent=0x7f0d000c;

        public static final int media_container=0x7f0d0153;

        public static final int meeting_icon=0x7f0d02cb;

        public static final int meeting_section=0x7f0d02ca;

        public static final int meeting_url=0x7f0d02cc;

        public static final int membersSection=0x7f0d00f8;

        public static final int menu_spinner=0x7f0d005e;

        public static final int menulist_spinner=0x7f0d0018;

        public static final int message_container=0x7f0d01a1;

        public static final int message_dropdown_toggle=0x7f0d0228;

        public static final int message_editText=0x7f0d0224;

        public static final int message_label=0x7f0d0222;

        public static final int message_list_view=0x7f0d0078;

        public static final int middleTextBottom=0x7f0d0175;

        public static final int middleTextTop=0x7f0d0174;

        public static final int miscellaneous=0x7f0d00a7;

        public static final int miscellaneous_title=0x7f0d00a8;

        public static final int mode=0x7f0d0036;

        public static final int module_unlock_view=0x7f0d0019;

        public static final int monochrome=0x7f0d0013;

        public static final int monthly_button=0x7f0d0030;

        public static final int multiple_answers_question_fragment=0x7f0d008e;

        public static final int multiple_choice_question_fragment=0x7f0d008f;

        public static final int mytext=0x7f0d002d;

        public static final int name=0x7f0d01eb;

        public static final int name_label=0x7f0d003f;

        public static final int name_textView=0x7f0d02a1;

        public static final int network_or_school_hours_spinner=0x7f0d0037;

        public static final int newUser_button=0x7f0d0072;

        public static final int nextspinner_listView=0x7f0d022e;

        public static final int none=0x7f0d0001;

        public static final int normal=0x7f0d0002;

        public static final int normalview_imageView=0x7f0d0218;

        public static final int normalview_textView=0x7f0d0219;

        public static final int noteContent=0x7f0d0239;

        public static final int noteContent_textview=0x7f0d0232;

        public static final int noteDialogSrch=0x7f0d0191;

        public static final int noteTitle=0x7f0d0238;

        public static final int noteTxt=0x7f0d0188;

        public static final int note_field=0x7f0d0290;

        public static final int note_label=0x7f0d029a;

        public static final int note_listView=0x7f0d007f;

        public static final int notesBtn=0x7f0d017e;

        public static final int notesList=0x7f0d0192;

        public static final int notes_searchView=0x7f0d007a;

        public static final int notescount_textView=0x7f0d007b;

        public static final int notification_button=0x7f0d0101;

        public static final int notification_frame_layout=0x7f0d0100;

        public static final int notification_row_course_label=0x7f0d025e;

        public static final int notification_row_date_label=0x7f0d025d;

        public static final int notification_row_flag_indicator=0x7f0d0261;

        public static final int notification_row_left_layout=0x7f0d0256;

        public static final int notification_row_message_label=0x7f0d0262;

        public static final int notification_row_middle_layout=0x7f0d025a;

        public static final int notification_row_name_course_layout=0x7f0d025b;

        public static final int notification_row_name_label=0x7f0d025c;

        public static final int notification_row_title_label=0x7f0d0260;

        public static final int notification_row_title_message_layout=0x7f0d025f;

        public static final int notification_row_type_icon=0x7f0d0257;

        public static final int notification_row_type_label=0x7f0d0258;

        public static final int notification_row_unread_indicator=0x7f0d0259;

        public static final int notifications_button_all=0x7f0d024c;

        public static final int notifications_button_flagged=0x7f0d024e;

        public static final int notifications_button_mark_as_read=0x7f0d024f;

        public static final int notifications_button_unread=0x7f0d024d;

        public static final int notifications_filter_list_view=0x7f0d0244;

        public static final int notifications_layout_emptylist_view=0x7f0d0252;

        public static final int notifications_layout_filtering_layout=0x7f0d024b;

        public static final int notifications_layout_more_filtering_text_view=0x7f0d024a;

        public static final int notifications_layout_subtitle=0x7f0d0249;

        public static final int notifications_layout_swipe_refresh_layout=0x7f0d0250;

        public static final int notify_imageView=0x7f0d02d7;

        public static final int num_messages_label=0x7f0d0227;

        public static final int onlineIndicator=0x7f0d00ff;

        public static final int online_indicator=0x7f0d01d2;

        public static final int page=0x7f0d0269;

        public static final int panel_brightness_bar=0x7f0d0263;

        public static final int panel_display_bilateral=0x7f0d0265;

        public static final int panel_display_horizontal=0x7f0d0264;

        public static final int panel_display_thumbnail=0x7f0d0267;

        public static final int panel_display_vertical=0x7f0d0266;

        public static final int panel_outline_list=0x7f0d0268;

        public static final int password_edit=0x7f0d006d;

        public static final int pdfContainer=0x7f0d009d;

        public static final int peerreviewExpandableListView=0x7f0d0080;

        public static final int personAvatar=0x7f0d014d;

        public static final int person_category=0x7f0d02a2;

        public static final int person_detail_listview=0x7f0d029f;

        public static final int person_name=0x7f0d02a8;

        public static final int person_view=0x7f0d01da;

        public static final int personalInterestsTextLabel=0x7f0d0109;

        public static final int personalInterestsTextSeparator=0x7f0d010a;

        public static final int personalInterestsTextView=0x7f0d0082;

        public static final int phone_editText=0x7f0d004b;

        public static final int phone_label=0x7f0d0085;

        public static final int photo=0x7f0d01e8;

        public static final int piegraph=0x7f0d0173;

        public static final int playModeButton=0x7f0d00fe;

        public static final int play_mode_button=0x7f0d0292;

        public static final int playmode_clickarea=0x7f0d0163;

        public static final int points_textView=0x7f0d013e;

        public static final int postBtn=0x7f0d0186;

        public static final int privacy_textview=0x7f0d0233;

        public static final int privateFilterBtn=0x7f0d018e;

        public static final int private_checkBox=0x7f0d023f;

        public static final int private_imageView=0x7f0d023e;

        public static final int private_textView=0x7f0d0240;

        public static final int prod=0x7f0d0303;

        public static final int production=0x7f0d0007;

        public static final int profileTextLabel=0x7f0d0105;

        public static final int profileTextSeparator=0x7f0d0106;

        public static final int profileTextView=0x7f0d0041;

        public static final int profile_button=0x7f0d02a3;

        public static final int programOfStudyTextLabel=0x7f0d0107;

        public static final int programOfStudyTextSeparator=0x7f0d0108;

        public static final int programOfStudyTextView=0x7f0d0042;

        public static final int progressBar=0x7f0d0038;

        public static final int progressBar1=0x7f0d001e;

        public static final int progressSpinner=0x7f0d0079;

        public static final int publicFilterBtn=0x7f0d018d;

        public static final int public_checkBox=0x7f0d021e;

        public static final int public_imageView=0x7f0d023b;

        public static final int public_textView=0x7f0d023c;

        public static final int question_list=0x7f0d0195;

        public static final int quiz_checkBox=0x7f0d01f7;

        public static final int quiz_imageView=0x7f0d01f5;

        public static final int quiz_layout=0x7f0d0086;

        public static final int quiz_questions_fragment=0x7f0d0093;

        public static final int quiz_scrollview=0x7f0d008a;

        public static final int quiz_textView=0x7f0d01f6;

        public static final int quiz_top_divider=0x7f0d01f4;

        public static final int rc_brightness=0x7f0d02b2;

        public static final int rc_edit=0x7f0d02b5;

        public static final int rc_edit_cancel=0x7f0d02ba;

        public static final int rc_edit_eraser=0x7f0d02c0;

        public static final int rc_edit_ink=0x7f0d02bf;

        public static final int rc_edit_note=0x7f0d02bb;

        public static final int rc_edit_tm_highlight=0x7f0d02bc;

        public static final int rc_edit_tm_strikeout=0x7f0d02be;

        public static final int rc_edit_tm_underline=0x7f0d02bd;

        public static final int rc_outline=0x7f0d02b3;

        public static final int rc_page_display_mode=0x7f0d02b1;

        public static final int rc_page_number=0x7f0d02c2;

        public static final int rc_page_slider=0x7f0d02c1;

        public static final int rc_rotate=0x7f0d02b0;

        public static final int rc_search=0x7f0d02b4;

        public static final int rc_search_back=0x7f0d02b8;

        public static final int rc_search_cancel=0x7f0d02b6;

        public static final int rc_search_forward=0x7f0d02b9;

        public static final int rc_search_text=0x7f0d02b7;

        public static final int rc_title=0x7f0d02af;

        public static final int read=0x7f0d01e3;

        public static final int readUnreadContainer=0x7f0d01e2;

        public static final int read_checkBox=0x7f0d0203;

        public static final int read_imageView=0x7f0d0201;

        public static final int read_textView=0x7f0d0202;

        public static final int read_top_divider=0x7f0d0200;

        public static final int readvisit_webView=0x7f0d009b;

        public static final int relative_Layout_userList=0x7f0d0071;

        public static final int relative_outer=0x7f0d0063;

        public static final int relative_rightLayout_down=0x7f0d006e;

        public static final int right_textView=0x7f0d0133;

        public static final int role_field=0x7f0d02c8;

        public static final int role_label=0x7f0d01d1;

        public static final int row_calendar_alert_time=0x7f0d00b9;

        public static final int row_calendar_events=0x7f0d00b7;

        public static final int row_gmail_visible=0x7f0d00b4;

        public static final int row_lbl=0x7f0d019b;

        public static final int rte_container=0x7f0d0026;

        public static final int rte_draggable=0x7f0d027c;

        public static final int rtecontrols_LinearLayout=0x7f0d027d;

        public static final int rubric_container=0x7f0d0120;

        public static final int rvlayout=0x7f0d002b;

        public static final int sandbox=0x7f0d0008;

        public static final int satellite=0x7f0d0003;

        public static final int save_button=0x7f0d003d;

        public static final int school_degree_textView=0x7f0d0272;

        public static final int school_mode_button=0x7f0d0291;

        public static final int school_name_editText=0x7f0d0275;

        public static final int school_name_textView=0x7f0d0271;

        public static final int school_period_textView=0x7f0d0273;

        public static final int schoolmode_clickarea=0x7f0d0161;

        public static final int schoolmode_student_clickarea=0x7f0d0165;

        public static final int schoolzone_schedule_button=0x7f0d02da;

        public static final int scrollView1=0x7f0d01ec;

        public static final int scroll_view=0x7f0d02eb;

        public static final int see_all_button=0x7f0d01d4;

        public static final int seekBar=0x7f0d014b;

        public static final int seekBarCurrentPolicyFrom=0x7f0d00e2;

        public static final int seekBarCurrentPolicyTo=0x7f0d00e3;

        public static final int seekBarSizeLimit=0x7f0d00e7;

        public static final int seek_layout=0x7f0d010e;

        public static final int selectedIcon=0x7f0d01e9;

        public static final int selectionDetails=0x7f0d000b;

        public static final int selectiontext_textView=0x7f0d0017;

        public static final int send_button=0x7f0d0225;

        public static final int send_message_button=0x7f0d0103;

        public static final int sender_name_label=0x7f0d0221;

        public static final int settings_build=0x7f0d00ae;

        public static final int settings_cache=0x7f0d00b0;

        public static final int settings_total=0x7f0d00af;

        public static final int settings_version=0x7f0d00ad;

        public static final int sevenView=0x7f0d0208;

        public static final int short_answer_question_fragment=0x7f0d0090;

        public static final int show_button=0x7f0d006f;

        public static final int show_email_checkBox=0x7f0d0048;

        public static final int sixthView=0x7f0d0204;

        public static final int slash=0x7f0d01e4;

        public static final int source_type=0x7f0d02f3;

        public static final int spinner_unit=0x7f0d017d;

        public static final int stage=0x7f0d0302;

        public static final int start_button=0x7f0d0070;

        public static final int start_date=0x7f0d0295;

        public static final int start_date_editText=0x7f0d0278;

        public static final int start_date_label=0x7f0d0294;

        public static final int start_label=0x7f0d016b;

        public static final int start_time=0x7f0d0168;

        public static final int start_time_label=0x7f0d0298;

        public static final int storage_settings=0x7f0d00a5;

        public static final int storage_settings_title=0x7f0d00a6;

        public static final int strict_sandbox=0x7f0d0009;

        public static final int studentName=0x7f0d01e1;

        public static final int study_editText=0x7f0d0277;

        public static final int studygroup_label=0x7f0d01dd;

        public static final int studygroup_view=0x7f0d01dc;

        public static final int subject_editText=0x7f0d02d2;

        public static final int subject_field=0x7f0d02ce;

        public static final int subject_label=0x7f0d02d1;

        public static final int submissions_listView=0x7f0d02f2;

        public static final int submit_doc_from_google_drive=0x7f0d02fd;

        public static final int submitted_date=0x7f0d02f4;

        public static final int submitted_name=0x7f0d02f5;

        public static final int subtitle_label=0x7f0d00f9;

        public static final int subtitle_relativeLayout=0x7f0d0015;

        public static final int support_case_button=0x7f0d0104;

        public static final int swCompletedPolicy=0x7f0d00df;

        public static final int swipeRefreshLayout=0x7f0d00fb;

        public static final int switch_button=0x7f0d0068;

        public static final int tableData=0x7f0d0039;

        public static final int tableInfo=0x7f0d002f;

        public static final int tenthView=0x7f0d0215;

        public static final int terrain=0x7f0d0004;

        public static final int text=0x7f0d0178;

        public static final int textView=0x7f0d01df;

        public static final int textView1=0x7f0d0050;

        public static final int textView2=0x7f0d00d6;

        public static final int textView5=0x7f0d00d7;

        public static final int textView6=0x7f0d00d8;

        public static final int textView7=0x7f0d00d9;

        public static final int textView8=0x7f0d00da;

        public static final int textView_description=0x7f0d013c;

        public static final int textView_duration=0x7f0d017b;

        public static final int textView_instruction=0x7f0d017a;

        public static final int textView_startdate=0x7f0d0158;

        public static final int textView_type=0x7f0d013a;

        public static final int text_only_question_fragment=0x7f0d0091;

        public static final int text_view=0x7f0d02e9;

        public static final int textview_description=0x7f0d015f;

        public static final int textview_instructor=0x7f0d015e;

        public static final int textview_submission=0x7f0d02f0;

        public static final int textview_title=0x7f0d015b;

        public static final int textview_updatetime=0x7f0d015c;

        public static final int time=0x7f0d01e7;

        public static final int time_label=0x7f0d01e0;

        public static final int time_range=0x7f0d028e;

        public static final int title=0x7f0d0198;

        public static final int titleContainer=0x7f0d0181;

        public static final int titleTxt=0x7f0d0182;

        public static final int title_label=0x7f0d02a6;

        public static final int title_layout_badge_text_view=0x7f0d02d8;

        public static final int toggleTxtBtn=0x7f0d0180;

        public static final int topContainer_relativeLayout=0x7f0d0055;

        public static final int top_box=0x7f0d016a;

        public static final int top_container=0x7f0d019c;

        public static final int top_label=0x7f0d013b;

        public static final int top_relativeLayout=0x7f0d0054;

        public static final int totaltime_textView=0x7f0d0112;

        public static final int transparentButton=0x7f0d0075;

        public static final int true_false_question_fragment=0x7f0d0092;

        public static final int tvApp=0x7f0d00eb;

        public static final int tvAppSize=0x7f0d00f0;

        public static final int tvAppStoreSizeInfo=0x7f0d00ea;

        public static final int tvAppWebView=0x7f0d00ed;

        public static final int tvAppWebViewSize=0x7f0d00f2;

        public static final int tvAvailableInfo=0x7f0d00d5;

        public static final int tvCompleted=0x7f0d00db;

        public static final int tvCompletedNewSize=0x7f0d00e4;

        public static final int tvCompletedSize=0x7f0d00dd;

        public static final int tvCount=0x7f0d0087;

        public static final int tvCurrent=0x7f0d00dc;

        public static final int tvCurrentNewSize=0x7f0d00e5;

        public static final int tvCurrentSize=0x7f0d00de;

        public static final int tvDatabases=0x7f0d00ee;

        public static final int tvDatabasesSize=0x7f0d00f3;

        public static final int tvInfo=0x7f0d0035;

        public static final int tvNextModules=0x7f0d00e1;

        public static final int tvNotPlayed=0x7f0d014c;

        public static final int tvOfflineCache=0x7f0d00ec;

        public static final int tvOfflineCacheSize=0x7f0d00f1;

        public static final int tvPlayed=0x7f0d014a;

        public static final int tvPrevModules=0x7f0d00e0;

        public static final int tvSizeLimit=0x7f0d00e6;

        public static final int tvSizeRange=0x7f0d00e8;

        public static final int tvSubtitle=0x7f0d0096;

        public static final int tvTime=0x7f0d0148;

        public static final int tvTotal=0x7f0d00ef;

        public static final int tvTotalSize=0x7f0d00f4;

        public static final int tv_item_name=0x7f0d02e5;

        public static final int tv_submitted_versions=0x7f0d011d;

        public static final int twitter_id_editText=0x7f0d004a;

        public static final int twitter_id_label=0x7f0d0084;

        public static final int type1_View=0x7f0d021b;

        public static final int type2_View=0x7f0d023d;

        public static final int type3_View=0x7f0d0241;

        public static final int type4_View=0x7f0d0243;

        public static final int type_icon=0x7f0d02a5;

        public static final int under_shadow=0x7f0d0170;

        public static final int under_shadow_point=0x7f0d0171;

        public static final int undo=0x7f0d0179;

        public static final int unlock_button=0x7f0d001b;

        public static final int unlock_date=0x7f0d001a;

        public static final int unread=0x7f0d01e5;

        public static final int unreadBtn=0x7f0d017f;

        public static final int user_Imageview_adp=0x7f0d021f;

        public static final int user_imageView=0x7f0d0067;

        public static final int user_list=0x7f0d0073;

        public static final int user_name_label=0x7f0d0077;

        public static final int username_edit=0x7f0d006b;

        public static final int username_text=0x7f0d006c;

        public static final int username_textview_adp=0x7f0d0220;

        public static final int videoFull_layout=0x7f0d0113;

        public static final int video_inner_relativeLayout=0x7f0d0114;

        public static final int view1=0x7f0d0231;

        public static final int view_background=0x7f0d014f;

        public static final int view_background_fourth=0x7f0d01cd;

        public static final int view_cached=0x7f0d0137;

        public static final int view_holder=0x7f0d0136;

        public static final int view_holder_left=0x7f0d0134;

        public static final int view_separate_line=0x7f0d01bf;

        public static final int view_separator_one=0x7f0d0141;

        public static final int view_separator_schoolzone=0x7f0d0162;

        public static final int view_separator_schoolzone1=0x7f0d0164;

        public static final int view_separator_three=0x7f0d0142;

        public static final int view_separator_two=0x7f0d0143;

        public static final int view_spacer=0x7f0d005d;

        public static final int viewtitle_textView=0x7f0d0217;

        public static final int visibilityBtn=0x7f0d0185;

        public static final int visit_checkBox=0x7f0d020e;

        public static final int visit_imageView=0x7f0d009c;

        public static final int visit_textView=0x7f0d020d;

        public static final int volumecontrol_seekbar=0x7f0d010d;

        public static final int watch_checkBox=0x7f0d0207;

        public static final int watch_imageView=0x7f0d0205;

        public static final int watch_progressBar=0x7f0d0117;

        public static final int watch_textView=0x7f0d0206;

        public static final int watch_webView=0x7f0d0116;

        public static final int watchoffline_videoview=0x7f0d0115;

        public static final int wbvQResult=0x7f0d0097;

        public static final int wbvQTitle=0x7f0d008b;

        public static final int webView=0x7f0d004f;

        public static final int website_title=0x7f0d02de;

        public static final int webview=0x7f0d011f;

        public static final int webviewModal=0x7f0d02e2;

        public static final int webview_modal_navigation=0x7f0d02df;

        public static final int welcome_textview=0x7f0d006a;

        public static final int whatsnext_expandableListView=0x7f0d0119;

        public static final int whatsnext_filter_expandableListView=0x7f0d02e8;

        public static final int wifi_button=0x7f0d02db;

        public static final int wrap_content=0x7f0d000d;

        public static final int wrapper=0x7f0d01ea;

        public static final int write_parentview=0x7f0d011c;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int activity_assignments=0x7f030000;

        public static final int activity_blog_list=0x7f030001;

        public static final int activity_blog_post=0x7f030002;

        public static final int activity_courses=0x7f030003;

        public static final int activity_data=0x7f030004;

        public static final int activity_discussion=0x7f030005;

        public static final int activity_edit_profile=0x7f030006;

        public static final int activity_faq=0x7f030007;

        public static final int activity_fullscreen=0x7f030008;

        public static final int activity_googledrive=0x7f030009;

        public static final int activity_grades=0x7f03000a;

        public static final int activity_grades_comment=0x7f03000b;

        public static final int activity_groups=0x7f03000c;

        public static final int activity_help_layer=0x7f03000d;

        public static final int activity_login=0x7f03000e;

        public static final int activity_message=0x7f03000f;

        public static final int activity_notes=0x7f030010;

        public static final int activity_peerreview=0x7f030011;

        public static final int activity_profile=0x7f030012;

        public static final int activity_quiz=0x7f030013;

        public static final int activity_quiz_result=0x7f030014;

        public static final int activity_readvisit=0x7f030015;

        public static final int activity_school_mode_schedule=0x7f030016;

        public static final int activity_settings=0x7f030017;

        public static final int activity_settings_email=0x7f030018;

        public static final int activity_settings_google=0x7f030019;

        public static final int activity_settings_miscellaneous=0x7f03001a;

        public static final int activity_splashscreen=0x7f03001b;

        public static final int activity_storage_settings=0x7f03001c;

        public static final int activity_study_group=0x7f03001d;

        public static final int activity_support_case=0x7f03001e;

        public static final int activity_sz_manage_students=0x7f03001f;

        public static final int activity_tab=0x7f030020;

        public static final int activity_user_profile=0x7f030021;

        public static final int activity_weeklylisten=0x7f030022;

        public static final int activity_weeklyvideo=0x7f030023;

        public static final int activity_whats_next=0x7f030024;

        public static final int activity_wifi_list=0x7f030025;

        public static final int activity_write=0x7f030026;

        public static final int annot_menu=0x7f030027;

        public static final int annot_note=0x7f030028;

        public static final int annot_setting=0x7f030029;

        public static final int annot_text_markup_setting=0x7f03002a;

        public static final int assidownarrow_list=0x7f03002b;

        public static final int assidropdown_listitem=0x7f03002c;

        public static final int assignment_helper_container=0x7f03002d;

        public static final int assignment_list_item=0x7f03002e;

        public static final int audio_capture=0x7f03002f;

        public static final int avatar_lg=0x7f030030;

        public static final int avatar_sm=0x7f030031;

        public static final int bloglist_cell_layout=0x7f030032;

        public static final int bloglist_description_layout=0x7f030033;

        public static final int bloglist_row_layout=0x7f030034;

        public static final int blogpost_draftview_layout=0x7f030035;

        public static final int button_shape=0x7f030036;

        public static final int course_list_item=0x7f030037;

        public static final int custome_list_filter=0x7f030038;

        public static final int default_school_day_entry=0x7f030039;

        public static final int default_school_mode_day_time=0x7f03003a;

        public static final int discussion_draftview_layout=0x7f03003b;

        public static final int donut=0x7f03003c;

        public static final int dropdown_help=0x7f03003d;

        public static final int elv_undo_popup=0x7f03003e;

        public static final int force_school_mode_layout=0x7f03003f;

        public static final int fragment_epassignment_helper=0x7f030040;

        public static final int fragment_notes_add_dialog=0x7f030041;

        public static final int fragment_notes_dialog=0x7f030042;

        public static final int fragment_quiz_essay_question=0x7f030043;

        public static final int fragment_quiz_fill_in_multiple_blanks_question=0x7f030044;

        public static final int fragment_quiz_multiple_answers_question=0x7f030045;

        public static final int fragment_quiz_multiple_choice_question=0x7f030046;

        public static final int fragment_quiz_questions=0x7f030047;

        public static final int fragment_quiz_short_answer_question=0x7f030048;

        public static final int fragment_quiz_text_only_question=0x7f030049;

        public static final int fragment_quiz_true_false_question=0x7f03004a;

        public static final int fragment_read_detail=0x7f03004b;

        public static final int generic_assignment_row=0x7f03004c;

        public static final int grades_assignment_layout=0x7f03004d;

        public static final int grades_comment_layout=0x7f03004e;

        public static final int grades_module_layout=0x7f03004f;

        public static final int grades_section_layout=0x7f030050;

        public static final int grades_share_layout=0x7f030051;

        public static final int groups_avatar_layout=0x7f030052;

        public static final int groups_group_item=0x7f030053;

        public static final int groups_studygroup_cell_layout=0x7f030054;

        public static final int groups_tablecell_layout=0x7f030055;

        public static final int layout_subheader=0x7f030056;

        public static final int list_loginuser_row=0x7f030057;

        public static final int list_read_detail_popover_header=0x7f030058;

        public static final int list_read_detail_popover_row=0x7f030059;

        public static final int list_sz_manage_students_row=0x7f03005a;

        public static final int listspinner_customlayout=0x7f03005b;

        public static final int loginuserlist_adapter=0x7f03005c;

        public static final int message_child_view=0x7f03005d;

        public static final int message_compose_view=0x7f03005e;

        public static final int message_group_item=0x7f03005f;

        public static final int module_menu_layout=0x7f030060;

        public static final int nextdropdown_listitem=0x7f030061;

        public static final int nextdropdown_listitem_two=0x7f030062;

        public static final int nextheader=0x7f030063;

        public static final int nextlist_layout=0x7f030064;

        public static final int note_listitem=0x7f030065;

        public static final int notes_dialog_header=0x7f030066;

        public static final int notes_dialog_item=0x7f030067;

        public static final int notesfilter_customlayout=0x7f030068;

        public static final int notifications_filter_layout=0x7f030069;

        public static final int notifications_filter_section_item_row=0x7f03006a;

        public static final int notifications_filter_section_title_row=0x7f03006b;

        public static final int notifications_layout=0x7f03006c;

        public static final int notifications_list_footer_view=0x7f03006d;

        public static final int notifications_list_row=0x7f03006e;

        public static final int panel_brightness=0x7f03006f;

        public static final int panel_doc_flow=0x7f030070;

        public static final int panel_outline=0x7f030071;

        public static final int panel_outline_item=0x7f030072;

        public static final int peerreview_composecomment_layout=0x7f030073;

        public static final int profile_education_box=0x7f030074;

        public static final int profile_education_entry_box=0x7f030075;

        public static final int profile_interest_entry_box=0x7f030076;

        public static final int progress_custom_dialog=0x7f030077;

        public static final int rich_text_editor_fragment=0x7f030078;

        public static final int school_mode_child_custom=0x7f030079;

        public static final int school_mode_child_default=0x7f03007a;

        public static final int school_mode_child_holiday=0x7f03007b;

        public static final int school_mode_child_manual=0x7f03007c;

        public static final int school_mode_child_year=0x7f03007d;

        public static final int school_mode_custom_entry=0x7f03007e;

        public static final int school_mode_entry_add=0x7f03007f;

        public static final int school_mode_group=0x7f030080;

        public static final int school_mode_holiday_entry=0x7f030081;

        public static final int school_mode_whole_week=0x7f030082;

        public static final int show_my_class=0x7f030083;

        public static final int show_my_class_classmates=0x7f030084;

        public static final int show_my_class_classmates_detail=0x7f030085;

        public static final int show_my_class_detail=0x7f030086;

        public static final int show_my_class_interests=0x7f030087;

        public static final int show_my_class_notification=0x7f030088;

        public static final int show_my_class_person=0x7f030089;

        public static final int show_my_class_row_layout=0x7f03008a;

        public static final int simple_reader_control=0x7f03008b;

        public static final int simple_spinner_item_rightaligned=0x7f03008c;

        public static final int sparkline_item=0x7f03008d;

        public static final int spinner_customlayout=0x7f03008e;

        public static final int spinner_drop_down=0x7f03008f;

        public static final int spinner_item=0x7f030090;

        public static final int spinner_listitem=0x7f030091;

        public static final int study_group_assignment_view=0x7f030092;

        public static final int study_group_avatar_view=0x7f030093;

        public static final int study_group_custom_role_dialog=0x7f030094;

        public static final int study_group_discussion_cell=0x7f030095;

        public static final int study_group_discussion_section=0x7f030096;

        public static final int study_group_meeting_section=0x7f030097;

        public static final int study_group_new_discussion_dialog=0x7f030098;

        public static final int study_group_role_cell=0x7f030099;

        public static final int study_group_separator=0x7f03009a;

        public static final int subtitlelayout=0x7f03009b;

        public static final int support_case_comment_view=0x7f03009c;

        public static final int support_case_group_item=0x7f03009d;

        public static final int support_case_new_case=0x7f03009e;

        public static final int support_case_new_comment=0x7f03009f;

        public static final int test=0x7f0300a0;

        public static final int titlelayout=0x7f0300a1;

        public static final int tools_menu=0x7f0300a2;

        public static final int visit_share_layout=0x7f0300a3;

        public static final int webview_modal=0x7f0300a4;

        public static final int whatsnext_assignment_compact=0x7f0300a5;

        public static final int whatsnext_assignment_normal=0x7f0300a6;

        public static final int whatsnext_filter_item=0x7f0300a7;

        public static final int whatsnext_filter_item_header=0x7f0300a8;

        public static final int whatsnext_filter_item_withimage=0x7f0300a9;

        public static final int whatsnext_filter_layout=0x7f0300aa;

        public static final int whatsnext_section_layout=0x7f0300ab;

        public static final int wifi_entry=0x7f0300ac;

        public static final int wifi_ssid_entry=0x7f0300ad;

        public static final int wifi_ssid_list=0x7f0300ae;

        public static final int write_submission_view_layout=0x7f0300af;

        public static final int write_submissions_layout=0x7f0300b0;

        public static final int write_submissions_list_item_layout=0x7f0300b1;
    }
    public static final class menu {
        public static final int attachmedia_other_popup=0x7f0c0000;

        public static final int attachmedia_popup=0x7f0c0001;

        public static final int courses=0x7f0c0002;

        public static final int deletemedia_popup=0x7f0c0003;

        public static final int environment_menu=0x7f0c0004;

        public static final int grades=0x7f0c0005;

        public static final int groups=0x7f0c0006;

        public static final int notes=0x7f0c0007;

        public static final int tab=0x7f0c0008;

        public static final int user_profile=0x7f0c0009;

        public static final int whats_next=0x7f0c000a;
    }
    public static final class string {
        public static final int HIDE_PASSWORD=0x7f0a0000;

        public static final int SHOW_PASSWORD=0x7f0a0001;

        public static final int START=0x7f0a0002;

        public static final int accept=0x7f0a0003;

        public static final int action_settings=0x7f0a0004;

        public static final int alert_dialog_allow=0x7f0a0005;

        public static final int alert_dialog_cancel=0x7f0a0006;

        public static final int alert_dialog_ok=0x7f0a0007;

        public static final int alert_dialog_switch=0x7f0a0008;

        public static final int all=0x7f0a0009;

        public static final int answer_abbreviation=0x7f0a000a;

        public static final int answer_hint=0x7f0a000b;

        public static final int answers=0x7f0a000c;

        public static final int app_name=0x7f0a000d;

        public static final int assignmentID=0x7f0a000e;

        public static final int assignment_not_cached=0x7f0a000f;

        public static final int assignment_type_create=0x7f0a0010;

        public static final int attach_image_from_library=0x7f0a0011;

        public static final int attach_new_audio=0x7f0a0012;

        public static final int attach_new_image=0x7f0a0013;

        public static final int attach_new_video=0x7f0a0014;

        public static final int attach_video_from_library=0x7f0a0015;

        public static final int blogrte=0x7f0a0016;

        public static final int comment=0x7f0a0017;

        public static final int comment_abbreviation=0x7f0a0018;

        public static final int common_android_wear_notification_needs_update_text=0x7f0a0019;

        public static final int common_android_wear_update_text=0x7f0a001a;

        public static final int common_android_wear_update_title=0x7f0a001b;

        public static final int common_google_play_services_enable_button=0x7f0a001c;

        public static final int common_google_play_services_enable_text=0x7f0a001d;

        public static final int common_google_play_services_enable_title=0x7f0a001e;

        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0a001f;

        public static final int common_google_play_services_install_button=0x7f0a0020;

        public static final int common_google_play_services_install_text_phone=0x7f0a0021;

        public static final int common_google_play_services_install_text_tablet=0x7f0a0022;

        public static final int common_google_play_services_install_title=0x7f0a0023;

        public static final int common_google_play_services_invalid_account_text=0x7f0a0024;

        public static final int common_google_play_services_invalid_account_title=0x7f0a0025;

        public static final int common_google_play_services_needs_enabling_title=0x7f0a0026;

        public static final int common_google_play_services_network_error_text=0x7f0a0027;

        public static final int common_google_play_services_network_error_title=0x7f0a0028;

        public static final int common_google_play_services_notification_needs_installation_title=0x7f0a0029;

        public static final int common_google_play_services_notification_needs_update_title=0x7f0a002a;

        public static final int common_google_play_services_notification_ticker=0x7f0a002b;

        public static final int common_google_play_services_unknown_issue=0x7f0a002c;

        public static final int common_google_play_services_unsupported_text=0x7f0a002d;

        public static final int common_google_play_services_unsupported_title=0x7f0a002e;

        public static final int common_google_play_services_update_button=0x7f0a002f;

        public static final int common_google_play_services_update_text=0x7f0a0030;

        public static final int common_google_play_services_update_title=0x7f0a0031;

        public static final int common_open_on_phone=0x7f0a0032;

        public static final int common_signin_button_text=0x7f0a0033;

        public static final int common_signin_button_text_long=0x7f0a0034;

        public static final int config=0x7f0a0035;

        public static final int config_edit_dialog=0x7f0a0036;

        public static final int createNotes=0x7f0a0037;

        public static final int createNotificationCenter=0x7f0a0038;

        public static final int create_calendar_message=0x7f0a0039;

        public static final int create_calendar_title=0x7f0a003a;

        public static final int data_button=0x7f0a003b;

        public static final int data_sync_in_progress=0x7f0a003c;

        public static final int decline=0x7f0a003d;

        public static final int delete=0x7f0a003e;

        public static final int delete_attached_media=0x7f0a003f;

        public static final int delete_note_conf=0x7f0a0040;

        public static final int dev=0x7f0a0041;

        public static final int done=0x7f0a0042;

        public static final int draftID=0x7f0a0043;

        public static final int duration=0x7f0a0044;

        public static final int edit=0x7f0a0045;

        public static final int elv_item_deleted=0x7f0a0046;

        public static final int elv_n_items_deleted=0x7f0a0047;

        public static final int elv_undo=0x7f0a0048;

        public static final int elv_undo_all=0x7f0a0049;

        public static final int empty=0x7f0a004a;

        public static final int enterprise_device_admin=0x7f0a004b;

        public static final int enterprise_device_admin_description=0x7f0a004c;

        public static final int font_size=0x7f0a004d;

        public static final int force_school_mode_message=0x7f0a004e;

        public static final int forget_password=0x7f0a004f;

        public static final int google_doc_review=0x7f0a0050;

        public static final int google_drive=0x7f0a0051;

        public static final int groupDesc=0x7f0a0052;

        public static final int groupStr=0x7f0a0053;

        public static final int help_button=0x7f0a0054;

        public static final int insert_google_drive_link=0x7f0a0055;

        public static final int insert_text_from_google_drive=0x7f0a0056;

        public static final int internet_connection_check=0x7f0a0057;

        public static final int invalid_switch_mode_duration=0x7f0a0058;

        public static final int ip=0x7f0a0059;

        public static final int label_back_button=0x7f0a005a;

        public static final int label_change_button=0x7f0a005b;

        public static final int label_erase_button=0x7f0a005c;

        public static final int label_save_button=0x7f0a005d;

        public static final int large=0x7f0a005e;

        public static final int mark_assignment_read=0x7f0a005f;

        public static final int mark_assignment_unread=0x7f0a0060;

        public static final int newer_ver_available=0x7f0a0061;

        public static final int no_connectivity=0x7f0a0062;

        public static final int normal=0x7f0a0063;

        public static final int noteID=0x7f0a0064;

        public static final int notes=0x7f0a0065;

        public static final int notice=0x7f0a0066;

        public static final int notification_button=0x7f0a0067;

        public static final int notifications=0x7f0a0068;

        public static final int play_media=0x7f0a0069;

        public static final int post=0x7f0a006a;

        public static final int privacy=0x7f0a006b;

        public static final int privateDesc=0x7f0a006c;

        public static final int privateStr=0x7f0a006d;

        public static final int prod=0x7f0a006e;

        public static final int profile_button=0x7f0a006f;

        public static final int publicDesc=0x7f0a0070;

        public static final int publicStr=0x7f0a0071;

        public static final int question=0x7f0a0072;

        public static final int question_abbreviation=0x7f0a0073;

        public static final int remote_command_failure=0x7f0a0074;

        public static final int remote_command_success=0x7f0a0075;

        public static final int reply=0x7f0a0076;

        public static final int review=0x7f0a0077;

        public static final int rte=0x7f0a0078;

        public static final int schoolzone_mode_active=0x7f0a0079;

        public static final int schoolzone_mode_inactive=0x7f0a007a;

        public static final int schoolzone_password_changed=0x7f0a007b;

        public static final int schoolzone_policies_refreshed=0x7f0a007c;

        public static final int schoolzone_policies_refreshed_error=0x7f0a007d;

        public static final int schoolzone_refreshPolicy=0x7f0a007e;

        public static final int schoolzone_select_one=0x7f0a007f;

        public static final int schoolzone_select_students_title=0x7f0a0080;

        public static final int schoolzone_student_select_instructions=0x7f0a0081;

        public static final int schoolzone_view_students=0x7f0a0082;

        public static final int selected=0x7f0a0083;

        public static final int settings_button=0x7f0a0084;

        public static final int share_button=0x7f0a0085;

        public static final int share_copy_button=0x7f0a0086;

        public static final int share_email_button=0x7f0a0087;

        public static final int share_openinbrowse_button=0x7f0a0088;

        public static final int share_print_button=0x7f0a0089;

        public static final int showMyClass_button=0x7f0a008a;

        public static final int small=0x7f0a008b;

        public static final int stage=0x7f0a008c;

        public static final int store_picture_message=0x7f0a008d;

        public static final int store_picture_title=0x7f0a008e;

        public static final int submissionId=0x7f0a008f;

        public static final int submit_doc_from_google_drive=0x7f0a0090;

        public static final int switch_to_school_mode=0x7f0a0091;

        public static final int syncText=0x7f0a0092;

        public static final int text_annot_menu_item_color=0x7f0a0093;

        public static final int text_annot_menu_item_color_black=0x7f0a0094;

        public static final int text_annot_menu_item_color_blue=0x7f0a0095;

        public static final int text_annot_menu_item_color_green=0x7f0a0096;

        public static final int text_annot_menu_item_color_orange=0x7f0a0097;

        public static final int text_annot_menu_item_color_purple=0x7f0a0098;

        public static final int text_annot_menu_item_color_red=0x7f0a0099;

        public static final int text_annot_menu_item_color_white=0x7f0a009a;

        public static final int text_annot_menu_item_color_yellow=0x7f0a009b;

        public static final int text_annot_menu_item_delete=0x7f0a009c;

        public static final int text_annot_menu_item_edit=0x7f0a009d;

        public static final int text_annot_menu_item_opacity=0x7f0a009e;

        public static final int text_annot_menu_item_opacity_10=0x7f0a009f;

        public static final int text_annot_menu_item_opacity_100=0x7f0a00a0;

        public static final int text_annot_menu_item_opacity_25=0x7f0a00a1;

        public static final int text_annot_menu_item_opacity_50=0x7f0a00a2;

        public static final int text_annot_menu_item_opacity_75=0x7f0a00a3;

        public static final int text_annot_menu_item_width=0x7f0a00a4;

        public static final int text_annot_menu_item_width_1=0x7f0a00a5;

        public static final int text_annot_menu_item_width_11=0x7f0a00a6;

        public static final int text_annot_menu_item_width_3=0x7f0a00a7;

        public static final int text_annot_menu_item_width_5=0x7f0a00a8;

        public static final int text_annot_menu_item_width_7=0x7f0a00a9;

        public static final int text_annot_menu_item_width_9=0x7f0a00aa;

        public static final int text_cancel=0x7f0a00ab;

        public static final int text_color=0x7f0a00ac;

        public static final int text_ok=0x7f0a00ad;

        public static final int text_opacity=0x7f0a00ae;

        public static final int text_password=0x7f0a00af;

        public static final int text_rotate_lock=0x7f0a00b0;

        public static final int text_rotate_unlock=0x7f0a00b1;

        public static final int text_search=0x7f0a00b2;

        public static final int text_search_found_fail=0x7f0a00b3;

        public static final int text_search_progress=0x7f0a00b4;

        public static final int text_squiggly=0x7f0a00b5;

        public static final int text_straight=0x7f0a00b6;

        public static final int text_width=0x7f0a00b7;

        public static final int title_activity_courses=0x7f0a00b8;

        public static final int title_activity_grades=0x7f0a00b9;

        public static final int title_activity_groups=0x7f0a00ba;

        public static final int title_activity_message=0x7f0a00bb;

        public static final int title_activity_notes=0x7f0a00bc;

        public static final int title_activity_peerReview=0x7f0a00bd;

        public static final int title_activity_quiz=0x7f0a00be;

        public static final int title_activity_quiz_result=0x7f0a00bf;

        public static final int title_activity_storage_settings=0x7f0a00c0;

        public static final int title_activity_study_group=0x7f0a00c1;

        public static final int title_activity_user_profile=0x7f0a00c2;

        public static final int title_activity_weekly_media=0x7f0a00c3;

        public static final int title_activity_whats_next=0x7f0a00c4;

        public static final int title_assignment_blog=0x7f0a00c5;

        public static final int title_assignment_create=0x7f0a00c6;

        public static final int title_assignment_discuss=0x7f0a00c7;

        public static final int unlock_school_mode=0x7f0a00c8;

        public static final int unlock_school_mode_message=0x7f0a00c9;

        public static final int updated=0x7f0a00ca;

        public static final int upload_file=0x7f0a00cb;

        public static final int view=0x7f0a00cc;

        public static final int view_files=0x7f0a00cd;

        public static final int wallet_buy_button_place_holder=0x7f0a00ce;
    }
    public static final class style {
        public static final int AlertDialog=0x7f0b0000;

        public static final int AppBaseTheme=0x7f0b0001;

        public static final int AppTheme=0x7f0b0002;

        public static final int App_EditTextStyle=0x7f0b0003;

        public static final int CourseStyle=0x7f0b0004;

        public static final int CourseStyle_ActionButton=0x7f0b0005;

        public static final int CourseStyle_DescriptionBar=0x7f0b0006;

        public static final int CourseStyle_GridView=0x7f0b0007;

        public static final int DarkListView=0x7f0b0008;

        public static final int PopupMenu=0x7f0b0009;

        public static final int PopupMenuListView=0x7f0b000a;

        public static final int PopupMenuTextAppearanceLarge=0x7f0b000b;

        public static final int PopupMenuTextAppearanceSmall=0x7f0b000c;

        public static final int Spinner=0x7f0b000d;

        public static final int SpinnerBase=0x7f0b000e;

        public static final int SpinnerDropDownItemStyle=0x7f0b000f;

        public static final int SpinnerItem=0x7f0b0010;

        public static final int StandardText=0x7f0b0011;

        public static final int StandardText_Bold=0x7f0b0012;

        public static final int StandardText_Large=0x7f0b0013;

        public static final int StandardText_Small=0x7f0b0014;

        public static final int StandardText_White=0x7f0b0015;

        public static final int SubTitleText=0x7f0b0016;

        public static final int SubTitleText_Bold=0x7f0b0017;

        public static final int Theme_IAPTheme=0x7f0b0018;

        public static final int TopBar=0x7f0b0019;

        public static final int TopBarItem=0x7f0b001a;

        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f0b001b;

        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f0b001c;

        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f0b001d;

        public static final int WalletFragmentDefaultStyle=0x7f0b001e;

        public static final int backButton=0x7f0b001f;

        public static final int elv_fade_animation=0x7f0b0020;

        public static final int filterButton=0x7f0b0021;

        public static final int fullScreenDialog=0x7f0b0022;

        public static final int leftBtnNoDimen=0x7f0b0023;

        public static final int noteDialogTitle=0x7f0b0024;

        public static final int onlineIndicatorLg=0x7f0b0025;

        public static final int onlineIndicatorSm=0x7f0b0026;

        public static final int personAvatarLg=0x7f0b0027;

        public static final int personAvatarSm=0x7f0b0028;

        public static final int regularButton=0x7f0b0029;

        public static final int regularButtonNoBg=0x7f0b002a;

        public static final int rightBtnNoDimen=0x7f0b002b;

        public static final int titleBar=0x7f0b002c;

        public static final int titleBarRightBtn=0x7f0b002d;

        public static final int titleBarTxt=0x7f0b002e;
    }
    public static final class styleable {
        public static final int AdsAttrs_adSize=0x00000000;

        public static final int AdsAttrs_adSizes=0x00000001;

        public static final int AdsAttrs_adUnitId=0x00000002;

        public static final int[] AdsAttrs={
                0x7f010000, 0x7f010001, 0x7f010002
        };

        public static final int DonutView_bottomFontSize=0x00000001;

        public static final int DonutView_topFontSize=0x00000000;

        public static final int[] DonutView={
                0x7f010003, 0x7f010004
        };

        public static final int MapAttrs_cameraBearing=0x00000001;

        public static final int MapAttrs_cameraTargetLat=0x00000002;

        public static final int MapAttrs_cameraTargetLng=0x00000003;

        public static final int MapAttrs_cameraTilt=0x00000004;

        public static final int MapAttrs_cameraZoom=0x00000005;

        public static final int MapAttrs_mapType=0x00000000;

        public static final int MapAttrs_uiCompass=0x00000006;

        public static final int MapAttrs_uiRotateGestures=0x00000007;

        public static final int MapAttrs_uiScrollGestures=0x00000008;

        public static final int MapAttrs_uiTiltGestures=0x00000009;

        public static final int MapAttrs_uiZoomControls=0x0000000a;

        public static final int MapAttrs_uiZoomGestures=0x0000000b;

        public static final int MapAttrs_useViewLifecycle=0x0000000c;

        public static final int MapAttrs_zOrderOnTop=0x0000000d;

        public static final int[] MapAttrs={
                0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
                0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
                0x7f010011, 0x7f010012
        };

        public static final int PieGraph_pieInnerCircleRatio=0x00000000;

        public static final int PieGraph_pieSlicePadding=0x00000001;

        public static final int[] PieGraph={
                0x7f010013, 0x7f010014
        };

        public static final int WalletFragmentOptions_appTheme=0x00000000;

        public static final int WalletFragmentOptions_environment=0x00000001;

        public static final int WalletFragmentOptions_fragmentMode=0x00000003;

        public static final int WalletFragmentOptions_fragmentStyle=0x00000002;

        public static final int[] WalletFragmentOptions={
                0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018
        };

        public static final int WalletFragmentStyle_buyButtonAppearance=0x00000003;

        public static final int WalletFragmentStyle_buyButtonHeight=0x00000000;

        public static final int WalletFragmentStyle_buyButtonText=0x00000002;

        public static final int WalletFragmentStyle_buyButtonWidth=0x00000001;

        public static final int WalletFragmentStyle_maskedWalletDetailsBackground=0x00000006;

        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground=0x00000008;

        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance=0x00000007;

        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance=0x00000005;

        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType=0x0000000a;

        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor=0x00000009;

        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance=0x00000004;

        public static final int[] WalletFragmentStyle={
                0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
                0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
                0x7f010021, 0x7f010022, 0x7f010023
        };
    }
    public static final class xml {
        public static final int enterprise_device_admin=0x7f050000;

        public static final int file_paths=0x7f050001;
    }
}
