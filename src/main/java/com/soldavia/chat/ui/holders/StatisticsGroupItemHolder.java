/*
 * Holds the title and value text views of one statistics group row, found in the
 * entry_statistics_global_group_item layout that initCreator's ViewCreator inflates; callers set
 * their text through the public fields.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;

import com.soldavia.chat.R;
import com.synolin.utilities.android.ui.widget.TextFontView;

public class StatisticsGroupItemHolder extends ViewHolderBase {

	public TextFontView title;

	public TextFontView value;

	@Override
	protected void initHolder(View v) {
		title = (TextFontView) v.findViewById(R.id.title);
		value = (TextFontView) v.findViewById(R.id.value);

	}

	public static ViewHolderBase.ViewCreator initCreator(Context context) {
		return new ViewHolderBase.ViewCreator(context, R.layout.entry_statistics_global_group_item) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new StatisticsGroupItemHolder();
			}};
	}
}
