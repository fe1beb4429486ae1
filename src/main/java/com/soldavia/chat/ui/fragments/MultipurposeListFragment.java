/*
 * Builds its presenter in onCreate, so the presenter exists before any view and lasts as long as
 * the fragment. Each onViewCreated wires that presenter into the search handle, as the query
 * listener and the action button handler, and then binds it. onDestroyView undoes this in reverse
 * order. List, adapter and empty view calls all go to a ListFragmentExtension that receives the
 * view's lifecycle.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.MultipurposeListFragmentPresenter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.extensions.ListFragmentExtension;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import java.lang.reflect.Constructor;

/**
 * A list screen of MultipurposeActivity (searches, starting a chat) with a search action bar. Its
 * presenter is named by class in the EXTRA_PRESENTER_CLASS argument and built through the
 * constructor that takes the parameters of injectionParams: this fragment first, then what
 * subclasses add.
 */
public class MultipurposeListFragment extends BaseFragment<MultipurposeActivity> implements ListFragmentExtension.Interface {

    /**
     * Argument keys, namespaced by this class so they do not clash with other extras.
     */
    public static final String EXTRA_TITLE = CommonUtils.makeIntentExtraName(MultipurposeListFragment.class, "title");
    public static final String EXTRA_PRESENTER_CLASS = CommonUtils.makeIntentExtraName(MultipurposeListFragment.class, "presenter_class");

    /**
     * One constructor argument of the presenter: its value and the parameter type it fills.
     */
    public static class InjectionParameter {
        public final Object value;
        /**
         * Class.getConstructor matches parameter types exactly, so this must be the declared
         * parameter type, not merely a supertype of it.
         */
        public final Class<?> type;

        public InjectionParameter(Object value, Class<?> type) {
            this.value = value;
            this.type = type;
        }
    }

    /**
     * Final, so the same handle is attached again each time the view is recreated.
     */
    protected final ActionBarHandleWithSearch<MultipurposeActivity> handle = new ActionBarHandleWithSearch<MultipurposeActivity>();

    private final ListFragmentExtension<MultipurposeListFragment> listFragmentExtension =
            new ListFragmentExtension<MultipurposeListFragment>(this);

    private MultipurposeListFragmentPresenter<?, ?> presenter;

    public MultipurposeListFragment() {
        super();
        // Hands the extension the empty view id before any view exists; the view itself reaches
        // the extension in onViewCreated.
        setEmptyView(R.id.empty);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_multipurpose_list;
    }

    /**
     * baseIndex is the number of trailing slots a subclass keeps for its own parameters; this
     * class fills the first slot with the fragment itself, typed as its own class.
     */
    protected InjectionParameter[] injectionParams(int baseIndex) {
        // For example, a subclass with two parameters of its own calls super.injectionParams(2)
        // and gets an array of 3 with slot 0 filled. It then fills slots 1 and 2; with baseIndex 0
        // the array holds only the fragment.
        InjectionParameter[] params = new InjectionParameter[baseIndex + 1];
        // getClass() is the runtime class, so a presenter for subclass Foo needs a public
        // constructor whose first parameter is exactly Foo.
        params[0] = new InjectionParameter(this, getClass());
        return params;
    }

    private MultipurposeListFragmentPresenter<?, ?> createPresenter() {
        // If the argument is missing, Class.forName(null) throws a NullPointerException, which the
        // catch below wraps like any other failure.
        String className = getArgument(EXTRA_PRESENTER_CLASS);
        // The call goes to the most derived override, which adds its own slots through super.
        InjectionParameter[] params = injectionParams(0);
        Class<?>[] types = new Class<?>[params.length];
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = params[i].type;
            values[i] = params[i].value;
        }
        try {
            // Only public constructors are found. A missing class or constructor, a failing
            // constructor, or a class that is not a MultipurposeListFragmentPresenter all end in
            // the RuntimeException.
            Constructor<?> constructor = Class.forName(className).getConstructor(types);
            return (MultipurposeListFragmentPresenter<?, ?>) constructor.newInstance(values);
        } catch (Exception e) {
            throw new RuntimeException(String.format("Can't make the presenter %s for %s", className,
                    getClass().getName()), e);
        }
    }

    public MultipurposeListFragmentPresenter<?, ?> getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listFragmentExtension.onViewCreated(view, savedInstanceState);

        getHostActivity().getActionBarHolder().attachHandle(handle);
        handle.setOnQueryTextListener(presenter);
        handle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
            @Override
            public void actionButtonClick(Activity activity, View button, int actionButtonResId) {
                // The presenter's buttons first; home and the rest keep the default handling.
                if (presenter == null || !presenter.actionButtonClick(activity, button, actionButtonResId))
                    super.actionButtonClick(activity, button, actionButtonResId);
            }
        });
        // Binding comes after the handle's listeners are set, so the presenter starts with the
        // search bar already wired to it.
        presenter.bindView();
    }

    @Override
    public void onDestroyView() {
        presenter.unbindView();
        handle.setActionButtonPressedListener(null);
        handle.setOnQueryTextListener(null);
        // Detaches only when the handle is still attached and the host still has a holder, so a
        // handle already replaced is left alone.
        if (handle.isAttached() && getHostActivity().getActionBarHolder() != null)
            getHostActivity().getActionBarHolder().detachHandle();
        listFragmentExtension.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public AbsListView getListView() {
        return listFragmentExtension.getListView();
    }

    @Override
    public void setEmptyView(int emptyViewResId) {
        listFragmentExtension.setEmptyView(emptyViewResId);
    }

    @Override
    public View getEmptyView() {
        return listFragmentExtension.getEmptyView();
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        listFragmentExtension.setAdapter(adapter);
    }
}
