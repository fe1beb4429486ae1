/*
 * Models the phone verification exchange. The two factories fix the IQ type, the setters fill
 * phone and code, and getChildElementXML writes only the fields that were set inside a query in
 * NAMESPACE. The nested Provider reads the server's reply into a fresh VerificationIQ, filling
 * whichever of phone and code appear. Which field goes with which type is left to the caller; the
 * class itself checks nothing.
 */
package com.soldavia.chat.model.smack.packets;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The phone verification query: a GET with the phone asks the server to send a code, a SET with
 * the code verifies the account.
 */
public class VerificationIQ extends IQ {

    public static final String NAMESPACE = "com.soldavia.chat.verification";

    private String phone;
    private String code;

    public static VerificationIQ makeGetVerificationIQ() {
        VerificationIQ iq = new VerificationIQ();
        iq.setType(Type.GET);
        return iq;
    }

    public static VerificationIQ makeSetVerificationIQ() {
        VerificationIQ iq = new VerificationIQ();
        iq.setType(Type.SET);
        return iq;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"").append(NAMESPACE).append("\">");
        // Null fields are left out, so an IQ with only a phone set yields a query holding just a
        // phone element, and one with neither set yields an empty query.
        if (phone != null) {
            builder.append("<phone>").append(StringUtils.escapeForXML(phone)).append("</phone>");
        }
        if (code != null) {
            builder.append("<code>").append(StringUtils.escapeForXML(code)).append("</code>");
        }
        builder.append("</query>");
        return builder.toString();
    }

    /**
     * Reads the server's reply: the phone the code went to.
     */
    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            // Steps with next() until the closing query tag; unknown children are passed over, and
            // nextText leaves the parser on the child's end tag so the loop continues cleanly from
            // there.
            VerificationIQ iq = new VerificationIQ();
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG && "phone".equals(parser.getName())) {
                    iq.setPhone(parser.nextText());
                } else if (eventType == XmlPullParser.START_TAG && "code".equals(parser.getName())) {
                    iq.setCode(parser.nextText());
                } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                    return iq;
                }
            }
        }
    }
}
