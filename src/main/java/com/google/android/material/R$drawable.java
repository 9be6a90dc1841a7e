package com.google.android.material;

/**
 * Maps each drawable resource name to its integer ID in the packaged resource table. The values
 * must match the table built with the app, since a wrong number loads some other drawable or fails
 * the lookup. The literal fields are compile-time constants, so code compiled against them holds
 * copies of the numbers. Changing a value here does not reach those callers until they are
 * recompiled.
 */
public final class R$drawable {
    /**
     * IDs follow the Android layout of package byte, type byte and 16-bit entry index. For
     * example, 2131165224 is 0x7F070028: package 0x7F, type 0x07, entry 0x28 (40). Every value in
     * this class lies between 0x7F070000 and 0x7F07FFFF, so all of them share one type.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165224;
    public static final int abc_action_bar_item_background_material = 2131165225;
    public static final int abc_btn_borderless_material = 2131165226;
    public static final int abc_btn_check_material = 2131165227;
    public static final int abc_btn_check_material_anim = 2131165228;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165229;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165230;
    public static final int abc_btn_colored_material = 2131165231;
    public static final int abc_btn_default_mtrl_shape = 2131165232;
    public static final int abc_btn_radio_material = 2131165233;
    public static final int abc_btn_radio_material_anim = 2131165234;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165235;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165236;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165237;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165238;
    public static final int abc_cab_background_internal_bg = 2131165239;
    public static final int abc_cab_background_top_material = 2131165240;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165241;
    public static final int abc_control_background_material = 2131165242;
    public static final int abc_dialog_material_background = 2131165243;
    public static final int abc_edit_text_material = 2131165244;
    public static final int abc_ic_ab_back_material = 2131165245;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165246;
    public static final int abc_ic_clear_material = 2131165247;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165248;
    public static final int abc_ic_go_search_api_material = 2131165249;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165250;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165251;
    public static final int abc_ic_menu_overflow_material = 2131165252;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165253;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165254;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165255;
    public static final int abc_ic_search_api_material = 2131165256;
    public static final int abc_ic_voice_search_api_material = 2131165257;
    public static final int abc_item_background_holo_dark = 2131165258;
    public static final int abc_item_background_holo_light = 2131165259;
    public static final int abc_list_divider_material = 2131165260;
    public static final int abc_list_divider_mtrl_alpha = 2131165261;
    public static final int abc_list_focused_holo = 2131165262;
    public static final int abc_list_longpressed_holo = 2131165263;
    public static final int abc_list_pressed_holo_dark = 2131165264;
    public static final int abc_list_pressed_holo_light = 2131165265;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165266;
    public static final int abc_list_selector_background_transition_holo_light = 2131165267;
    public static final int abc_list_selector_disabled_holo_dark = 2131165268;
    public static final int abc_list_selector_disabled_holo_light = 2131165269;
    public static final int abc_list_selector_holo_dark = 2131165270;
    public static final int abc_list_selector_holo_light = 2131165271;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165272;
    public static final int abc_popup_background_mtrl_mult = 2131165273;
    public static final int abc_ratingbar_indicator_material = 2131165274;
    public static final int abc_ratingbar_material = 2131165275;
    public static final int abc_ratingbar_small_material = 2131165276;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165277;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165278;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165279;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165280;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165281;
    public static final int abc_seekbar_thumb_material = 2131165282;
    public static final int abc_seekbar_tick_mark_material = 2131165283;
    public static final int abc_seekbar_track_material = 2131165284;
    public static final int abc_spinner_mtrl_am_alpha = 2131165285;
    public static final int abc_spinner_textfield_background_material = 2131165286;
    public static final int abc_star_black_48dp = 2131165287;
    public static final int abc_star_half_black_48dp = 2131165288;
    public static final int abc_switch_thumb_material = 2131165289;
    public static final int abc_switch_track_mtrl_alpha = 2131165290;
    public static final int abc_tab_indicator_material = 2131165291;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165292;
    public static final int abc_text_cursor_material = 2131165293;
    public static final int abc_text_select_handle_left_mtrl = 2131165294;
    public static final int abc_text_select_handle_middle_mtrl = 2131165295;
    public static final int abc_text_select_handle_right_mtrl = 2131165296;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165297;
    public static final int abc_textfield_default_mtrl_alpha = 2131165298;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165299;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165300;
    public static final int abc_textfield_search_material = 2131165301;
    /**
     * The numbering is not contiguous. The next value jumps from 2131165302 to 2131165317, and the
     * entries in between are not declared here. Code must not derive one ID from another by adding
     * offsets.
     */
    public static final int abc_vector_test = 2131165302;
    public static final int avd_hide_password = 2131165317;
    public static final int avd_show_password = 2131165318;
    public static final int btn_checkbox_checked_mtrl = 2131165334;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165335;
    public static final int btn_checkbox_unchecked_mtrl = 2131165336;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165337;
    public static final int btn_radio_off_mtrl = 2131165338;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165339;
    public static final int btn_radio_on_mtrl = 2131165340;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165341;
    /**
     * Within each run, IDs rise in the same order as the names are sorted. A lookup by name
     * therefore follows the table order, but nothing here relies on that order.
     */
    public static final int design_fab_background = 2131165367;
    public static final int design_ic_visibility = 2131165368;
    public static final int design_ic_visibility_off = 2131165369;
    /**
     * This is a blank final with no initializer, so it is not a compile-time constant. Callers
     * read it from the field at run time, and the first read runs this class's static initializer.
     * Its value, 2131165370, sits between design_ic_visibility_off (2131165369) and
     * design_snackbar_background (2131165371), in the slot its name implies.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131165371;
    public static final int ic_clear_black_24 = 2131165455;
    public static final int ic_clock_black_24dp = 2131165456;
    public static final int ic_keyboard_black_24dp = 2131165474;
    public static final int ic_m3_chip_check = 2131165475;
    public static final int ic_m3_chip_checked_circle = 2131165476;
    public static final int ic_m3_chip_close = 2131165477;
    public static final int ic_mtrl_checked_circle = 2131165489;
    public static final int ic_mtrl_chip_checked_black = 2131165490;
    public static final int ic_mtrl_chip_checked_circle = 2131165491;
    public static final int ic_mtrl_chip_close_circle = 2131165492;
    public static final int m3_avd_hide_password = 2131165544;
    public static final int m3_avd_show_password = 2131165545;
    public static final int m3_bottom_sheet_drag_handle = 2131165546;
    public static final int m3_password_eye = 2131165547;
    public static final int m3_popupmenu_background_overlay = 2131165548;
    public static final int m3_radiobutton_ripple = 2131165549;
    public static final int m3_selection_control_ripple = 2131165550;
    public static final int m3_tabs_background = 2131165551;
    public static final int m3_tabs_line_indicator = 2131165552;
    public static final int m3_tabs_rounded_line_indicator = 2131165553;
    public static final int m3_tabs_transparent_background = 2131165554;
    public static final int material_cursor_drawable = 2131165555;
    public static final int material_ic_clear_black_24dp = 2131165557;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165559;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165560;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165561;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165562;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165563;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165564;
    public static final int mtrl_bottomsheet_drag_handle = 2131165588;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165592;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165593;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165594;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165595;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165596;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165597;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131165598;
    public static final int mtrl_dialog_background = 2131165599;
    public static final int mtrl_ic_arrow_drop_up = 2131165602;
    public static final int mtrl_ic_check_mark = 2131165604;
    public static final int mtrl_ic_checkbox_checked = 2131165605;
    public static final int mtrl_ic_checkbox_unchecked = 2131165606;
    public static final int mtrl_ic_error = 2131165607;
    public static final int mtrl_ic_indeterminate = 2131165608;
    public static final int mtrl_popupmenu_background = 2131165610;
    public static final int mtrl_popupmenu_background_overlay = 2131165611;
    public static final int mtrl_switch_thumb = 2131165612;
    public static final int mtrl_switch_thumb_checked = 2131165613;
    public static final int mtrl_switch_thumb_checked_pressed = 2131165614;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131165615;
    public static final int mtrl_switch_thumb_pressed = 2131165616;
    public static final int mtrl_switch_thumb_pressed_checked = 2131165617;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131165618;
    public static final int mtrl_switch_thumb_unchecked = 2131165619;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131165620;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131165621;
    public static final int mtrl_switch_track = 2131165622;
    public static final int mtrl_switch_track_decoration = 2131165623;
    public static final int mtrl_tabs_default_indicator = 2131165624;
    public static final int notification_action_background = 2131165626;
    public static final int notification_bg = 2131165627;
    public static final int notification_bg_low = 2131165628;
    public static final int notification_bg_low_normal = 2131165629;
    public static final int notification_bg_low_pressed = 2131165630;
    public static final int notification_bg_normal = 2131165631;
    public static final int notification_bg_normal_pressed = 2131165632;
    public static final int notification_icon_background = 2131165633;
    public static final int notification_template_icon_bg = 2131165634;
    public static final int notification_template_icon_low_bg = 2131165635;
    public static final int notification_tile_bg = 2131165636;
    public static final int notify_panel_notification_icon_bg = 2131165637;
    public static final int test_level_drawable = 2131165648;
    public static final int tooltip_frame_dark = 2131165649;
    public static final int tooltip_frame_light = 2131165650;
    /**
     * These fields are also blank finals, set in the static block below. Unlike the literal fields
     * above, their values are fetched when used rather than copied into calling code. Each one
     * must be assigned exactly once before the static initializer finishes, or the class does not
     * compile.
     */
    public static final int ic_arrow_back_black_24;
    public static final int ic_search_black_24;
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_edit_black_24dp;
    public static final int mtrl_checkbox_button;
    public static final int mtrl_checkbox_button_checked_unchecked;
    public static final int mtrl_checkbox_button_icon;
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_navigation_bar_item_background;
    public static final int navigation_empty_icon;

    // Assigned at class initialization rather than as compile-time constants
    static {
        // Each assignment fills a gap left in the literal run above. For example, 2131165450 for
        // ic_arrow_back_black_24 falls below ic_clear_black_24 at 2131165455. Reusing an ID
        // already held by another field would make both names resolve to the same drawable.
        design_password_eye = 2131165370;
        ic_arrow_back_black_24 = 2131165450;
        ic_search_black_24 = 2131165506;
        material_ic_calendar_black_24dp = 2131165556;
        material_ic_edit_black_24dp = 2131165558;
        mtrl_checkbox_button = 2131165589;
        mtrl_checkbox_button_checked_unchecked = 2131165590;
        mtrl_checkbox_button_icon = 2131165591;
        mtrl_dropdown_arrow = 2131165600;
        mtrl_ic_arrow_drop_down = 2131165601;
        mtrl_ic_cancel = 2131165603;
        // 2131165609 lies between mtrl_ic_indeterminate (2131165608) and mtrl_popupmenu_background
        // (2131165610), keeping the IDs in name order across both groups.
        mtrl_navigation_bar_item_background = 2131165609;
        navigation_empty_icon = 2131165625;
    }
}
