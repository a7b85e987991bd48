/*
 * Offers the same static request helpers as a blocking client, plus putMpeg for audio/mpeg bodies.
 * One SyncHttpClient, configured once at class load, serves every call. Each call returns only
 * after the response has been passed to the given handler, so the handler's callbacks run on the
 * calling thread. That thread must therefore be a background one on Android.
 */
package ir.zalnetia.shahrvandi_qazvin.client;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.params.CoreProtocolPNames;

public class ApiSync {

    private static final String TAG = ApiSync.class.getSimpleName();
    /**
     * Resolved once at class load from the citizen.server system property or a built-in fallback,
     * plus a fixed service path.
     */
    private static final String BASE_URL = System.getProperty("citizen.server", "http://192.168.1.101:8032/") + "CitizenMobileService.svc/BaseInfoService1/RegisterCitizen";
    private static String USER_AGENT = "sync.agent.example";
    private static int DEFAULT_TIMEOUT = 50000;
    /**
     * Despite the field name, this is a SyncHttpClient, so every request blocks its caller.
     */
    private static SyncHttpClient aSyncClient = new SyncHttpClient();
    static {
        aSyncClient.setUserAgent(USER_AGENT);
        // This runs once for all calls; the timeout is in milliseconds, so 50 seconds. No
        // connection cap is set here.
        aSyncClient.setTimeout(DEFAULT_TIMEOUT);
        aSyncClient.getHttpClient().getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Redirects are not followed, so a 3xx response reaches the handler as-is.
        aSyncClient.getHttpClient().getParams().setParameter("http.protocol.handle-redirects", false);
        aSyncClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", false);
    }
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.get(getAbsoluteUrl(url), params, responseHandler);
    }
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postJson(String url, HttpEntity params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.post(null,getAbsoluteUrl(url), params,"application/json" , responseHandler);
    }
    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.delete(null, getAbsoluteUrl(url), responseHandler);
    }

    public static void putJson(String url, HttpEntity params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.put(null,getAbsoluteUrl(url), params,"application/json" , responseHandler);
    }
    public static void putMpeg(String url, HttpEntity params, AsyncHttpResponseHandler responseHandler) {
        // Sends the entity with an audio/mpeg content type instead of JSON. The entity must
        // already hold the encoded audio bytes.
        aSyncClient.put(null,getAbsoluteUrl(url), params,"audio/mpeg" , responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {

        // Direct concatenation: "abc" becomes BASE_URL followed by "abc", with no slash inserted.
        return BASE_URL + relativeUrl;
    }


    /**
     * A generic callback that carries either the typed result or the failure.
     */
    public interface ResultsListener<T> {
        void onSuccess(T results);
        void onFailure(Throwable e);
    }
}
