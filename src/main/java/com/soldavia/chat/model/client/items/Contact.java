/*
 * Keeps a chat contact as a Profile with three extra columns in the "contacts" table, keyed by
 * shortJid plus resource: roster groups, the server-side roster name and the subscription state.
 * Roster data comes in through checkoutFrom, which copies a Smack RosterEntry only when its user
 * matches this contact's full JID. When filtering is enabled it also reads the entry's extended
 * fields into profile setters. The groups set is allocated only when a write needs it and is
 * dropped back to null whenever a setGroups call leaves it empty. The static comparators sort
 * contacts by one name field, ascending or reversed.
 */
package com.soldavia.chat.model.client.items;

import android.text.TextUtils;

import com.database.Column;
import com.database.Table;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.Originating;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.text.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Describes contact by Smack's extended object, which is local representation of server description
 * for XMPP server.
 */
@Table(name = "contacts", primaryKeys = { "shortJid", "resource" })
public class Contact extends Profile implements Originating<RosterEntry>
{
	// Mode codes for setGroups; any other value makes setGroups throw an Error rather than an
	// exception.
	public static final int SET_GROUPS_MODE_REPLACE = 0;
	public static final int SET_GROUPS_MODE_ADD = 1;
	public static final int SET_GROUPS_MODE_REMOVE = 255;
	// Ascending by display name via Strings.compare; each _REVERSE comparator below swaps the
	// arguments of its partner.
	public static final Comparator<Contact> COMPARATOR_LATEST = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(lhs.getDisplayName(), rhs.getDisplayName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_LATEST_REVERSE = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(rhs.getDisplayName(), lhs.getDisplayName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_FIRST_NAME = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(lhs.getGivenName(), rhs.getGivenName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_FIRST_NAME_REVERSE = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(rhs.getGivenName(), lhs.getGivenName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_LAST_NAME = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(lhs.getFamilyName(), rhs.getFamilyName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_LAST_NAME_REVERSE = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(rhs.getFamilyName(), lhs.getFamilyName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_PROFILE_NAME = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(lhs.getProfileName(), rhs.getProfileName());
		}
	};
	public static final Comparator<Contact> COMPARATOR_PROFILE_NAME_REVERSE = new Comparator<Contact>()
	{
		@Override
		public int compare(final Contact lhs, final Contact rhs)
		{
			return Strings.compare(rhs.getProfileName(), lhs.getProfileName());
		}
	};

	/**
	 * Subscription value used when the roster entry has no type.
	 */
	public static final String SUBSCRIPTION_UNKNOWN = "unknown";

	// Null while the contact has no groups; getGroupsSet(false) allocates it and
	// deallocateGroupsSet returns it to null.
	@Column
	private Set<String> groups;

	@Column
	private String rosterName;

	@Column
	private String subscription;

	// With readOnly and no set yet, returns a fresh empty set so reads never allocate the field;
	// otherwise returns the live field, so callers of getGroups can mutate the stored set when one
	// exists.
	private Collection<String> getGroupsSet(final boolean readOnly)
	{
		if (groups == null)
		{
			if (readOnly)
			{
				return new HashSet<String>(0);
			}

			// The anonymous subclass rejects null and empty names; HashSet.addAll goes through
			// add, so addAll filters them too.
			groups = new HashSet<String>()
			{
				@Override
				public boolean add(final String object)
				{
					return !TextUtils.isEmpty(object) && super.add(object);
				}
			};
		}

		return groups;
	}

	// Called after every setGroups mode so an emptied set is stored as null rather than as an
	// empty collection.
	private void deallocateGroupsSet()
	{
		if (groups != null && groups.isEmpty())
		{
			groups = null;
		}
	}

	public Collection<String> getGroups()
	{
		return getGroupsSet(true);
	}

	public String[] getGroupsArray()
	{
		final Collection<String> groupsSet = getGroups();
		// Returns null, not an empty array, when there are no groups.
		return groupsSet.isEmpty() ? null : groupsSet.toArray(new String[groupsSet.size()]);
	}

	// Returns the resulting group count, or with null items the count that was cleared. Items
	// ["a","a",""] give 1, because duplicates collapse and "" is rejected.
	protected int replaceGroups(final Collection<String> items)
	{
		if (items == null)
		{
			if (groups != null && !groups.isEmpty())
			{
				// The return value groups.size() is taken before the finally block clears the set,
				// so 3 groups and null items return 3 and leave the set empty.
				try
				{
					return groups.size();
				}
				finally
				{
					groups.clear();
				}
			}
			else
			{
				return 0;
			}
		}
		else
		{
			final Collection<String> groupsSet = getGroupsSet(false);
			groupsSet.clear();
			groupsSet.addAll(items);
			return groupsSet.size();
		}
	}

	// Returns only the newly added count: {a} plus [a, b] gives 1.
	protected int addGroups(final Collection<String> items)
	{
		if (items != null && !items.isEmpty())
		{
			final Collection<String> groupsSet = getGroupsSet(false);
			final int oldSize = groupsSet.size();
			groupsSet.addAll(items);
			return groupsSet.size() - oldSize;
		}
		else
		{
			return 0;
		}
	}

	// Returns how many were actually removed; allocating here is harmless because setGroups
	// deallocates an empty set afterwards.
	protected int removeGroups(final Collection<String> items)
	{
		if (items != null && !items.isEmpty())
		{
			final Collection<String> groupsSet = getGroupsSet(false);
			final int oldSize = groupsSet.size();
			groupsSet.removeAll(items);
			return oldSize - groupsSet.size();
		}
		else
		{
			return 0;
		}
	}

	// Each branch releases an emptied set in finally, after the helper has computed its count.
	public int setGroups(final Collection<String> items, final int mode)
	{
		switch (mode)
		{
			case SET_GROUPS_MODE_REPLACE:
				try
				{
					return replaceGroups(items);
				}
				finally
				{
					deallocateGroupsSet();
				}
			case SET_GROUPS_MODE_ADD:
				try
				{
					return addGroups(items);
				}
				finally
				{
					deallocateGroupsSet();
				}
			case SET_GROUPS_MODE_REMOVE:
				try
				{
					return removeGroups(items);
				}
				finally
				{
					deallocateGroupsSet();
				}
			default:
				throw new Error(String.format("Unrecognized op code: '%d'", mode));
		}
	}

	public int setGroups(final Collection<String> items)
	{
		return setGroups(items, SET_GROUPS_MODE_REPLACE);
	}

	// A null item still takes the non-null path through singletonList; in replace mode the set is
	// cleared and the null is rejected, so the result is 0.
	public int setGroup(final String item, final int mode)
	{
		return setGroups(Collections.singletonList(item), mode);
	}

	public int setGroup(final String value)
	{
		return setGroup(value, SET_GROUPS_MODE_REPLACE);
	}

	/**
	 * Get server side defined name.
	 * @return Server-defined name
	 */
	public String getRosterName()
	{
		return rosterName;
	}

	public void setRosterName(final String rosterName)
	{
		this.rosterName = rosterName;
	}

	public String getSubscription()
	{
		return subscription;
	}

	public void setSubscription(final String subscription)
	{
		this.subscription = subscription;
	}

	// Groups go through replace mode, so this contact gets its own set filled from the source's
	// elements, and an empty source leaves groups null.
	private void fillInternal(final Contact src)
	{
		setGroups(src.getGroups());
		setRosterName(src.getRosterName());
		setSubscription(src.getSubscription());
	}

	// Profile fields are filled first, then the Contact columns.
	public Contact fill(final Contact src)
	{
		super.fill(src);

		fillInternal(src);
		return this;
	}

	@Override
	public Contact copy(final boolean useFactory)
	{
		final Contact dst = (Contact) super.copy(useFactory);
		dst.fillInternal(this);
		return dst;
	}

	@Override
	public Contact copy()
	{
		return (Contact) super.copy();
	}

	@Override
	public boolean checkoutFrom(final RosterEntry src)
	{
		return checkoutFrom(src, false);
	}

	// Returns true only when the entry's user equals this contact's full JID. A null entry type is
	// stored as SUBSCRIPTION_UNKNOWN; otherwise the type's enum name is stored.
	public boolean checkoutFrom(final RosterEntry src, final boolean filteringEnabled)
	{
		if (src != null && CommonUtils.areEqual(getFullJid(), src.getUser()))
		{
			setGroups(XMPPHelper.extractGroups(src));
			setRosterName(src.getName());
			setSubscription(src.getType() != null ? src.getType().name() : SUBSCRIPTION_UNKNOWN);

			if (filteringEnabled)
			{
				parcelExtenders(src.getItem().getExtendendFields());
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	// A key that is missing or empty leaves the existing value untouched. A last_seen value that
	// is not a number becomes 0. Without user_name, a nickname is derived from the short JID only
	// when none is set.
	private void parcelExtenders(final Map<String, String> fields)
	{
		if (!TextUtils.isEmpty(fields.get("last_seen")))
		{
			try
			{
				setLastSeen(Long.parseLong(fields.get("last_seen")));
			}
			catch (final NumberFormatException nfe)
			{
				setLastSeen(0);
			}
		}

		if (!TextUtils.isEmpty(fields.get("phone")))
		{
			setPhone(fields.get("phone"));
		}

		if (!TextUtils.isEmpty(fields.get("last_name")))
		{
			setFamilyName(fields.get("last_name"));
		}

		if (!TextUtils.isEmpty(fields.get("first_name")))
		{
			setGivenName(fields.get("first_name"));
		}

		if (!TextUtils.isEmpty(fields.get("avatar")))
		{
			setAvatarUri(fields.get("avatar"));
		}


		if (!TextUtils.isEmpty(fields.get("user_name")))
		{
			setNickname(fields.get("user_name"));
		}
		else if (TextUtils.isEmpty(getNickname()))
		{
			setNickname(XMPPHelper.getUsernameFromJid(getShortJid(), false));
		}
	}

	// A JID without a second parsed part gets an empty resource, which keeps the resource
	// primary-key column non-null.
	public static Contact createContactByJid(final String fullId)
	{
		final Contact contact = new Contact();
		final String[] parsedJid = XMPPHelper.parseFullJid(fullId);
		contact.setShortJid(parsedJid[0]);
		contact.setResource(parsedJid.length > 1 ? parsedJid[1] : "");
		return contact;
	}

	@Override
	public Contact convertFrom(final VCard src)
	{
		return (Contact) super.convertFrom(src);
	}

	// A lastSeen of 0 counts as online, including a last_seen that failed to parse, but only while
	// the application reports itself online.
	public boolean isOnline()
	{
		return getLastSeen() == 0 && SoldaviaApplication.getInstance().isOnline();
	}

	// These checks match the enum names stored by checkoutFrom: "both" means friend, "from"
	// request and "to" invite.
	public boolean isFriend()
	{
		return TextUtils.equals(RosterPacket.ItemType.both.name(), getSubscription());
	}

	public boolean isRequest()
	{
		return TextUtils.equals(RosterPacket.ItemType.from.name(), getSubscription());
	}

	public boolean isInvite()
	{
		return TextUtils.equals(RosterPacket.ItemType.to.name(), getSubscription());
	}

	@Override
	public String toString()
	{
		// An unset roster name prints as "null" before the profile text.
		return getRosterName() + " " + super.toString();
	}
}
