/*
 * Groups compile-time int constants, one per text entry, each used as a key that other code passes
 * to a lookup. Because each is a constant variable, its value is copied into referencing classes
 * at compile time, so changing a value here means recompiling every user.
 */
package com.actionbarsherlock;

/**
 * String resource IDs.
 */
public final class q {
    /**
     * Values rise by one per field down the file, so no two constants share a key.
     */
    public static final int abs__action_bar_home_description =
            2131230737;

    public static final int abs__action_bar_up_description =
            2131230738;

    public static final int abs__action_menu_overflow_description =
            2131230739;
    
    public static final int abs__action_mode_done = 2131230740;

    public static final int abs__activity_chooser_view_see_all =
            2131230741;

    public static final int abs__activitychooserview_choose_application =
            2131230742;

    public static final int abs__shareactionprovider_share_with =
            2131230743;
    
    public static final int abs__shareactionprovider_share_with_application =
            2131230744;
    
    public static final int abs__searchview_description_search =
            2131230745;
    
    public static final int abs__searchview_description_query =
            2131230746;
    
    public static final int abs__searchview_description_clear =
            2131230747;
    
    public static final int abs__searchview_description_submit =
            2131230748;
    
    /**
     * This is the highest value in the run.
     */
    public static final int abs__searchview_description_voice =
            2131230749;
}
