/*
 * Holds the single SearchSupChatItemDataSource, created when this class is first initialized.
 */
package com.soldavia.chat.components;

final class SearchSupChatItemDataSourceSingleton {
	final static SearchSupChatItemDataSource INSTANCE;

	static {
		INSTANCE = new SearchSupChatItemDataSource();
	}

	private SearchSupChatItemDataSourceSingleton() {
	}
}
