/*
 * Runs an XMPP user search from a map of field names to values and turns each reported row into a
 * SearchResult keyed by its jid. performImpl picks the search service, copies the map into an
 * answer form and sends it, then walks the rows and their columns. The map is shared with the
 * caller and is changed during the search.
 */
package com.soldavia.chat.model.requests;

import android.os.Looper;
import android.text.TextUtils;

import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.remote.XMPPChatServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * Performs a user search with the fields of the given map and returns the
 * {@link SearchResult}(s) that match it.
 */
public abstract class XMPPChatQuerySearchByMapTask extends XMPPChatServer.ExternalTask<List<SearchResult>> {
    public static final String ID= XMPPChatQuerySearchByMapTask.class.getSimpleName();

    private static final String SEARCH_LITERAL = "search"; //$NON-NLS-1$
    private static final String RESULT_COLUMN_JID = "jid"; //$NON-NLS-1$
    private final Map<String, String> searchMap;

    public XMPPChatQuerySearchByMapTask(Looper callbackQueue, Map<String, String> searchMap) {
        super(ID, callbackQueue);
        this.searchMap = searchMap;

    }

    /**
     * Returns the first value of the named column, cast unchecked to whatever type the caller asks
     * for, so a mismatched type only fails where the value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getValue(ReportedData.Row row, String byName) {
        // Smack 3.2.1 gives null for a column the row does not carry.
        final Iterator<?> allByName = row.getValues(byName);
        return allByName != null && allByName.hasNext() ? (T) allByName.next() : null;
    }

    @Override
    public List<SearchResult> performImpl(XMPPConnection connection) throws XMPPException {
        UserSearchManager userSearchManager = new UserSearchManager(connection);
        String serviceName="";
        // Only the key's presence matters; its value is ignored. For example, {is_supfriend=0,
        // nick=x} goes to supservices.search@ plus the service name, with only nick sent.
        if(searchMap.containsKey("is_supfriend")) {
            serviceName = "supservices." + SEARCH_LITERAL + "@" + connection.getServiceName();
            // Removed before the form is filled so it is not sent as a field; this changes the
            // caller's map, so a second run with the same map targets the users service.
            searchMap.remove("is_supfriend");
        } else {
            serviceName = "users." + SEARCH_LITERAL + "@" + connection.getServiceName();
        }

        //Construct the search form
        final String formLiteral = "form"; //$NON-NLS-1$
        Form searchForm = new Form(formLiteral);
        Form answerForm = searchForm.createAnswerForm();

        for(String key: searchMap.keySet()) {
            FormField field = new FormField(key);
            // A null map value becomes the text null here.
            field.addValue(String.valueOf(searchMap.get(key)));
            answerForm.addField(field);
        }

        //search now
        ReportedData data = null;

        final List<SearchResult> collected = new ArrayList<SearchResult>();

        data = userSearchManager.getSearchResults(answerForm, serviceName);
        if (null != data && null != data.getRows()) {
            for (Iterator<ReportedData.Row> rowIter = data.getRows(); rowIter.hasNext(); ) {
                final ReportedData.Row row = rowIter.next();

                final String jid = getValue(row, RESULT_COLUMN_JID);
                // Rows without a jid are dropped entirely.
                if(TextUtils.isEmpty(jid))
                    continue;

                final List<SearchResult.Entry> entries = new ArrayList<SearchResult.Entry>();
                for (Iterator<ReportedData.Column> colIter = data.getColumns(); colIter.hasNext(); ) {
                    final String col= colIter.next().getVariable();

                    // The jid column is skipped because it already keys the result.
                    if(TextUtils.isEmpty(col) || RESULT_COLUMN_JID.equals(col))
                        continue;

                    final SearchResult.Entry entry = SearchResult.createEntry(col, XMPPChatQuerySearchByMapTask.<String>getValue(row,col));
                    // An entry that createEntry declines is left out rather than added as null.
                    if(null == entry)
                        continue;

                    entries.add(entry);
                }

                collected.add(
                        new SearchResult(jid,
                                entries.toArray(new SearchResult.Entry[entries.size()]))
                );
            }
        }
        // Empty, never null, when the service returns no rows or none with a jid.
        return collected;
    }
}
