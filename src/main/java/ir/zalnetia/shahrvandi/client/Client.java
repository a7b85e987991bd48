/*
 * Lazily creates a single shared Client on the first getInstance call and returns that same object
 * on every later call.
 */
package ir.zalnetia.shahrvandi.client;

public class Client {
    private  static  final String TAG="client";
    private static Client sInstance = null;

    public static Client getInstance() {
        if (sInstance==null){
            sInstance=new Client();
        }
        return sInstance;
    }
}
