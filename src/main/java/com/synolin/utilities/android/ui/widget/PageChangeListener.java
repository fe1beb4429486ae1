/*
 * Public interface with no methods, so any class can implement it.
 */
package com.synolin.utilities.android.ui.widget;

public interface PageChangeListener {

}
