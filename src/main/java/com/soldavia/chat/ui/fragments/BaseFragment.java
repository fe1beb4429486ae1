/*
 * Common base for the app's fragments. It refuses to attach to any activity that is not a
 * BaseActivity, inflates the layout id each subclass returns, and gives typed access to the host
 * activity and to argument values. The generic parameter only drives an unchecked cast in
 * getHostActivity; nothing checks that the host really is that subtype.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.ui.activities.BaseActivity;

public abstract class BaseFragment<ActivityClass extends BaseActivity> extends Fragment
{
    protected BaseFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Checked before super.onAttach, so a wrong host fails with a RuntimeException naming the
        // fragment class instead of attaching.
        if (!(activity instanceof BaseActivity))
            throw new RuntimeException(String.format("%s is intended to be attached to the instances of BaseActivity (and it's inheritors) only!",
                    getClass().getName()));
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    public abstract int getLayoutResId();

    @SuppressWarnings("unchecked")
    public ActivityClass getHostActivity()
    {
        return (ActivityClass) getActivity();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> T getArgument(String key)
    {
        // Delegates with a null default, so a missing key or a stored null yields null.
        return (T) getArgument(key, (T) null);
    }

    public <T> T getArgument(String key, T defaultValue)
    {
        Bundle arguments = getArguments();
        // With no arguments bundle an empty one is used, so every lookup falls back to
        // defaultValue. The cast to T is unchecked, so a value of another type fails only where
        // the caller uses it.
        if (arguments == null)
            arguments = new Bundle();
        T result = (T) arguments.get(key);
        
        return result != null ? result : defaultValue;
    }

    public View findViewById(int id)
    {
        // Returns null before the view is created or after it is destroyed, instead of throwing.
        return getView() != null ? getView().findViewById(id) : null;
    }

}
