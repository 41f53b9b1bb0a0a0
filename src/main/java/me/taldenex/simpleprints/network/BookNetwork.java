/*
 * Wraps the server's v4 book and post endpoints as asynchronous calls. Each public method builds a
 * URL with BaseNetwork helpers, adds the auth_key query parameter and wraps the URL in an
 * SPStringRequest, then puts it on the shared SimplePrintsVolley queue. Responses are turned into
 * Book or Page objects by parsers from ServiceRegistry, and results reach the caller only through
 * the listener passed in. Request bodies come from overridden getBody methods that encode JSON,
 * built inline or by serializePage and serializePageOrders, as UTF-8. The parser and queue fields
 * are read from ServiceRegistry when the object is constructed, so later registry changes don't
 * reach an existing instance.
 */
package me.taldenex.simpleprints.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.listener.OnBookDeleteListener;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnCreateNewPageListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;
import me.taldenex.simpleprints.listener.OnModifyListOfPagesListener;
import me.taldenex.simpleprints.listener.OnModifyPageListener;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.BookParser;
import me.taldenex.simpleprints.parser.PageParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookNetwork extends BaseNetwork {

    public static final String TAG = "BookNetwork";


    /**
     * Resolved once per instance and shared by every request callback. Note that createNewPage
     * fetches its own PageParser from the registry inside its callback instead of using this
     * field.
     */
    private BookParser bookParser = (BookParser) ServiceRegistry.getService(BookParser.TAG);
    private PageParser pageParser = (PageParser) ServiceRegistry.getService(PageParser.TAG);

    private SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);

    /**
     * Requests one page of the user's books with a GET to /paginator/books/, sending auth_key,
     * page_size and page as query parameters. The response must be a JSON object with an int
     * "count" (the total across all pages) and a "results" array. The books and that total go to
     * onSuccess. For example, pageSize 20 and pageNumber 3 send page_size=20 and page=3, and the
     * listener gets up to 20 books plus the full count.
     */
    public void getPaginatedBooksFromServer(String authKey, int pageSize, int pageNumber, final OnPaginatedRequestListener listener) {
        String url = super.getV4Url("/paginator/books/");

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);
        // The params map holds only strings, so the ints are concatenated with "" to convert them.
        params.put("page_size", pageSize + "");
        params.put("page", pageNumber + "");

        url = super.getUrlWithParams(url, params);

        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int total = jsonObject.getInt("count");
                        // The results array is turned back into text because parseBooks takes a
                        // JSON string, not a JSONArray.
                        String json = jsonObject.getJSONArray("results").toString();
                        Log.e(TAG, "response: " + response);

                        List<Book> books = bookParser.parseBooks(json);

                        // This call sits inside the try, so an exception thrown by the listener's
                        // own onSuccess is also caught and reported through onFailed.
                        listener.onSuccess(books, total);
                    } catch (Exception e) {
                        listener.onFailed(e);
                    }
                },
                error -> listener.onFailed(error));

        volley.addToRequestQueue(spStringRequest);
    }

    /**
     * Fetches one book. The path is concatenated by hand rather than built through getV4Url, so
     * bookPk 42 gives the host plus "/v4/books/42/" before auth_key is appended.
     */
    public void getBookFromServer(String authKey, long bookPk, final OnGetBookFromServerListener listener) {
        String url = super.getHostName() + "/v4/books/" + bookPk + "/";

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The whole response body is one book object. A malformed body or a
                            // parser exception is caught below and sent to onFailed, as is any
                            // exception thrown by listener.onSuccess.
                            Book book = bookParser.parseBookFromJsonObject(jsonObject);
                            listener.onSuccess(book);
                        } catch (Exception e) {
                            listener.onFailed(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed(error);

                    }
                });
        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Creates a book with a POST to /books/ whose JSON body holds only "name". The server's reply
     * is parsed into the new Book passed to onSuccess.
     */
    public void createBook(String authKey, final String bookName, final OnCreateBookListener listener) {
        String url = super.getV4Url("/books/");

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Book book = bookParser.parse(response);
                            listener.onSuccess(book);
                        } catch (Exception e) {
                            listener.onFailed(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed(error);

                    }
                }) {
            // Volley calls getBody when it sends the request, so bookName is read at that point.
            // The method logs and returns null if building or encoding the JSON throws.
            @Override
            public byte[] getBody() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", bookName);
                    return jsonObject.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "createBook", e);
                }
                return null;
            }
        };
        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Creates a post under the page's book with a POST to /v4/books/<bookPk>/posts/. The body is
     * built now from the page's current fields, so later changes to newPage don't affect what is
     * sent. Passing true to serializePage includes the page's own pk as "id". A non-null metadata
     * object is added under "metadata".
     */
    public void createNewPage(String authKey, final Page newPage, final PageStyle pageStyle, final JSONObject metadata, final OnCreateNewPageListener listener) {

        String url = super.getHostName() + "/v4/books/" + newPage.getBook().getPk() + "/posts/";

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        final JSONObject data = serializePage(newPage, pageStyle, true);
        if (metadata != null) {
            try {
                data.put("metadata", metadata);
            } catch (Exception e) {
                Log.e(TAG, "createNewPage", e);
            }
        }


        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.POST, url,
            response -> {
                PageParser pageParser = (PageParser) ServiceRegistry.getService(PageParser.TAG);
                // Unlike getBookFromServer, this callback has no try/catch around parsing, so an
                // exception from pageParser.parse is not routed to onFailed.
                Page newPage1 = pageParser.parse(response);
                listener.onSuccess(newPage1);
            },
            error -> {
                Log.i(TAG, "onErrorResponse: " + error.getMessage());
                listener.onFailed(error);
            }) {
            @Override
            public byte[] getBody() {
                try {
                    return data.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "createNewPage", e);
                }
                return null;
            }
        };


        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Updates an existing post with a PATCH to /v4/books/<bookPk>/posts/<pagePk>/. Passing false
     * to serializePage leaves "id" out of the body, because the URL already names the post. Every
     * other field serializePage writes is sent.
     */
    public void modifyPage(String authKey, final Page page, final PageStyle pageStyle, final OnModifyPageListener listener) {

        String url = super.getHostName() + "/v4/books/" + page.getBook().getPk() + "/posts/" + page.getPk() + "/";

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        final JSONObject data = serializePage(page, pageStyle, false);


        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.PATCH, url,
                response -> {
                    Page page1 = pageParser.parse(response);
                    listener.onSuccess(page1);
                },
                error -> listener.onFailed(error)) {
            @Override
            public byte[] getBody() {
                try {
                    return data.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "modifyPage", e);
                }
                return null;
            }

        };


        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Only Metadata PATCH.
     */
    public void modifyMetadataOfPage(String authKey, final Page page, final OnModifyPageListener listener) {

        // Sends a PATCH to the same post URL as modifyPage, but the body carries only {"metadata":
        // ...}, built from the page's metadata string. If that string doesn't parse as a JSON
        // object, the error is logged and data stays empty, so the PATCH body is "{}".
        String url = super.getHostName() + "/v4/books/" + page.getBook().getPk() + "/posts/" + page.getPk() + "/";

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        final JSONObject data = new JSONObject();
        try {
            data.put("metadata", new JSONObject(page.getMetadata()));
        } catch (Exception e) {
            Log.e(TAG, "modifyMetadataOfPage", e);
        }


        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.PATCH, url,
                response -> {
                    Page page1 = pageParser.parse(response);
                    listener.onSuccess(page1);
                },
                error -> listener.onFailed(error)) {
            @Override
            public byte[] getBody() {
                try {
                    return data.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "modifyMetadataOfPage", e);
                }
                return null;
            }

        };


        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Deletes one post with a DELETE to its URL. Any successful response reports true without
     * reading the body.
     */
    public void deletePage(String authKey, final Page page, final OnDeletePageListener listener) {

        String url = super.getHostName() + "/v4/books/" + page.getBook().getPk() + "/posts/" + page.getPk() + "/";

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);


        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.DELETE, url,
                response -> {
                    listener.onSuccess(true);
                },
                error -> {

                    // A 404, the post already being gone, counts as a successful delete.
                    // Errors with no networkResponse and all other statuses go to onFailed.
                    if (error.networkResponse != null &&
                            error.networkResponse.statusCode == 404) {
                        listener.onSuccess(true);
                    } else {
                        listener.onFailed(error);
                    }

                }) {
            // Logs each status code that reaches parsing, then hands the response to
            // SPStringRequest's normal parsing unchanged.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                Log.e(TAG, "response.statusCode: " + response.statusCode);

                return super.parseNetworkResponse(response);
            }
        };


        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Renames a book or changes its spine text with a PATCH to /books/<pk>/. Only arguments that
     * are non-null go into the body. For example, bookName "Trip" with spineText null sends
     * {"name":"Trip"}, and both null sends "{}". The response content is ignored and onSuccess
     * always receives true.
     */
    public void changeBookInformation(String authKey, final Book book, final String bookName, final String spineText, final OnBookInformationChangeListener listener) {
        String url = super.getV4Url(String.format("/books/%s/", book.getPk()));

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.PATCH, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed(error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (bookName != null) {
                        jsonObject.put("name", bookName);
                    }
                    if (spineText != null) {
                        jsonObject.put("spine_text", spineText);
                    }
                    return jsonObject.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "changeBookInformation", e);
                }
                return null;
            }
        };
        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Deletes a book with a DELETE to /books/<pk>/. Success reports true, and an HTTP 403 reports
     * false through onSuccess rather than as a failure.
     */
    public void deleteBook(String authKey, final Book book, final OnBookDeleteListener listener) {
        String url = super.getV4Url(String.format("/books/%s/", book.getPk()));

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // For statuses other than 403, the error body is decoded as UTF-8 JSON and
                        // its "detail" string is wrapped in an Error for onFailed. If there is no
                        // networkResponse (for example no connection), or the body isn't JSON or
                        // lacks "detail", the exception lands in the catch and the original
                        // VolleyError is passed on instead.
                        try {
                            if (error.networkResponse.statusCode == 403) {
                                Log.i(TAG, "statusCode = 403");
                                listener.onSuccess(false);
                            } else {
                                String responseMessage = new String(error.networkResponse.data, "utf-8");
                                JSONObject responseJson = new JSONObject(responseMessage);
                                String errorMessage = responseJson.getString("detail");

                                listener.onFailed(new Error(errorMessage));
                            }
                        } catch (Exception e) {
                            listener.onFailed(error);
                        }
                    }
                }) {
            // This override only delegates to super, so parsing is the same as a plain
            // SPStringRequest.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Uploads new page orders for a book in one PATCH to the book's posts collection. The body is
     * a JSON array, so pages with pk 7 and 9 at orders 0 and 1 send
     * [{"id":7,"order":0},{"id":9,"order":1}]. The server's reply is parsed as a list of pages.
     */
    public void uploadOrdersOfPages(String authKey, long bookPk, List<Page> pageList, final OnModifyListOfPagesListener listener) {
        String url = super.getHostName() + "/v4/books/" + bookPk + "/posts/";

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        url = super.getUrlWithParams(url, params);

        final JSONArray data = serializePageOrders(pageList);

        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.PATCH, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This local pageList shadows the method parameter; the listener receives
                        // the pages parsed from the response, not the list that was sent.
                        List<Page> pageList = pageParser.parseListOfPages(response);
                        listener.onSuccess(pageList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed(error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    return data.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "uploadOrdersOfPages", e);
                }
                return null;
            }

        };

        volley.addToRequestQueue(spStringRequest);
    }


    /**
     * Builds a post's JSON body. It writes "id" only when newPostFlag is true, and always writes
     * "order" and "caption". It writes original_size and crop_rect only when they are non-empty,
     * and style, collage_type and source only when they are non-null. Any exception is logged and
     * null is returned.
     */
    private JSONObject serializePage(Page page, PageStyle pageStyle, boolean newPostFlag) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (newPostFlag) {
                jsonObject.put("id", page.getPk());
            }

            // An empty or null base URL means the page has no remote address of its own, so one is
            // derived from the image server settings and the page pk.
            if (TextUtils.isEmpty(page.getBaseURL())) {
                jsonObject.put("image_url", getImageUrlFromPk(page));
            } else {
                jsonObject.put("image_url", page.getBaseURL());
            }

            if (!TextUtils.isEmpty(page.getUploadedSize())) {
                jsonObject.put("original_size", page.getUploadedSize());
            }

            jsonObject.put("order", page.getOrder());
            // With Android's JSONObject, putting a null value removes the key, so a null caption
            // is omitted from the body rather than sent as null.
            jsonObject.put("caption", page.getCaption());

            if (pageStyle != null) {
                jsonObject.put("style", pageStyle.toJSONObject());
            }
            if (!TextUtils.isEmpty(page.getCropRect())) {
                jsonObject.put("crop_rect", page.getCropRect());
            }

            if (page.getType() != null) {
                // The type is sent as a string holding the number that getOrdinalOfType returns,
                // not as the enum name.
                jsonObject.put("collage_type", String.valueOf(Page.Type.getOrdinalOfType(page.getType())));
            }

            if (page.getSource() != null) {
                // Sent as the enum constant's name in lower case.
                jsonObject.put("source", page.getSource().name().toLowerCase());
            }

            return jsonObject;
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }
        return null;
    }


    /**
     * Builds the array of {"id","order"} pairs that uploadOrdersOfPages sends. Null entries are
     * skipped, and an empty list gives "[]".
     */
    private JSONArray serializePageOrders(List<Page> pageList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Page page : pageList) {
                if (page != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", page.getPk());
                    jsonObject.put("order", page.getOrder());
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray;
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }
        return null;
    }


    private String getImageUrlFromPk(Page page) {
        // Builds a URL of the form <imageServerLink>/<imageBucket>/<pk>.<extension>, so pk 15 with
        // extension "jpg" ends in "/15.jpg".
        String url = ServerUtil.getInstance().getImageServerLink() + "/" + ServerUtil.getInstance().getImageBucket() + "/" + page.getPk() + "." + page.getFileExtension();
        Log.i(TAG, url);
        return url;
    }
}
