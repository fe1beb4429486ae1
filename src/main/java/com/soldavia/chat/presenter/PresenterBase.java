/*
 * Base for presenters: the view is held through a WeakReference inside Extension, so getView
 * returns null once the view is collected. Subclasses supply the context and unbinding, and
 * performOnContext runs its accessor only while a context exists.
 */
package com.soldavia.chat.presenter;

import android.content.Context;

import com.synolin.utilities.extension.Extension;

import java.lang.ref.WeakReference;

public abstract class PresenterBase<C extends Context,T> extends Extension<WeakReference<T>> {

    public PresenterBase(T extendable) {
        super(new WeakReference<T>(extendable));
    }

    public abstract C getContext();

    public void bindView(){
    }

    public void onResume(){
    }

    public abstract void unbindView();

    public T getView(){
        return getExtendable().get();
    }

    /**
     * Returns a new reference on each call, holding null if no context is available.
     */
    public WeakReference<C> getContextReference(){
        return new WeakReference<>(getContext());
    }

    protected void performOnContext(ContextAccessor<C> accessor){
        C context = getContext();
        if(context != null){
            accessor.takeContext(context);
        }
    }

    public interface ContextAccessor<C extends Context> {
        void takeContext(C context);
    }

}
