/*
 * Copies this package's R.styleable entries into public static final fields of the same names:
 * fourteen int[] fields, each the list of attribute ids one styleable group reads, and fifty-five
 * int fields, each an index into one of those arrays. A view reads its XML attributes by passing
 * an array to obtainStyledAttributes and then fetching each value from the returned TypedArray at
 * the matching index. An index therefore only means something with the array whose name prefixes
 * it.
 */
package com.synolin.utilities;

@SuppressWarnings("ALL")
public final class StyleableAttributes {
    /**
     * Index fields are named Group_attr, so AlternatiweSwitch_headReversed is the position of
     * headReversed inside the AlternatiweSwitch array, used with a TypedArray getter after
     * obtainStyledAttributes(attrs, AlternatiweSwitch).
     */
    public static final int AlternatiweSwitch_headReversed = R.styleable.AlternatiweSwitch_headReversed;
    public static final int AspectDrivenMeasurementExtension_aspectRatio = R.styleable.AspectDrivenMeasurementExtension_aspectRatio;
    public static final int CameraPreview_adaptiveAspect = R.styleable.CameraPreview_adaptiveAspect;
    public static final int CameraPreview_enabled = R.styleable.CameraPreview_enabled;
    public static final int CameraPreview_cameraIdentifier = R.styleable.CameraPreview_cameraIdentifier;
    public static final int CapitalizeExtension_capitalizeText = R.styleable.CapitalizeExtension_capitalizeText;
    /**
     * An android_ infix marks an entry for a framework attribute, so
     * CheckBoxPreference_android_summaryOn indexes the value written as android:summaryOn in XML,
     * while unprefixed names such as CameraPreview_enabled index attributes outside the android
     * namespace.
     */
    public static final int CheckBoxPreference_android_summaryOn = R.styleable.CheckBoxPreference_android_summaryOn;
    public static final int CheckBoxPreference_android_summaryOff = R.styleable.CheckBoxPreference_android_summaryOff;
    public static final int CheckBoxPreference_android_disableDependentsState = R.styleable.CheckBoxPreference_android_disableDependentsState;
    public static final int DialogPreference_android_dialogTitle = R.styleable.DialogPreference_android_dialogTitle;
    public static final int DialogPreference_android_dialogMessage = R.styleable.DialogPreference_android_dialogMessage;
    public static final int DialogPreference_android_dialogIcon = R.styleable.DialogPreference_android_dialogIcon;
    public static final int DialogPreference_android_positiveButtonText = R.styleable.DialogPreference_android_positiveButtonText;
    public static final int DialogPreference_android_negativeButtonText = R.styleable.DialogPreference_android_negativeButtonText;
    public static final int DialogPreference_android_dialogLayout = R.styleable.DialogPreference_android_dialogLayout;
    /**
     * Index values are positions assigned by the resource build, not fixed numbers, and adding an
     * attribute to a group can move the others; code should go through these fields rather than
     * literal indexes.
     */
    public static final int FilletCornerViewExtension_filletRadius = R.styleable.FilletCornerViewExtension_filletRadius;
    public static final int FilletCornerViewExtension_filletRadiusTopLeft = R.styleable.FilletCornerViewExtension_filletRadiusTopLeft;
    public static final int FilletCornerViewExtension_filletRadiusTopRight = R.styleable.FilletCornerViewExtension_filletRadiusTopRight;
    public static final int FilletCornerViewExtension_filletRadiusBottomLeft = R.styleable.FilletCornerViewExtension_filletRadiusBottomLeft;
    public static final int FilletCornerViewExtension_filletRadiusBottomRight = R.styleable.FilletCornerViewExtension_filletRadiusBottomRight;
    /**
     * FlipView mixes framework entries (orientation, interpolator) with its own, so one
     * obtainStyledAttributes call with the FlipView array reads both kinds.
     */
    public static final int FlipView_android_orientation = R.styleable.FlipView_android_orientation;
    public static final int FlipView_android_interpolator = R.styleable.FlipView_android_interpolator;
    public static final int FlipView_direction = R.styleable.FlipView_direction;
    public static final int FlipView_behavior = R.styleable.FlipView_behavior;
    public static final int FlipView_flipDuration = R.styleable.FlipView_flipDuration;
    public static final int FlipView_delayDuration = R.styleable.FlipView_delayDuration;
    public static final int IconView_square = R.styleable.IconView_square;
    public static final int IconView_scale_x = R.styleable.IconView_scale_x;
    public static final int IconView_scale_y = R.styleable.IconView_scale_y;
    /**
     * All fourteen Preference indexes are framework attributes, as are every entry of
     * CheckBoxPreference, DialogPreference, PreferenceGroup and RingtonePreference.
     */
    public static final int Preference_android_icon = R.styleable.Preference_android_icon;
    public static final int Preference_android_persistent = R.styleable.Preference_android_persistent;
    public static final int Preference_android_enabled = R.styleable.Preference_android_enabled;
    public static final int Preference_android_layout = R.styleable.Preference_android_layout;
    public static final int Preference_android_title = R.styleable.Preference_android_title;
    public static final int Preference_android_selectable = R.styleable.Preference_android_selectable;
    public static final int Preference_android_key = R.styleable.Preference_android_key;
    public static final int Preference_android_summary = R.styleable.Preference_android_summary;
    public static final int Preference_android_order = R.styleable.Preference_android_order;
    public static final int Preference_android_widgetLayout = R.styleable.Preference_android_widgetLayout;
    public static final int Preference_android_dependency = R.styleable.Preference_android_dependency;
    public static final int Preference_android_defaultValue = R.styleable.Preference_android_defaultValue;
    public static final int Preference_android_shouldDisableView = R.styleable.Preference_android_shouldDisableView;
    public static final int Preference_android_fragment = R.styleable.Preference_android_fragment;
    public static final int PreferenceGroup_android_orderingFromXml = R.styleable.PreferenceGroup_android_orderingFromXml;
    public static final int RingtonePreference_android_ringtoneType = R.styleable.RingtonePreference_android_ringtoneType;
    public static final int RingtonePreference_android_showDefault = R.styleable.RingtonePreference_android_showDefault;
    public static final int RingtonePreference_android_showSilent = R.styleable.RingtonePreference_android_showSilent;
    public static final int SlidingDrawer_drawerOrientation = R.styleable.SlidingDrawer_drawerOrientation;
    public static final int SlidingDrawer_handle = R.styleable.SlidingDrawer_handle;
    public static final int SlidingDrawer_content = R.styleable.SlidingDrawer_content;
    public static final int SlidingDrawer_bottomOffset = R.styleable.SlidingDrawer_bottomOffset;
    public static final int SlidingDrawer_topOffset = R.styleable.SlidingDrawer_topOffset;
    public static final int SlidingDrawer_allowSingleTap = R.styleable.SlidingDrawer_allowSingleTap;
    public static final int SlidingDrawer_animateOnClick = R.styleable.SlidingDrawer_animateOnClick;
    public static final int TextViewFontExtension_customFont = R.styleable.TextViewFontExtension_customFont;
    /**
     * Array assignment shares the reference, so each field is the very int[] object held by
     * R.styleable; writing into it would change what every lookup through either name sees.
     */
    public static final int[] AlternatiweSwitch = R.styleable.AlternatiweSwitch;
    public static final int[] AspectDrivenMeasurementExtension = R.styleable.AspectDrivenMeasurementExtension;
    public static final int[] CameraPreview = R.styleable.CameraPreview;
    public static final int[] CapitalizeExtension = R.styleable.CapitalizeExtension;
    public static final int[] CheckBoxPreference = R.styleable.CheckBoxPreference;
    public static final int[] DialogPreference = R.styleable.DialogPreference;
    public static final int[] FilletCornerViewExtension = R.styleable.FilletCornerViewExtension;
    public static final int[] FlipView = R.styleable.FlipView;
    public static final int[] IconView = R.styleable.IconView;
    public static final int[] Preference = R.styleable.Preference;
    public static final int[] PreferenceGroup = R.styleable.PreferenceGroup;
    public static final int[] RingtonePreference = R.styleable.RingtonePreference;
    public static final int[] SlidingDrawer = R.styleable.SlidingDrawer;
    public static final int[] TextViewFontExtension = R.styleable.TextViewFontExtension;
}
