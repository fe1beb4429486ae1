/*
 * Base for address book list fragments. It adds a search field and an action button to the action
 * bar and routes both to a presenter supplied by the subclass. That presenter comes from
 * createPresenter inside a field initializer, so it runs during base construction, before any
 * subclass field initializer or constructor body, and must not rely on them. The presenter is
 * bound after the view is created and unbound before it is destroyed. The action bar listeners are
 * set on prepare and cleared on release.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public abstract class FineNavigationAddressBookFragmentBase<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragment<A, ActionBarHandleWithSearch<A>> {
    // The presenter
    private final FineNavigationAddressBookFragmentPresenterBase<A, ?> presenter = createPresenter();

    /* <><><><><><><><><><><><><><><><><><><><><><><><><><><><><> */
    /* Super implementation */
    /* <><><><><><><><><><><><><><><><><><><><><><><><><><><><><> */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.bindView();
    }

    @Override
    /***
     * Добавляем строку поиска
     *
     * @param handle
     *            ссылка на {@link ActionBarHandleWithSearch} которая является actionBarHandle
     */
    public void onPrepareActionBar(final ActionBarHandleWithSearch<A> handle) {
        super.onPrepareActionBar(handle);

        // заґсвязываем строку поиска с handle
        handle.setOnQueryTextListener(presenter);

        // заґсвязываем обработчик нажатий с actionBarHandle
        // link with the actionBarHandle
        handle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
            @Override
            public void actionButtonClick(Activity activity, View anchor, int actionButtonResId) {
                // Only the users button opens the subclass popup; any other id falls back to the
                // listener's inherited handling.
                switch (actionButtonResId) {
                    case R.id.action_users:
                        showPopupMenu(anchor);
                        break;

                    default:
                        super.actionButtonClick(activity, anchor, actionButtonResId);
                        break;
                }
            }
        });
    }

    @Override
    public void onReleaseActionBar(final ActionBarHandleWithSearch<A> actionBarHandle) {
        // Listeners are cleared before super so the released handle keeps no reference to this
        // fragment or its presenter.
        actionBarHandle.setActionButtonPressedListener(null);
        actionBarHandle.setOnQueryTextListener(null);
        super.onReleaseActionBar(actionBarHandle);
    }

    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }

    protected abstract FineNavigationAddressBookFragmentPresenterBase<A, ?> createPresenter();

    protected abstract void showPopupMenu(View anchor);

}
