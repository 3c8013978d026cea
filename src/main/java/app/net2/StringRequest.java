package app.net2;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for getting the response body as a String.
 */
public class StringRequest extends Request<String> {

    /** Lock guarding the listener, which is read on delivery. */
    private final Object lock = new Object();

    /**
     * Read under lock in deliverResponse.
     */
    @GuardedBy("mLock")
    @Nullable
    private Response.Listener<String> listener;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(int method, String url, Response.Listener<String> listener,
                         @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers. An unsupported charset falls
            // back to the platform default.
            parsed=new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch(UnsupportedEncodingException e) {
            parsed=new String(response.data);
        }
        // The cache entry comes from the response headers and travels with the parsed string.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        // The listener is copied under the lock and called outside it, so the callback never runs
        // while the lock is held.
        synchronized (lock) {
            listener=this.listener;
        }
        // With no listener, the response is dropped.
        if(listener != null) {
            listener.onResponse(response);
        }
    }
}
