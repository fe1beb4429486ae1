package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

/**
 * Clase intermedia que generaliza los tipos de Actividad y ActionBar que un Fragment pueda conocer
 */
public abstract class NavigationFragmentBase<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>,
        H extends ActionBarHandleGeneric<A>> extends BaseFragment<A> {

    /**
     * Prepara el Action Bar para este Fragment a través del handle recibido
     */
    public abstract void onPrepareActionBar(H handle);
}
