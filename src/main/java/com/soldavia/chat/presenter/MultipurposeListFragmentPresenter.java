/*
 * Base for list fragments inside MultipurposeActivity: it filters items by a type taken from the
 * fragment arguments and passes search text to the adapter's filter. The constructor picks the
 * filter, select delegates to it, and subclasses supply acceptPeople and acceptRobots. The adapter
 * is pushed to the view when set and on bind, and dropped on unbind.
 */
package com.soldavia.chat.presenter;

import android.app.Activity;
import android.view.View;

import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.MultipurposeListFragment;
import com.soldavia.chat.ui.widgets.SearchView;
import com.soldavia.chat.util.CommonUtils;

public abstract class MultipurposeListFragmentPresenter<P,I> extends ListFragmentPresenter<P,I,MultipurposeActivity,MultipurposeListFragment>
        implements SearchView.OnQueryTextListener {

    public static final String FILTER_TYPE_PEOPLE = "people";
    public static final String FILTER_TYPE_ROBOTS = "support";
    /**
     * Argument key read in the constructor; callers must store the filter type under this name.
     */
    public static final String EXTRA_FILTER_TYPE = CommonUtils.makeIntentExtraName(
            SearchForFragmentPresenter.class, "filter_type");

    private final ContactsFilter<I> contactsFilter;
    private BaseArrayAdapter adapter;

    public MultipurposeListFragmentPresenter(MultipurposeListFragment view) {
        super(view);

        // Missing arguments fall back to people; any other unknown value throws
        // IllegalArgumentException, so the presenter is never built.
        String filterType = view.getArgument(EXTRA_FILTER_TYPE, FILTER_TYPE_PEOPLE);
        switch (filterType){
            case FILTER_TYPE_PEOPLE:
                contactsFilter = new ContactsFilter<I>() {
                    @Override
                    public boolean accept(I obj) {
                        return acceptPeople(obj);
                    }
                };
                break;

            case FILTER_TYPE_ROBOTS:
                contactsFilter = new ContactsFilter<I>() {
                    @Override
                    public boolean accept(I obj) {
                        return acceptRobots(obj);
                    }
                };
                break;

            default:
                throw new IllegalArgumentException(String.format("Bad filter type was specified (%s)!", filterType));

        }
    }

    protected abstract boolean acceptPeople(I obj);
    protected abstract boolean acceptRobots(I obj);

    @Override
    protected boolean select(I obj) {
        return contactsFilter.accept(obj);
    }

    /**
     * Setting the same instance again is ignored. With no live view the adapter is only stored,
     * and bindView hands it over later.
     */
    protected void setAdapter(BaseArrayAdapter adapter){
        if(this.adapter != adapter){
            this.adapter = adapter;

            MultipurposeListFragment view = getView();
            if(view != null) {
                view.setAdapter(adapter);
            }
        }
    }

    @Override
    public void bindView() {
        super.bindView();

        assert getView() != null;
        // Before any setAdapter call, or after unbindView, this passes null to the fragment.
        getView().setAdapter(adapter);
    }

    @Override
    public void unbindView() {
        // A later bind shows no adapter until setAdapter is called again.
        adapter = null;
    }

    @Override
    public void onQueryTextChange(CharSequence query) {
        // Queries typed while no adapter is set are dropped, not replayed.
        if(this.adapter != null) {
            this.adapter.getFilter().filter(query);
        }
    }

    /**
     * Returns false to report the click as unhandled; subclasses override it to act.
     */
    public boolean actionButtonClick(Activity parent, View button, int index){
        return false;
    }

    interface ContactsFilter<I> {
        boolean accept(I obj);
    }
}
