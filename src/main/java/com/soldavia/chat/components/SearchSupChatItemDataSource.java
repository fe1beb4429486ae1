/*
 * Serves SearchSupChatItem records from the inherited itemStorage when it holds any, and otherwise
 * reads all of them through the DAO. Writes and erasures go to the DAO one item at a time, and
 * each item is then passed to dispatchUpdateItem with false for a save and true for a delete.
 * getInstance returns one shared instance.
 */
package com.soldavia.chat.components;

import com.database.Dao;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.client.items.SearchSupChatItem;

import java.util.Collection;

public class SearchSupChatItemDataSource extends DataSource<String, SearchSupChatItem> {
	@Override
	protected Collection<SearchSupChatItem> onQueryItems() {
		return itemStorage.isEmpty() ? this.loadFromDb() : itemStorage.values();
	}

	private Collection<SearchSupChatItem> loadFromDb() {
		Collection<SearchSupChatItem> res = itemStorage.values();
		return res.isEmpty() ? Dao.getDao(SearchSupChatItem.class).getAll() : res;
	}

	@Override
	protected Collection<SearchSupChatItem> onWriteItems(Collection<SearchSupChatItem> items) {
		for (SearchSupChatItem item : items) {
			Dao.getDao(SearchSupChatItem.class).save(item);
			// The dispatch comes after the save of the same item, so if one save throws, the loop
			// stops before later items are saved or dispatched.
			this.dispatchUpdateItem(item, false);
		}
		return null;
	}

	@Override
	protected Collection<SearchSupChatItem> onEraseItems(Collection<SearchSupChatItem> items) {
		for (SearchSupChatItem item : items) {
			Dao.getDao(SearchSupChatItem.class).delete(item);
			this.dispatchUpdateItem(item, true);
		}
		return null;
	}

	public static SearchSupChatItemDataSource getInstance() {
		return SearchSupChatItemDataSourceSingleton.INSTANCE;
	}
}
