/*
 * Stores a mood group in "mood_groups" keyed by id. Its title is held either as user text or as a
 * string-encoded resource id, and the isBuiltIn flag says which one it is. The group's mood list
 * and last update event are carried in memory beside the persisted columns.
 */
package com.soldavia.chat.model.client.items;

import com.database.Column;
import com.database.Table;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.client.DataSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Table(primaryKeys = "id", name = "mood_groups")
public class MoodGroup implements Copyable, DataSource.Distinct<Long>
{
    /**
     * Ascending by numeric id.
     */
    public        static final Comparator<MoodGroup> MOOD_GROUPS_COMPARATOR = new Comparator<MoodGroup>() {
        @Override
        public int compare(MoodGroup lhs, MoodGroup rhs)
        {
            return Long.valueOf(lhs.getId()).compareTo(rhs.getId());
        }
    };

    @Column(type = "integer")
    private          long                id;
    @Column
    private          String              title;
    @Column(type = "integer")
    private          boolean             isBuiltIn;
    @Column
    private          String              versionNumber;
    private          List<Mood>          items     = new ArrayList<Mood>();
    private          UpdateEvent         lastUpdateEvent;

    public MoodGroup()
    {

    }

    public MoodGroup(long id, int titleResource, boolean isBuiltIn)
    {
        this.id = id;
        this.isBuiltIn = isBuiltIn;
        setTitle(titleResource);
    }


    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Built-in groups return null here and expose their title through getTitleId; user groups
     * return 0 from getTitleId.
     */
    public String getTitle()
    {
        return !isBuiltIn ? title : null;
    }

    public int getTitleId()
    {
        return isBuiltIn ? Integer.parseInt(title) : 0;
    }

    /**
     * Each title setter also sets isBuiltIn, so the last one called decides how the title is read.
     */
    public void setTitle(String title)
    {
        this.title = title;
        isBuiltIn = false;
    }

    /**
     * A resource id such as 2131 is stored as "2131", and getTitleId parses it back.
     */
    public void setTitle(int titleResource)
    {
        this.title = Integer.toString(titleResource);
        isBuiltIn = true;
    }

    public boolean isBuiltIn()
    {
        return isBuiltIn;
    }

    public String getVersionNumber()
    {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber)
    {
        this.versionNumber = versionNumber;
    }

    public List<Mood> getItems()
    {
        return items;
    }

    public void setItems(List<Mood> items)
    {
        this.items = items;
    }

    @Override
    public MoodGroup copy(boolean useFactory)
    {
        // The items list reference is shared with the copy, and lastUpdateEvent is not copied. The
        // title goes through the matching setter so that isBuiltIn is preserved.
        MoodGroup dst = Copyable.Factory.createInstanceOf(this);
        dst.setId(getId());
        dst.setVersionNumber(getVersionNumber());
        dst.setItems(getItems());
        if (isBuiltIn)
        {
            dst.setTitle(getTitleId());
        }
        else
        {
            dst.setTitle(getTitle());
        }
        return dst;
    }

    @Override
    public MoodGroup copy()
    {
        return copy(false);
    }

    @Override
    public Long getDistinctAttribute()
    {
        return id;
    }

    public UpdateEvent getLastUpdateEvent()
    {
        return lastUpdateEvent;
    }

    public void setLastUpdateEvent(UpdateEvent lastUpdateEvent)
    {
        this.lastUpdateEvent = lastUpdateEvent;
    }


    /**
     * Pairs an event code (loaded, added, removed) with its payload; the timestamp is fixed at
     * construction.
     */
    public static final class UpdateEvent<T>
    {
        public static final int ID_MOOD_LOADED = 0;
        public static final int ID_MOOD_ADDED = 1;
        public static final int ID_MOOD_REMOVED = 2;
        private             int eventId;
        private             T   eventObject;
        private final long eventTimestamp;

        public UpdateEvent(int id, T object)
        {
            eventId = id;
            eventObject = object;
            eventTimestamp = System.currentTimeMillis();
        }

        public int getEventId()
        {
            return eventId;
        }

        public T getEventObject()
        {
            return eventObject;
        }

        public long getEventTimestamp()
        {
            return eventTimestamp;
        }
    }
}
