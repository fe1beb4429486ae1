package com.soldavia.chat.components;

import com.soldavia.chat.model.client.items.Profile;

/**
 * Gives every cached profile the same distinct attribute, PROFILE_ITEM_KEY.
 */
final class ProfileDataSource$ProfileWrapper extends Profile {
	public ProfileDataSource$ProfileWrapper() {
		/* empty constructor */
	}

	public ProfileDataSource$ProfileWrapper(Profile sourceItem) {
		this.fill(sourceItem);
	}

	@Override
	public String getDistinctAttribute() {
		return ProfileDataSource.PROFILE_ITEM_KEY;
	}

	@Override
	public Profile copy(boolean deep) {
		return new Profile().fill(this);
	}
	
}
