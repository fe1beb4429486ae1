/*
 * Interface with no methods; FlipNotifier reads a FlipView field of this type.
 */
package com.synolin.utilities.android.ui.widget;

public interface FlipListener {

}
