package com.soldavia.chat.components;

final class ProfileDataSource$UserProfileStorageSingleton {
	/**
	 * Created when this holder class is first used, on the first getInstance call.
	 */
	public final static ProfileDataSource INSTANCE = new ProfileDataSource();
	
	private ProfileDataSource$UserProfileStorageSingleton() {
		/* empty private constructor to prevent external instantiations */
	}
}
