package app.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request class with GSON implementation.
 *
 * @param <T> Response Type
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Gson Parser instance.
     */
    public final Gson gson;
    /**
     * HTTP headers.
     */
    public final Map<String, String> headers;
    /**
     * Additional request params.
     */
    public final Map<String, String> params;
    /**
     * Response class to parse.
     */
    public final Class<T> clazz;
    /**
     * Response listener.
     */
    public final Response.Listener<T> listener;

    /**
     * Constructor.
     *
     * @param url       Request URL
     * @param clazz     Response type (class) to parse
     * @param params    Request parameters
     * @param headers   HTTP headers
     * @param listener  Response Listener
     * @param errorListener Error listener
     * @param method    Request HTTP method
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, int method) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params != null ? params : super.getParams();
    }

    @Override
    public void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

}
