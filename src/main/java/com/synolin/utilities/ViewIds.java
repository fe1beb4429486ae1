/*
 * Copies twenty R.id values from the same package into public static final int fields with
 * identical names. R.id entries come both from android:id attributes and from enum or flag names
 * declared for custom attributes, so the names after next_button need not identify views at all.
 */
package com.synolin.utilities;

@SuppressWarnings("ALL")
public final class ViewIds {
    public final static int edittext_container = R.id.edittext_container;

    public final static int back_button = R.id.back_button;

    public final static int buttons_bar = R.id.buttons_bar;

    public final static int skip_button = R.id.skip_button;

    public final static int next_button = R.id.next_button;



    public final static int none = R.id.none;

    public final static int anyExistent = R.id.anyExistent;

    public final static int anyFrontal = R.id.anyFrontal;

    public final static int anyRear = R.id.anyRear;

    public final static int sentences = R.id.sentences;

    public final static int whole = R.id.whole;

    public final static int words = R.id.words;

    public final static int alternating = R.id.alternating;

    public final static int direct = R.id.direct;

    public final static int forward = R.id.forward;

    public final static int backward = R.id.backward;

    public final static int bottom = R.id.bottom;

    public final static int left = R.id.left;

    public final static int right = R.id.right;

    public final static int top = R.id.top;
}
