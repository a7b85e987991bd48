/*
 * Wraps one shared asynchronous HTTP client behind static helpers that prefix a relative path with
 * a fixed service URL and pass responses to the caller's handler. The client is configured once,
 * when the class loads, and all calls share its connection pool. Requests return at once, and
 * results arrive later through the supplied handler.
 */
package ir.zalnetia.shahrvandi.client;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.params.CoreProtocolPNames;

public class ApiAsync {
    private  static  final String TAG="ApiAsync";
    /**
     * The server root comes from the citizen.server system property, with a built-in default, and
     * the service path is appended after it. getAbsoluteUrl adds the relative part with no
     * separator, so "x" yields the service path followed directly by "x".
     */
    private static final String BASE_URL = System.getProperty("citizen.server", "http://192.168.1.101:8032/") + "CitizenMobileService.svc/BaseInfoService1/RegisterCitizen";
    private static String USER_AGENT = "client.example";
    private static int DEFAULT_TIMEOUT = 50000;
    private static AsyncHttpClient aSyncClient = new AsyncHttpClient();

    static {

        aSyncClient.setUserAgent(USER_AGENT);
        aSyncClient.setTimeout(DEFAULT_TIMEOUT);
        aSyncClient.setMaxConnections(50);
        // Redirect following is turned off, so a 3xx response goes to the handler as it is instead
        // of being followed to another URL.
        aSyncClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects",false);
        aSyncClient.getHttpClient().getParams().setParameter("http.protocol.handle-redirects",false);
        aSyncClient.getHttpClient().getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);


    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.post(getAbsoluteUrl(url), params, responseHandler);

    }

    /**
     * Unlike the other helpers, this one uses the url as given and does not prefix it with
     * BASE_URL.
     */
    public static void postImg(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.post(url, params, responseHandler);

    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.delete(null,getAbsoluteUrl(url),responseHandler);

    }
    public static void postJson(String url, HttpEntity params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.post(null,getAbsoluteUrl(url),params,"application/json",responseHandler);
    }
    public static void putJson(String url, HttpEntity params, AsyncHttpResponseHandler responseHandler) {
        aSyncClient.put(null,getAbsoluteUrl(url),params,"application/json",responseHandler);
    }


    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }


    public interface ResultsListener<T> {
        void onSuccess(T results);
        void onFailure(Throwable e);
    }



}
