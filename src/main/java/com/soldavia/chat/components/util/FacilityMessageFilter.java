/*
 * Widens the base interest filter: a code is accepted if it or its masked value matches. For
 * example, with NOTIFICATION_FACILITY_MASK, 0x00030002 is also tested as 0x00030000, which is
 * FACILITY_CONTACT.
 */
package com.soldavia.chat.components.util;

import com.synolin.utilities.android.notify.InterestFilter;

public class FacilityMessageFilter extends InterestFilter
{
	
	private final int facilityMask;
	
	public FacilityMessageFilter(int facilityMask, Integer... notificationTypes)
	{
		super(notificationTypes);
		
		this.facilityMask = facilityMask;
	}
	
	
	@Override public boolean acceptNotificationMessage(int what)
	{
		return super.acceptNotificationMessage(what) || super.acceptNotificationMessage(facilityMask & what);
	}

}
