/*
 * Keeps one lazily created Client: the first getInstance call builds it, and later calls return
 * that same object.
 */
package ir.zalnetia.shahrvandi_qazvin.client;

public class Client {

    private static final String TAG = Client.class.getSimpleName();

    private static Client sInstance = null;

    public static Client getInstance() {
        if (sInstance == null) {
            sInstance = new Client();
        }
        return sInstance;
    }

}
