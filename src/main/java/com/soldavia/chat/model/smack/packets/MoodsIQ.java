/*
 * IQ carrying a list of moods in a query under the mood namespace, built as either a set or a get
 * through the two factories. Both factories go through makeMoodsIQ, which copies the moods and,
 * when a connection is given, addresses the IQ to its service name from its current user.
 * getChildElementXML concatenates each mood's own toXML inside the query.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.smack.extensions.MoodExtension;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

public class MoodsIQ extends IQ {

    private final Collection<Mood> moods;

    public Collection<Mood> getMoods() {
        return moods;
    }

    MoodsIQ(Type type, Collection<Mood> moods) {
        super();
        super.setType(type);
        // Copied so the caller's collection can change without altering the IQ; null becomes an
        // empty list, which gives an empty query.
        this.moods = moods != null ? new ArrayList<>(moods) : new ArrayList<>(0);
    }

    private static MoodsIQ makeMoodsIQ(XMPPConnection connection, Type type, Collection<Mood> moods) {
        MoodsIQ moodsIQ = new MoodsIQ(type, moods);
        // With a null connection, to and from stay unset.
        if (connection != null) {
            moodsIQ.setTo(connection.getServiceName());
            moodsIQ.setFrom(connection.getUser());
        }
        return moodsIQ;
    }

    public static MoodsIQ makeSetMoodsIQ(XMPPConnection connection, Collection<Mood> moods) {
        return makeMoodsIQ(connection, Type.SET, moods);
    }

    public static MoodsIQ makeGetMoodsIQ(XMPPConnection connection, Collection<Mood> moods) {
        return makeMoodsIQ(connection, Type.GET, moods);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<query xmlns=\"").append(MoodExtension.MOOD_EXTENSION_NAMESPACE).append("\">");
        for (Mood mood : moods) {
            xmlBuilder.append(mood.toXML());
        }
        xmlBuilder.append("</query>");
        return xmlBuilder.toString();
    }
}
