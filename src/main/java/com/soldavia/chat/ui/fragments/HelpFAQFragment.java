/*
 * Shows the app's help and FAQ text, held as an HTML string resource, in a web view under an
 * extended action bar title with home-as-up enabled.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;

/**
 * Static help and FAQ page, shown from the app's own text in a web view.
 */
public class HelpFAQFragment extends BaseFragment<MultipurposeActivity> {

	ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_help_faq;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);

		handleTitleExtended = new ActionBarHandleTitleExtended<MultipurposeActivity>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);
		handleTitleExtended.setSubtitle(null);
		handleTitleExtended.setTitle(R.string.title_fragment_navigation_help_and_faq);

		WebView webView = (WebView) view.findViewById(R.id.webViewHelpAndFAQ);
		// With a null base URL the page has no origin, so relative links in the HTML have nothing
		// to resolve against; the string is read as UTF-8.
		webView.loadDataWithBaseURL(null, getString(R.string.help_faq_html), "text/html", "utf-8", null);
	}

}
