/*
 * Copies twenty-two style resource ids from R.style in the same package into public static final
 * int fields with identical names. The names follow Android's rule that a dot in a style name
 * becomes an underscore in R, so Preference_Holo_Category stands for the style written as
 * Preference.Holo.Category. Under the same rule, a dotted style without a parent attribute
 * inherits from the name before its last dot.
 */
package com.synolin.utilities;

@SuppressWarnings("ALL")
public final class PreferenceStyles {
    public static final int Preference = R.style.Preference;

    public static final int Preference_Category = R.style.Preference_Category;

    public static final int Preference_CheckBoxPreference = R.style.Preference_CheckBoxPreference;

    /**
     * The seven DeviceDefault fields match the seven base fields one for one:
     * Preference_DeviceDefault_Category pairs with Preference_Category, and so on through
     * RingtonePreference.
     */
    public static final int Preference_DeviceDefault = R.style.Preference_DeviceDefault;

    public static final int Preference_DeviceDefault_Category = R.style.Preference_DeviceDefault_Category;

    public static final int Preference_DeviceDefault_CheckBoxPreference = R.style.Preference_DeviceDefault_CheckBoxPreference;

    public static final int Preference_DeviceDefault_DialogPreference = R.style.Preference_DeviceDefault_DialogPreference;

    public static final int Preference_DeviceDefault_DialogPreference_EditTextPreference = R.style.Preference_DeviceDefault_DialogPreference_EditTextPreference;

    public static final int Preference_DeviceDefault_PreferenceScreen = R.style.Preference_DeviceDefault_PreferenceScreen;

    public static final int Preference_DeviceDefault_RingtonePreference = R.style.Preference_DeviceDefault_RingtonePreference;

    public static final int Preference_DialogPreference = R.style.Preference_DialogPreference;

    public static final int Preference_DialogPreference_EditTextPreference = R.style.Preference_DialogPreference_EditTextPreference;

    /**
     * The seven Holo fields follow the same pattern as the DeviceDefault group, so a change to one
     * group usually means touching the matching names in the other two.
     */
    public static final int Preference_Holo = R.style.Preference_Holo;

    public static final int Preference_Holo_Category = R.style.Preference_Holo_Category;

    public static final int Preference_Holo_CheckBoxPreference = R.style.Preference_Holo_CheckBoxPreference;

    public static final int Preference_Holo_DialogPreference = R.style.Preference_Holo_DialogPreference;

    public static final int Preference_Holo_DialogPreference_EditTextPreference = R.style.Preference_Holo_DialogPreference_EditTextPreference;

    public static final int Preference_Holo_PreferenceScreen = R.style.Preference_Holo_PreferenceScreen;

    public static final int Preference_Holo_RingtonePreference = R.style.Preference_Holo_RingtonePreference;

    public static final int Preference_PreferenceScreen = R.style.Preference_PreferenceScreen;

    public static final int Preference_RingtonePreference = R.style.Preference_RingtonePreference;

    /**
     * PreferenceFragmentList is the only field outside the Preference name tree.
     */
    public static final int PreferenceFragmentList = R.style.PreferenceFragmentList;
}
