/*
 * Wraps the calls to the directory web service behind one eagerly created singleton. Each request
 * method starts an AsyncTask on the thread-pool executor and makes a blocking HTTP call in
 * doInBackground, with 20-second connect and read timeouts. It parses the JSON reply into HashMaps
 * of strings, then in onPostExecute calls the caller's callback: onSuccess for a non-null result,
 * onFail(null) otherwise. Parameterised GET calls hand-build a JSON string, URL-encode it and
 * append it after the endpoint's query parameter. Each task creates and shuts down its own
 * DefaultHttpClient, so no HTTP state is shared between calls. goToCreateSupFriendScreen starts
 * four lookups on a worker thread, waits on the inner Semaphore until all four have reported, and
 * opens a NewSupFriendFragment only if every one succeeded.
 */
package com.soldavia.chat.util;

import com.soldavia.chat.constants.ApplicationConstants;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.NewSupFriendFragment;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Request methods keep all per-call data in locals of their own task; the only shared fields are
 * the static URLs, the timeout and the singleton, so overlapping calls from different screens do
 * not share buffers or clients.
 */
public class SupFriendsManageUtils {
    /**
     * Map keys used in the results of searchSupFriends and createNewSupFriend. The same strings
     * are also the JSON field names read from the reply, so changing them changes what is read
     * from the server.
     */
    public static final String KEY_SUP_NAME = "name";
    public static final String KEY_SUP_LOGO = "logo";
    public static final String KEY_SUP_ID = "id";

    /**
     * Endpoints ending in fq= or data= expect a URL-encoded JSON object appended directly; the
     * others are called as they are. serverAddress() is read once, when the class is initialised,
     * so a later change to that value does not reach these URLs.
     */
    private static final String URL_BASE_SEARCH_SUPFRIENDS = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/searchdirectory?fq=";
    private static final String URL_BASE_SEARCH_SUPFRIEND_BY_ID = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/searchdirectorybyid?fq=";
    private static final String URL_BASE_UPLOAD_LOGO_SUPFRIEND = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/logoupload";
    private static final String URL_BASE_CREATE_SUPFRIEND = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/createdirectory?data=";
    private static final String URL_BASE_EDIT_SUPFRIEND = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/editdirectory?data=";
    private static final String URL_LOAD_SUP_COUNTRIES = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/getcountrylist";
    private static final String URL_LOAD_SUP_STATES = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/getstatelist?fq=";
    private static final String URL_LOAD_SUP_TYPES = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/gettypelist";
    private static final String URL_LOAD_SUP_CATEGORIES = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/getservicecategory";
    private static final String URL_LOAD_SUP_SIZES = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/getsizelist";
    private static final String URL_BASE_CHANGE_HISTORY_SUPFRIEND = "http://" + ApplicationConstants.serverAddress() + "/supfriend/index.php/api/changeloghistory?data=";

    /**
     * Applied to both the connection timeout and the socket read timeout of every client, so a
     * request can wait up to 20 seconds to connect and up to 20 seconds of silence while reading.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    /**
     * Built during class initialisation; with the private constructor below it is the only
     * instance, and getInstance just returns it.
     */
    private static SupFriendsManageUtils ourInstance = new SupFriendsManageUtils();

    private static final String LOG_TAG = "SUPFRIEND_LOGS";

    public static SupFriendsManageUtils getInstance() {
        return ourInstance;
    }

    private SupFriendsManageUtils() {
    }

    /**
     * Fetches change-log entries for one application id. The jid is sent as application_id with
     * limit 4 and start 0, so only the first four entries are requested. It is wrapped in JSON
     * quotes here without escaping, so a jid containing a quote or backslash would break the JSON.
     * The call succeeds with a possibly empty list only when the reply has both description and
     * info.
     */
    public void getChangeHistorySupFriend(final String jid, final SupFriendManageCallback<ArrayList<HashMap<String, String>>, ?> callback) {
        final String parameters = "\"" + jid + "\"";

        new AsyncTask<String, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
                ArrayList<HashMap<String, String>> resultMap = null;
                ArrayList<HashMap<String, String>> listOfSupfriends = new ArrayList<HashMap<String, String>>();
                StringBuilder resp = new StringBuilder();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String encodedJSON = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so the empty catch
                    // below is not reached in practice; the encoded text becomes the fq query
                    // value.
                    encodedJSON = URLEncoder.encode("{\"application_id\":" + parameters + ",\"limit\":\"4\",\"start\":\"0\"}", "utf-8");
                } catch (UnsupportedEncodingException e) {
                }

                String requestQuery = URL_BASE_CHANGE_HISTORY_SUPFRIEND + encodedJSON;
                HttpGet httpGet = new HttpGet(requestQuery);
                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    // A non-200 status leaves resp empty, which fails the brace check below and
                    // ends in onFail; network errors caught here end the same way.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        // No charset is given, so the reader uses the platform default, which on
                        // Android is UTF-8.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        // readLine drops the line breaks, so the lines are joined with nothing
                        // between them; a JSON reply spread over several lines still parses
                        // because line breaks there are only whitespace.
                        while ((line = reader.readLine()) != null) {
                            resp.append(line);
                        }
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    // Runs on every path, including the exceptions above, so the sockets of this
                    // task's own client are released whether the read finished or not.
                    httpclient.getConnectionManager().shutdown();
                }

                String resultAsString = resp.toString();
                // This guard drops an empty body or a non-JSON body, such as an HTML error page,
                // without reaching the JSONObject constructor.
                if (resultAsString.startsWith("{") && resultAsString.endsWith("}")) {
                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        // Both keys are required. A reply carrying only description, for instance,
                        // yields null and onFail rather than an empty list.
                        if (jObject.has("description") && jObject.has("info")) {
                            JSONArray jInfoData = jObject.getJSONArray("info");
                            for (int i = 0; i < jInfoData.length(); i++) {
                                HashMap<String, String> obj = new HashMap<String, String>();

                                // Each field is copied only when present, so any of these six keys
                                // can be missing from an entry's map and readers must check for
                                // null.
                                if (jInfoData.getJSONObject(i).has("application_id")) {
                                    obj.put("application_id", jInfoData.getJSONObject(i).getString("application_id"));
                                }
                                if (jInfoData.getJSONObject(i).has("jid")) {
                                    obj.put("jid", jInfoData.getJSONObject(i).getString("jid"));
                                }
                                if (jInfoData.getJSONObject(i).has("first_name")) {
                                    obj.put("first_name", jInfoData.getJSONObject(i).getString("first_name"));
                                }
                                if (jInfoData.getJSONObject(i).has("last_name")) {
                                    obj.put("last_name", jInfoData.getJSONObject(i).getString("last_name"));
                                }
                                if (jInfoData.getJSONObject(i).has("modified_date")) {
                                    obj.put("modified_date", jInfoData.getJSONObject(i).getString("modified_date"));
                                }
                                if (jInfoData.getJSONObject(i).has("main_contact_avatar_url")) {
                                    obj.put("main_contact_avatar_url", jInfoData.getJSONObject(i).getString("main_contact_avatar_url"));
                                }

                                // Entries without a usable jid are skipped: a missing value, an
                                // empty one, or one whose text ends in null. Example: an entry
                                // with jid "abc@host" is kept; one whose jid is the text null is
                                // dropped.
                                if (obj.get("jid") != null && !obj.get("jid").isEmpty() && !obj.get("jid").endsWith("null")) {
                                    listOfSupfriends.add(obj);
                                }
                            }
                            // Set only after the loop completes. A JSONException part way through,
                            // for example an info element that is not an object, leaves resultMap
                            // null, so the caller gets onFail instead of a partial list.
                            resultMap = listOfSupfriends;
                        }
                    } catch (JSONException e) {
                    }
                }

                return resultMap;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                // AsyncTask calls this with the value returned by doInBackground. A null return is
                // the only failure signal, and onFail is passed null, so the callback learns
                // nothing about the cause.
                super.onPostExecute(hashMaps);
                if (hashMaps != null) {
                    callback.onSuccess(hashMaps);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the service-category lookup as a flat map from every top-level key of the reply to
     * its value as text. The preload step stores the result under Categories.
     */
    public void loadCategories(final SupFriendManageCallback<HashMap<String, String>, ?> callback) {

        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                StringBuilder resp = new StringBuilder();

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);

                String requestQuery = URL_LOAD_SUP_CATEGORIES;
                HttpGet httpGet = new HttpGet(requestQuery);

                HashMap<String, String> resultsList = null;

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    // Returning here still runs the finally block, so the client is shut down on
                    // this early exit as well.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return resultsList;
                    }
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resp.append(line);
                    }

                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        // The map is created only after the JSONObject constructor has parsed the
                        // body, so a body that is not a JSON object leaves resultsList null and
                        // ends in onFail.
                        resultsList = new HashMap<String, String>();

                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // Both branches store the value under the key as read, so every key is
                            // copied; getString turns numbers, booleans, nested objects and arrays
                            // into their text form.
                            if (!key.isEmpty()) {
                                resultsList.put(key, jObject.getString(key));
                            } else {
                                resultsList.put("", jObject.getString(key));
                            }
                        }
                    } catch (JSONException e) {
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultsList;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as loadCategories, against the country list endpoint. The private overload of the
     * same name, further down, feeds the result to the preload Semaphore, which stores it under
     * Counries.
     */
    public void loadCounries(final SupFriendManageCallback<HashMap<String, String>, ?> callback) {

        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                StringBuilder resp = new StringBuilder();

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);

                String requestQuery = URL_LOAD_SUP_COUNTRIES;
                HttpGet httpGet = new HttpGet(requestQuery);

                HashMap<String, String> resultsList = null;

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    // Non-200 replies give null and onFail; finally still shuts the client down.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return resultsList;
                    }
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resp.append(line);
                    }

                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        resultsList = new HashMap<String, String>();

                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (!key.isEmpty()) {
                                resultsList.put(key, jObject.getString(key));
                            } else {
                                resultsList.put("", jObject.getString(key));
                            }
                        }
                    } catch (JSONException e) {
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultsList;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fetches the states of one country as a key-to-text map. countryCode is put into the JSON
     * without quotes, so it reaches the server as a bare JSON value: a code of 12 gives
     * {"countryid":12}. A text code would need its own quotes from the caller. When countryCode is
     * null, the endpoint is called with an empty fq value instead.
     */
    public void loadStates(final String countryCode, final SupFriendManageCallback<HashMap<String, String>, ?> callback) {
        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                HashMap<String, String> resultsList = null;
                StringBuilder resp = new StringBuilder();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String encodedJSON = null;
                try {
                    encodedJSON = URLEncoder.encode("{\"countryid\":" + countryCode + "}", "utf-8");
                } catch (UnsupportedEncodingException e) {
                }

                // Built even for a null code, where the concatenation yields the text null; the
                // branch below then ignores it and uses the bare endpoint.
                String requestQuery = URL_LOAD_SUP_STATES + encodedJSON;
                HttpGet httpGet;
                if (countryCode == null) {
                    httpGet = new HttpGet(URL_LOAD_SUP_STATES);
                } else {
                    httpGet = new HttpGet(requestQuery);
                }
                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    // As in the other loaders, a non-200 status returns null through the finally
                    // block and the caller gets onFail.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return resultsList;
                    }
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resp.append(line);
                    }

                    try {
                        // The reply must be a JSON object; its keys and values are copied the same
                        // way as in loadCategories.
                        JSONObject jObject = new JSONObject(resp.toString());
                        resultsList = new HashMap<String, String>();

                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (!key.isEmpty()) {
                                resultsList.put(key, jObject.getString(key));
                            } else {
                                resultsList.put("", jObject.getString(key));
                            }
                        }
                    } catch (JSONException e) {
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultsList;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as loadCategories, against the type list endpoint; the preload step stores the
     * result under Types.
     */
    public void loadTypes(final SupFriendManageCallback<HashMap<String, String>, ?> callback) {

        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                StringBuilder resp = new StringBuilder();

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);

                String requestQuery = URL_LOAD_SUP_TYPES;
                HttpGet httpGet = new HttpGet(requestQuery);
                HashMap<String, String> resultsList = null;

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return resultsList;
                    }
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resp.append(line);
                    }


                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        resultsList = new HashMap<String, String>();

                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (!key.isEmpty()) {
                                resultsList.put(key, jObject.getString(key));
                            } else {
                                resultsList.put("", jObject.getString(key));
                            }
                        }
                    } catch (JSONException e) {
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultsList;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same flow as loadCategories, against the size list endpoint; the preload step stores the
     * result under Sizes.
     */
    public void loadSizes(final SupFriendManageCallback<HashMap<String, String>, ?> callback) {

        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                StringBuilder resp = new StringBuilder();

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);

                String requestQuery = URL_LOAD_SUP_SIZES;
                HttpGet httpGet = new HttpGet(requestQuery);

                HashMap<String, String> resultsList = null;

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return resultsList;
                    }
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resp.append(line);
                    }
                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        resultsList = new HashMap<String, String>();

                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (!key.isEmpty()) {
                                resultsList.put(key, jObject.getString(key));
                            } else {
                                resultsList.put("", jObject.getString(key));
                            }
                        }
                    } catch (JSONException e) {
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultsList;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Searches the directory by one or more terms, which are joined into a single quoted,
     * comma-separated string. searchTypeContainsAny selects the or mode, otherwise exact. Each
     * result is a map holding name, logo and id under the KEY_SUP constants. Every term must be
     * non-null, since isEmpty is called on each.
     */
    public void searchSupFriends(final boolean searchTypeContainsAny, final SupFriendManageCallback<ArrayList<HashMap<String, String>>, ?> callback, String... searchString) {
        // Starts with the opening quote. Each non-empty term is escaped and followed by a comma,
        // so the terms pizza, an empty one and NY produce a quote, then pizza,NY, with a trailing
        // comma.
        String withQuotesSearchString = "\"";
        for (String s : searchString) {
            if (!s.isEmpty()) {
                withQuotesSearchString = withQuotesSearchString + escapeJson(s) + ",";
            }
        }
        // Length above 1 means at least one term was added, so the last character is the trailing
        // comma. It is cut and the closing quote is added, turning the example into "pizza,NY".
        // When no term was added, only the closing quote is appended.
        if (withQuotesSearchString.length() > 1) {
            final String searchStringLast = withQuotesSearchString.substring(0, withQuotesSearchString.length() - 1) + "\"";
            withQuotesSearchString = searchStringLast;
        } else {
            withQuotesSearchString = withQuotesSearchString + "\"";
        }

        final String finalSearchString = withQuotesSearchString;
        // Sent as search_type. The quotes are added here because the JSON below is assembled by
        // concatenation.
        final String finalSearchType = "\"" + (searchTypeContainsAny ? "or" : "exact") + "\"";

        new AsyncTask<String, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
                ArrayList<HashMap<String, String>> resultMap = null;
                ArrayList<HashMap<String, String>> listOfSupfriends = new ArrayList<HashMap<String, String>>();
                StringBuilder resp = new StringBuilder();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String encodedJSON = null;
                try {
                    // Both values already carry their JSON quotes, and the search string was
                    // escaped term by term, so they are spliced in as they are.
                    encodedJSON = URLEncoder.encode("{\"searchstring\":" + finalSearchString + ",\"search_type\":" + finalSearchType + "}", "utf-8");
                } catch (UnsupportedEncodingException e) {
                }

                String requestQuery = URL_BASE_SEARCH_SUPFRIENDS + encodedJSON;
                HttpGet httpGet = new HttpGet(requestQuery);
                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            resp.append(line);
                        }
                    } else {
                        // Unlike getChangeHistorySupFriend, a non-200 status returns at once; the
                        // finally block still shuts down the client.
                        return resultMap;
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // Reached with an empty resp when the request threw, which fails this check and
                // gives onFail.
                if (resp.toString().startsWith("{") && resp.toString().endsWith("}")) {
                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        // A reply without data gives null and onFail; an empty data array gives an
                        // empty list and onSuccess.
                        if (jObject.has("data")) {
                            JSONArray jInfoData = jObject.getJSONArray("data");
                            for (int i = 0; i < jInfoData.length(); i++) {
                                HashMap<String, String> obj = new HashMap<String, String>();

                                // name, logo and id are required in every element. getString
                                // throws on a missing key, which abandons the whole list and ends
                                // in onFail.
                                obj.put(KEY_SUP_NAME, jInfoData.getJSONObject(i).getString(KEY_SUP_NAME));
                                obj.put(KEY_SUP_LOGO, jInfoData.getJSONObject(i).getString(KEY_SUP_LOGO));
                                obj.put(KEY_SUP_ID, jInfoData.getJSONObject(i).getString(KEY_SUP_ID));

                                listOfSupfriends.add(obj);
                            }
                            resultMap = listOfSupfriends;
                        }
                    } catch (JSONException e) {
                    }
                }

                return resultMap;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                if (hashMaps != null) {
                    callback.onSuccess(hashMaps);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Loads the full record for one directory id through an exact search. The id is quoted but not
     * escaped. The result is a single map holding 16 required fields plus optional contact fields;
     * any missing required field, or a reply that does not report Success, ends in onFail.
     */
    public void getSupFriendByID(String id, final SupFriendManageCallback<HashMap<String, String>, ?> callback) {
        final String parameters = "\"" + id + "\"";

        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                HashMap<String, String> resultMap = null;

                StringBuilder resp = new StringBuilder();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String encodedJSON = null;
                try {
                    // The search type is fixed to exact so that the id is matched as a whole
                    // value.
                    encodedJSON = URLEncoder.encode("{\"searchid\":" + parameters + ",\"search_type\":\"exact\"}", "utf-8");
                } catch (UnsupportedEncodingException e) {
                }

                String requestQuery = URL_BASE_SEARCH_SUPFRIEND_BY_ID + encodedJSON;
                HttpGet httpGet = new HttpGet(requestQuery);
                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            resp.append(line);
                        }
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                String resultAsString = resp.toString();

                if (resultAsString.startsWith("{") && resultAsString.endsWith("}")) {
                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        // get("status") returns an Object compared with equals, so only the exact
                        // string Success passes. A header that is not an object, or one without
                        // status, throws and ends in onFail.
                        if (jObject.has("header") && jObject.getJSONObject("header").get("status").equals("Success")) {
                            if (jObject.has("data")) {
                                JSONArray jInfoData = jObject.getJSONArray("data");
                                // Only the first element of data is read and any further ones are
                                // ignored; an empty array leaves resultMap null and gives onFail.
                                if (0 < jInfoData.length()) {
                                    HashMap<String, String> obj = new HashMap<String, String>();
                                    // Each of these keys is read with getString, so a record
                                    // missing any one of them throws and the caller receives
                                    // onFail rather than a partly filled map.
                                    obj.put("name", jInfoData.getJSONObject(0).getString("name"));
                                    obj.put("logo", jInfoData.getJSONObject(0).getString("logo"));
                                    obj.put("id", jInfoData.getJSONObject(0).getString("id"));
                                    obj.put("phone", jInfoData.getJSONObject(0).getString("phone"));
                                    obj.put("description", jInfoData.getJSONObject(0).getString("description"));
                                    obj.put("bragging", jInfoData.getJSONObject(0).getString("bragging"));
                                    obj.put("website", jInfoData.getJSONObject(0).getString("website"));
                                    obj.put("zip", jInfoData.getJSONObject(0).getString("zip"));
                                    obj.put("city", jInfoData.getJSONObject(0).getString("city"));
                                    obj.put("street1", jInfoData.getJSONObject(0).getString("street1"));
                                    obj.put("street2", jInfoData.getJSONObject(0).getString("street2"));
                                    obj.put("type", jInfoData.getJSONObject(0).getString("type"));
                                    obj.put("category", jInfoData.getJSONObject(0).getString("category"));
                                    obj.put("size", jInfoData.getJSONObject(0).getString("size"));
                                    obj.put("country", jInfoData.getJSONObject(0).getString("country"));
                                    obj.put("state", jInfoData.getJSONObject(0).getString("state"));

                                    // The optional fields follow. Each is copied only when
                                    // present, so readers of the map must allow for it to be
                                    // absent.
                                    if (jInfoData.getJSONObject(0).has("application_id")) {
                                        obj.put("application_id", jInfoData.getJSONObject(0).getString("application_id"));
                                    }

                                    // The contact id is left out when its text ends in null, so a
                                    // JSON null coerced to the text null by getString is not
                                    // passed on as an id.
                                    if (jInfoData.getJSONObject(0).has("supfriend_contact_id") &&
                                            !jInfoData.getJSONObject(0).getString("supfriend_contact_id").endsWith("null")) {
                                        obj.put("supfriend_contact_id", jInfoData.getJSONObject(0).getString("supfriend_contact_id"));
                                    }
                                    if (jInfoData.getJSONObject(0).has("supfriend_email")) {
                                        obj.put("supfriend_email", jInfoData.getJSONObject(0).getString("supfriend_email"));
                                    }
                                    if (jInfoData.getJSONObject(0).has("supfriend_phone")) {
                                        obj.put("supfriend_phone", jInfoData.getJSONObject(0).getString("supfriend_phone"));
                                    }
                                    if (jInfoData.getJSONObject(0).has("main_contact_avatar_url")) {
                                        obj.put("main_contact_avatar_url", jInfoData.getJSONObject(0).getString("main_contact_avatar_url"));
                                    }

                                    resultMap = obj;
                                }
                            }

                        }
                    } catch (JSONException e) {
                    }
                }

                return resultMap;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMaps) {
                super.onPostExecute(hashMaps);
                if (hashMaps != null) {
                    callback.onSuccess(hashMaps);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads a logo file as a multipart POST, with the file in a part named name, and returns
     * every top-level key of the JSON reply as text. The failure side of the callback is fixed to
     * Object here, not a wildcard.
     */
    public void uploadLogoSup(final File file, final SupFriendManageCallback<HashMap<String, String>, Object> callback) {
        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                StringBuilder resp = new StringBuilder();
                HashMap<String, String> resultsList = null;
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);

                String requestQuery = URL_BASE_UPLOAD_LOGO_SUPFRIEND;
                HttpPost httpPost = new HttpPost(requestQuery);

                // FileBody reads the file only when the request body is written, so the file must
                // still exist and be readable when the task runs, not only when this method is
                // called.
                org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(file);

                MultipartEntityBuilder entity = MultipartEntityBuilder.create();
                // BROWSER_COMPATIBLE limits each part's headers to those a browser form upload
                // sends, namely Content-Disposition and the file's content type.
                entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("name", fileBody);
                httpPost.setEntity(entity.build());

                try {
                    HttpResponse response = httpclient.execute(httpPost);
                    // A non-200 status returns null through the finally block, and the callback
                    // gets onFail.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return resultsList;
                    }
                    HttpEntity entityResponse = response.getEntity();
                    InputStream content = entityResponse.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resp.append(line);
                    }

                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        resultsList = new HashMap<String, String>();

                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // Unlike the lookup loaders, there is no empty-key branch; every key
                            // is copied the same way, with values as text.
                            resultsList.put(key, jObject.getString(key));
                        }

                    } catch (JSONException e) {
                    }

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultsList;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates a directory entry from a map of supfriend_ fields plus jid. The map is escaped in
     * place before the task starts, so afterwards the caller's map holds escaped values and should
     * not be escaped again or reused as raw input. A key absent from the map is sent as the word
     * null inside quotes, because HashMap.get returns null and string concatenation prints it as
     * null.
     */
    public void createNewSupFriend(final HashMap<String, String> newSupFriend, final SupFriendManageCallback<HashMap<String, String>, Object> callback) {
        // Runs on the calling thread before the task is queued, so the background code reads
        // values already prepared for placing between JSON quotes.
        escapeQuotes(newSupFriend);
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                HashMap<String, String> resultMap = null;
                StringBuilder resp = new StringBuilder();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String encodedJSON = null;
                try {
                    // Every field is wrapped in quotes, so all values, numeric ids included, reach
                    // the server as JSON strings.
                    encodedJSON = URLEncoder.encode("{\"supfriend_type\":\"" + newSupFriend.get("supfriend_type") +
                            "\",\"supfriend_name\":\"" + newSupFriend.get("supfriend_name") +
                            "\",\"supfriend_contact_id\":\"" + newSupFriend.get("supfriend_contact_id") +
                            "\",\"supfriend_logo_name\":\"" + newSupFriend.get("supfriend_logo_name") +
                            "\",\"supfriend_category\":\"" + newSupFriend.get("supfriend_category") +
                            "\",\"supfriend_size\":\"" + newSupFriend.get("supfriend_size") +
                            "\",\"supfriend_description\":\"" + newSupFriend.get("supfriend_description") +
                            "\",\"supfriend_bragging_rights\":\"" + newSupFriend.get("supfriend_bragging_rights") +
                            "\",\"supfriend_website\":\"" + newSupFriend.get("supfriend_website") +
                            "\",\"supfriend_country\":\"" + newSupFriend.get("supfriend_country") +
                            "\",\"supfriend_state\":\"" + newSupFriend.get("supfriend_state") +
                            "\",\"supfriend_address_zipcode\":\"" + newSupFriend.get("supfriend_address_zipcode") +
                            "\",\"supfriend_address_city\":\"" + newSupFriend.get("supfriend_address_city") +
                            "\",\"supfriend_street_1\":\"" + newSupFriend.get("supfriend_street_1") +
                            "\",\"supfriend_street_2\":\"" + newSupFriend.get("supfriend_street_2") +
                            "\",\"supfriend_main_phone_number\":\"" + newSupFriend.get("supfriend_main_phone_number") +
                            "\",\"jid\":\"" + newSupFriend.get("jid") +
                            "\"}", "utf-8");
                } catch (UnsupportedEncodingException e) {
                }

                // The whole record travels in the query string of a GET, so the URL grows with the
                // escaped and percent-encoded length of every field, long descriptions included.
                String requestQuery = URL_BASE_CREATE_SUPFRIEND + encodedJSON;
                HttpGet httpGet = new HttpGet(requestQuery);

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            resp.append(line);
                        }
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                String resultAsString = resp.toString();
                // An empty resp, from a non-200 status or a network error, fails this check and
                // ends in onFail.
                if (resultAsString.startsWith("{") && resultAsString.endsWith("}")) {
                    try {
                        JSONObject jObject = new JSONObject(resp.toString());
                        // A reply without description yields null and onFail. Otherwise the result
                        // always carries description. If an Errors array is present, its JSON text
                        // is stored under Errors; if not, name, logo and id are taken from info
                        // when info exists. Both outcomes reach onSuccess, so callers tell a
                        // rejection from a success by the presence of Errors.
                        if (jObject.has("description")) {
                            HashMap<String, String> obj = new HashMap<String, String>();
                            obj.put("description", jObject.getString("description"));
                            if (jObject.has("Errors")) {
                                obj.put("Errors", jObject.getJSONArray("Errors").toString());
                                resultMap = obj;
                            } else {
                                if (jObject.has("info")) {
                                    // info is read as an object, not an array; a missing name,
                                    // logo or id inside it throws and turns the whole result into
                                    // onFail.
                                    JSONObject jInfoData = jObject.getJSONObject("info");
                                    obj.put(KEY_SUP_NAME, jInfoData.getString(KEY_SUP_NAME));
                                    obj.put(KEY_SUP_LOGO, jInfoData.getString(KEY_SUP_LOGO));
                                    obj.put(KEY_SUP_ID, jInfoData.getString(KEY_SUP_ID));
                                }
                                resultMap = obj;
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

                return resultMap;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends an edited record, using the same in-place escaping of the caller's map as
     * createNewSupFriend, plus application_id. supfriend_logo_name is included only when the map
     * contains that key, so leaving the key out keeps it out of the request; any other missing key
     * is sent as the text null.
     */
    public void editSupFriend(final HashMap<String, String> editedSupFriend, SupFriendManageCallback<HashMap<String, String>, ?> callback) {
        escapeQuotes(editedSupFriend);
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                HashMap<String, String> resultMap = null;
                StringBuilder resp = new StringBuilder();
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String encodedJSON = null;
                try {
                    // Each value is wrapped in quotes here, and the optional logo fragment brings
                    // its own leading comma so the JSON stays well formed whether or not it is
                    // present.
                    encodedJSON = URLEncoder.encode("{\"application_id\":" + "\"" + editedSupFriend.get("application_id") + "\""
                            + ",\"supfriend_contact_id\":" + "\"" + editedSupFriend.get("supfriend_contact_id") + "\""
                            + ",\"supfriend_type\":" + "\"" + editedSupFriend.get("supfriend_type") + "\""
                            + ",\"supfriend_name\":" + "\"" + editedSupFriend.get("supfriend_name") + "\""
                            + (editedSupFriend.containsKey("supfriend_logo_name") ?
                            ",\"supfriend_logo_name\":\"" + editedSupFriend.get("supfriend_logo_name") + "\""
                            : "")
                            + ",\"supfriend_category\":" + "\"" + editedSupFriend.get("supfriend_category") + "\""
                            + ",\"supfriend_size\":" + "\"" + editedSupFriend.get("supfriend_size") + "\""
                            + ",\"supfriend_description\":" + "\"" + editedSupFriend.get("supfriend_description") + "\""
                            + ",\"supfriend_bragging_rights\":" + "\"" + editedSupFriend.get("supfriend_bragging_rights") + "\""
                            + ",\"supfriend_website\":" + "\"" + editedSupFriend.get("supfriend_website") + "\""
                            + ",\"supfriend_country\":" + "\"" + editedSupFriend.get("supfriend_country") + "\""
                            + ",\"supfriend_state\":" + "\"" + editedSupFriend.get("supfriend_state") + "\""
                            + ",\"supfriend_address_zipcode\":" + "\"" + editedSupFriend.get("supfriend_address_zipcode") + "\""
                            + ",\"supfriend_address_city\":" + "\"" + editedSupFriend.get("supfriend_address_city") + "\""
                            + ",\"supfriend_street_1\":" + "\"" + editedSupFriend.get("supfriend_street_1") + "\""
                            + ",\"supfriend_street_2\":" + "\"" + editedSupFriend.get("supfriend_street_2") + "\""
                            + ",\"supfriend_main_phone_number\":" + "\"" + editedSupFriend.get("supfriend_main_phone_number") + "\""
                            + ",\"jid\":" + "\"" + editedSupFriend.get("jid") + "\""
                            + "}", "utf-8");
                } catch (UnsupportedEncodingException e) {
                }

                // Like create, the whole record is sent as the data query value of a GET.
                String requestQuery = URL_BASE_EDIT_SUPFRIEND + encodedJSON;
                HttpGet httpGet = new HttpGet(requestQuery);
                try {
                    HttpResponse response = httpclient.execute(httpGet);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            resp.append(line);
                        }
                    }
                    // Here the parse happens inside the network try block. A non-200 status leaves
                    // resp empty and the brace check fails, so the result is null and the caller
                    // gets onFail.
                    String resultAsString = resp.toString();
                    if (resultAsString.startsWith("{") && resultAsString.endsWith("}")) {
                        try {
                            JSONObject jObject = new JSONObject(resp.toString());
                            // Only description is returned, so the caller has to read its text to
                            // tell an accepted edit from a rejected one.
                            if (jObject.has("description")) {
                                HashMap<String, String> obj = new HashMap<String, String>();
                                obj.put("description", jObject.getString("description"));
                                resultMap = obj;
                            }
                        } catch (JSONException e) {
                        }
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                return resultMap;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> hashMap) {
                super.onPostExecute(hashMap);
                if (hashMap != null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onFail(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Escapes the values so they can be placed inside the hand-built JSON requests.
    private void escapeQuotes(HashMap<String, String> map) {
        // setValue on an entry writes back into the caller's map during iteration, which HashMap
        // allows because no key is added or removed.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            entry.setValue(escapeJson(entry.getValue()));
        }
    }

    private static String escapeJson(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes; the substring then removes those outer quotes so callers can add their own.
        // Example: a"b becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Runs on the worker thread started by goToCreateSupFriendScreen and blocks it. The four loads
     * are started without waiting, then swichFragment waits until each has reported once. If the
     * wait is interrupted, the exception is dropped and no fragment is opened.
     */
    final <A extends BaseActivity> void preloadData(final A activity, Bundle b) {
        // A fresh Semaphore for each call, so its counter and bundle start empty every time.
        Semaphore s = new Semaphore();
        loadCounries(s);
        loadSizes(s);
        loadTypes(s);
        loadCategories(s);

        try {
            s.swichFragment(activity, b);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Shows the progress dialog, then runs the blocking preload on a new thread so the calling
     * thread is not held while the four requests run. swichFragment hides the dialog when the four
     * results succeed and when any of them fails.
     */
    public <A extends BaseActivity> void goToCreateSupFriendScreen(final A activity, final Bundle b) {
        activity.showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread needs its own Looper because new Handler() below throws on a thread
                // that has none.
                Looper.prepare();
                preloadData(activity, b);
                // Posted only after preloadData has returned, so the queue holds just this quit
                // message; Looper.loop then handles it at once and returns, which lets the thread
                // end.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }).start();
    }

    /**
     * Adapts the public loader's callback to the Semaphore. Success reports the map with code 1,
     * which the Semaphore stores under Counries. Failure reports code 0, which stores nothing but
     * still counts toward the four.
     */
    private void loadCounries(final Semaphore semaphore) {
        SupFriendsManageUtils.getInstance().loadCounries(new SupFriendManageCallback<HashMap<String, String>, Object>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                semaphore.taskFinished(result, 1);
            }

            @Override
            public void onFail(Object result) {
                semaphore.taskFinished(null, 0);
            }
        });
    }

    /**
     * Success reports code 3, stored under Sizes; failure reports code 0, which only counts.
     */
    private void loadSizes(final Semaphore semaphore) {
        SupFriendsManageUtils.getInstance().loadSizes(new SupFriendManageCallback<HashMap<String, String>, Object>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                semaphore.taskFinished(result, 3);
            }

            @Override
            public void onFail(Object result) {
                semaphore.taskFinished(null, 0);
            }
        });
    }

    /**
     * Success reports code 4, stored under Types; failure reports code 0, which only counts.
     */
    private void loadTypes(final Semaphore semaphore) {
        SupFriendsManageUtils.getInstance().loadTypes(new SupFriendManageCallback<HashMap<String, String>, Object>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                semaphore.taskFinished(result, 4);
            }

            @Override
            public void onFail(Object result) {
                semaphore.taskFinished(null, 0);
            }
        });
    }

    /**
     * Success reports code 5, stored under Categories; failure reports code 0, which only counts.
     */
    private void loadCategories(final Semaphore semaphore) {
        SupFriendsManageUtils.getInstance().loadCategories(new SupFriendManageCallback<HashMap<String, String>, Object>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                semaphore.taskFinished(result, 5);
            }

            @Override
            public void onFail(Object result) {
                semaphore.taskFinished(null, 0);
            }
        });
    }

    /**
     * Counts finished preload requests and collects their maps in a Bundle that becomes the new
     * fragment's arguments. taskFinished and swichFragment are synchronized on the same object, so
     * every update and every check of the count are serialised. Callbacks must arrive on a thread
     * other than the one blocked in swichFragment, because that thread cannot run them while it
     * waits.
     */
    class Semaphore {
        /**
         * Number of taskFinished calls so far, successes and failures alike; the waiter goes on
         * once it reaches 4.
         */
        private int signal;
        /**
         * Holds the loaded maps and later the parameters copied from the caller; it is passed to
         * the fragment as is.
         */
        private Bundle bundle;

        public Semaphore() {
            signal = 0;
            bundle = new Bundle();
        }

        public synchronized void taskFinished(HashMap<String, String> result, int code) {
            // Codes 1, 3, 4 and 5 each select one key; any other code, including the 0 used on
            // failure, stores nothing.
            if (code == 1) {
                bundle.putSerializable("Counries", result);
            }
            if (code == 3) {
                bundle.putSerializable("Sizes", result);
            }
            if (code == 4) {
                bundle.putSerializable("Types", result);
            }
            if (code == 5) {
                bundle.putSerializable("Categories", result);
            }
            // Counted on every call, so the waiter is released even after failures; notify wakes
            // the waiting thread so it can check the count again.
            signal++;
            notify();
        }

        // Blocks until all four preload requests have reported back, then opens the screen if all succeeded.
        public synchronized <A extends BaseActivity> void swichFragment(A activity, Bundle oldParams) throws InterruptedException {
            // A loop rather than a single wait lets each notify re-check the count and covers
            // spurious wake-ups; wait releases the monitor so taskFinished can enter.
            while (signal < 4) {
                wait();
            }
            // All four keys present means every request succeeded. Example: if the size list
            // fails, signal still reaches 4 but Sizes is absent, so only the dialog is hidden.
            if (bundle.containsKey("Categories") && bundle.containsKey("Counries") && bundle.containsKey("Types") && bundle.containsKey("Sizes")) {
                // Only some entries of the caller's bundle are carried over: the moods-set jid and
                // the friend id when present, and the three flags with false as their default.
                if (oldParams != null) {
                    if (oldParams.containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                        bundle.putString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET", oldParams.getString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET"));
                    }

                    bundle.putBoolean("BUNDLE_KEY_SUP_FRIEND_EMPLOYER",
                            oldParams.getBoolean("BUNDLE_KEY_SUP_FRIEND_EMPLOYER", false));
                    bundle.putBoolean("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE",
                            oldParams.getBoolean("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE", false));
                    bundle.putBoolean("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF",
                            oldParams.getBoolean("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF", false));

                    if (oldParams.containsKey("BUNDLE_KEY_SUP_FRIEND_ID")) {
                        bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", oldParams.getString("BUNDLE_KEY_SUP_FRIEND_ID"));
                    }
                }
                // The fragment receives the semaphore's bundle directly. This code runs on the
                // preload worker thread, and the dialog is hidden after the switch.
                NewSupFriendFragment fragment = new NewSupFriendFragment();
                fragment.setArguments(bundle);
                activity.switchFragment(fragment, true);
                activity.hideProgressDialog();
            } else {
                activity.hideProgressDialog();
            }
        }
    }
}
