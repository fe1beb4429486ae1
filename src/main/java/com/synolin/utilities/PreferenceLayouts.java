/*
 * Copies seven layout resource ids from R.layout in the same package into public static final int
 * fields that keep the exact resource names, so each field equals its R.layout counterpart.
 */
package com.synolin.utilities;

@SuppressWarnings("ALL")
public final class PreferenceLayouts {
    public static final int au__preference = R.layout.au__preference;

    public static final int au__preference_category = R.layout.au__preference_category;

    public static final int au__preference_category_holo = R.layout.au__preference_category_holo;

    public static final int au__preference_dialog_edittext = R.layout.au__preference_dialog_edittext;

    public static final int au__preference_holo = R.layout.au__preference_holo;

    public static final int au__preference_list_fragment = R.layout.au__preference_list_fragment;

    public static final int au__preference_widget_checkbox = R.layout.au__preference_widget_checkbox;
}
