/*
 * Groups named integer constants with no behaviour. The abc_ names hold consecutive values one
 * apart, and the last two continue from a higher value.
 */
package app.ui.compat;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public one, and it has no instance state.
 */
public final class CompatIds {
    /**
     * Each field is a static final int initialised with a literal, which makes it a compile-time
     * constant. Java copies the value into every class that uses it, so those classes must be
     * recompiled when a value changes, and the fields can serve as switch case labels.
     */
    public static final int abc_action_bar_home_description =
            2131492864;
    public static final int abc_action_bar_up_description =
            2131492865;
    public static final int abc_action_menu_overflow_description =
            2131492866;
    public static final int abc_action_mode_done =
            2131492867;
    public static final int abc_activity_chooser_view_see_all =
            2131492868;
    public static final int abc_activitychooserview_choose_application =
            2131492869;
    public static final int abc_capital_off =
            2131492870;
    public static final int abc_capital_on =
            2131492871;
    public static final int abc_font_family_body_1_material =
            2131492872;
    public static final int abc_font_family_body_2_material =
            2131492873;
    public static final int abc_font_family_button_material =
            2131492874;
    public static final int abc_font_family_caption_material =
            2131492875;
    public static final int abc_font_family_display_1_material =
            2131492876;
    public static final int abc_font_family_display_2_material =
            2131492877;
    public static final int abc_font_family_display_3_material =
            2131492878;
    public static final int abc_font_family_display_4_material =
            2131492879;
    public static final int abc_font_family_headline_material =
            2131492880;
    public static final int abc_font_family_menu_material =
            2131492881;
    public static final int abc_font_family_subhead_material =
            2131492882;
    public static final int abc_font_family_title_material =
            2131492883;
    public static final int abc_menu_alt_shortcut_label =
            2131492884;
    public static final int abc_menu_ctrl_shortcut_label =
            2131492885;
    public static final int abc_menu_delete_shortcut_label =
            2131492886;
    public static final int abc_menu_enter_shortcut_label =
            2131492887;
    public static final int abc_menu_function_shortcut_label =
            2131492888;
    public static final int abc_menu_meta_shortcut_label =
            2131492889;
    public static final int abc_menu_shift_shortcut_label =
            2131492890;
    public static final int abc_menu_space_shortcut_label =
            2131492891;
    public static final int abc_menu_sym_shortcut_label =
            2131492892;
    public static final int abc_prepend_shortcut_label =
            2131492893;
    public static final int abc_search_hint =
            2131492894;
    public static final int abc_searchview_description_clear =
            2131492895;
    public static final int abc_searchview_description_query =
            2131492896;
    public static final int abc_searchview_description_search =
            2131492897;
    public static final int abc_searchview_description_submit =
            2131492898;
    public static final int abc_searchview_description_voice =
            2131492899;
    public static final int abc_shareactionprovider_share_with =
            2131492900;
    public static final int abc_shareactionprovider_share_with_application =
            2131492901;
    public static final int abc_toolbar_collapse_description =
            2131492902;
    /**
     * These two follow the abc_ block after a gap, so this class assigns no names to the values in
     * between.
     */
    public static final int search_menu_title =
            2131492923;
    public static final int status_bar_notification_info_overflow =
            2131492924;
}
