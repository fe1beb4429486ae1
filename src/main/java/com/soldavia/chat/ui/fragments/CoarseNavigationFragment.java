package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.PageNavigator;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

/**
 * A top-level screen of pages (FineNavigationFragments) that the user swipes between under a tab
 * strip. It owns the action bar handle while its view exists: it prepares the handle itself, then
 * hands it to the page on screen, releasing it from the page left.
 */
public abstract class CoarseNavigationFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>,
        H extends ActionBarHandleGeneric<A>> extends NavigationFragmentBase<A, H> implements PageNavigator {

    /**
     * A page: its title (text or string resource), the fragment class shown and that fragment's
     * arguments.
     */
    public static class NamedPage<T> {
        final CharSequence title;
        final int titleResId;
        final Class<? extends Fragment> fragmentClass;
        final Bundle arguments;

        public NamedPage(int titleResId, Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.title = null;
            this.titleResId = titleResId;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public NamedPage(int titleResId, Class<? extends Fragment> fragmentClass) {
            this(titleResId, fragmentClass, null);
        }

        public NamedPage(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.title = title;
            this.titleResId = 0;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public NamedPage(CharSequence title, Class<? extends Fragment> fragmentClass) {
            this(title, fragmentClass, null);
        }

        CharSequence getTitle(Context context) {
            return titleResId != 0 ? context.getText(titleResId) : title;
        }
    }

    /**
     * Makes the pages' fragments as children of the coarse fragment and tells it which page is
     * on screen.
     */
    public static class ScreenAdapter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>,
            H extends ActionBarHandleGeneric<A>> extends FragmentPagerAdapter {
        private final CoarseNavigationFragment<A, H> coarseFragment;
        private final NamedPage<?>[] pages;
        private final Fragment[] instances;

        ScreenAdapter(CoarseNavigationFragment<A, H> coarseFragment, FragmentManager fm, NamedPage<?>... pages) {
            super(fm);
            this.coarseFragment = coarseFragment;
            this.pages = pages;
            this.instances = new Fragment[pages.length];
        }

        @Override
        public Fragment getItem(int position) {
            NamedPage<?> page = pages[position];
            return Fragment.instantiate(coarseFragment.getActivity(), page.fragmentClass.getName(), page.arguments);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may hand back a page it kept, so the instance is taken from here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            instances[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages[position].getTitle(coarseFragment.getActivity());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            coarseFragment.onPrimaryPageChanged((Fragment) object);
        }

        public Fragment getPage(int position) {
            return position >= 0 && position < instances.length ? instances[position] : null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static <A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>, H extends ActionBarHandleGeneric<A>>
    ScreenAdapter<A, H> createScreenAdapterFor(CoarseNavigationFragment<A, H> fragment, NamedPage... pages) {
        return new ScreenAdapter<A, H>(fragment, fragment.getChildFragmentManager(), pages);
    }

    private int defaultPage;
    private ViewPager fineNavigationFragmentHost;
    private PagerTabStrip pagerTabStrip;
    private ScreenAdapter<A, H> screenAdapter;
    private H actionBarHandle;
    private Fragment primaryPage;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            CoarseNavigationFragment.this.onPageSelected(position);
        }
    };

    protected abstract ScreenAdapter<A, H> onCreatePagerAdapter();

    protected abstract H onCreateActionBarHandle();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_coarse_navigation;
    }

    /**
     * The page shown first when the view is created.
     */
    public void setDefaultPage(int page) {
        defaultPage = page;
    }

    public PagerTabStrip getPagerTabStrip() {
        return pagerTabStrip;
    }

    /**
     * The view pager that holds the pages.
     */
    public ViewPager getFineNavigationFragmentHost() {
        return fineNavigationFragmentHost;
    }

    public H getActionBarHandle() {
        return actionBarHandle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fineNavigationFragmentHost = (ViewPager) view.findViewById(R.id.fineNavigationFragmentHost);
        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.fragmentTitleStrip);

        // The handle is rigged by attaching it, so the page callbacks below can use it.
        actionBarHandle = onCreateActionBarHandle();
        getHostActivity().getActionBarHolder().attachHandle(actionBarHandle);
        onPrepareActionBar(actionBarHandle);

        screenAdapter = onCreatePagerAdapter();
        fineNavigationFragmentHost.setAdapter(screenAdapter);
        fineNavigationFragmentHost.setCurrentItem(defaultPage, false);
        fineNavigationFragmentHost.addOnPageChangeListener(pageChangeListener);
        onPageSelected(fineNavigationFragmentHost.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        fineNavigationFragmentHost.removeOnPageChangeListener(pageChangeListener);
        releasePrimaryPage();
        // Another screen may have attached its own handle already; that one stays.
        if (actionBarHandle.isAttached() && getHostActivity().getActionBarHolder() != null)
            getHostActivity().getActionBarHolder().detachHandle();
        actionBarHandle = null;
        screenAdapter = null;
        fineNavigationFragmentHost = null;
        pagerTabStrip = null;
        super.onDestroyView();
    }

    /**
     * Called when a page comes on screen, and once for the first page.
     */
    protected void onPageSelected(int position) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void releasePrimaryPage() {
        if (primaryPage instanceof FineNavigationFragment && actionBarHandle != null)
            ((FineNavigationFragment) primaryPage).onReleaseActionBar(actionBarHandle);
        primaryPage = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    final void onPrimaryPageChanged(Fragment page) {
        if (page != primaryPage && actionBarHandle != null) {
            releasePrimaryPage();
            primaryPage = page;
            if (page instanceof FineNavigationFragment)
                ((FineNavigationFragment) page).onPrepareActionBar(actionBarHandle);
        }
    }

    // PageNavigator
    @Override
    public int getPagesCount() {
        return screenAdapter != null ? screenAdapter.getCount() : 0;
    }

    @Override
    public int getCurrentPage() {
        return fineNavigationFragmentHost != null ? fineNavigationFragmentHost.getCurrentItem() : defaultPage;
    }

    /**
     * Before the view exists this only sets the page to show first. A page that is itself a
     * PageNavigator gets the params.
     */
    @Override
    public void setCurrentPage(int index, Object params) {
        if (fineNavigationFragmentHost == null) {
            setDefaultPage(index);
            return;
        }
        fineNavigationFragmentHost.setCurrentItem(index, true);
        Fragment page = screenAdapter.getPage(index);
        if (page instanceof PageNavigator)
            ((PageNavigator) page).setCurrentPage(index, params);
    }
}
