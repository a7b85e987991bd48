/*
 * Collects the service endpoint strings and push-messaging constants used across the app, plus one
 * helper that broadcasts a message to the UI. Most endpoints are built at class load by appending
 * a path to ip. displayMessage pairs DISPLAY_MESSAGE_ACTION with EXTRA_MESSAGE, so any receiver
 * registered for that action can read the text.
 */
package ir.zalnetia.shahrvandi;

import android.content.Context;
import android.content.Intent;

/**
 * Service addresses and helpers shared across the app.
 */
public final class CommonUtilities {

    // server registration urls
    static final String url_RegisterCitizen = "http://192.168.1.101:8032/CitizenMobileService.svc/BaseInfoService1/RegisterCitizen";
    /**
     * The base address comes from the citizen.server system property, falling back to the built-in
     * default. It must end with a slash because each path below is appended directly.
     */
    static String ip = System.getProperty("citizen.server", "https://service-center.example/services/");
    /**
     * These are computed once during class initialization, so changing ip afterwards leaves them
     * unchanged unless each is reassigned.
     */
    public static String URL = ip +"Citizen/CitizenMobileService.svc/CitizenService/RegisterCitizen";
    public static String URLGetSubject = ip +"Citizen/CitizenMobileService.svc/CitizenService/GetSubject";
    public static String URLGetRegion = ip +"Citizen/CitizenMobileService.svc/CitizenService/GetRegion";
    public static String urlCookieInsert= ip +"Citizen/CitizenMobileService.svc/CookieService/CookieInsert";
    public static String UplodFileService= ip +"Citizen/UplodFileService.ashx/";
    public static String CookiePursuit =ip +"Citizen/CitizenMobileService.svc/CookieService/CookiePursuit";
    public static String SetPeronInfo= ip +"Citizen/CitizenMobileService.svc/CitizenService/SetPersonInfo";
    /**
     * This path, url_UserConfig and GetGeneralConfig are appended to ip without the Citizen/
     * prefix that the other endpoints use.
     */
    public static String RegisterCitizen= ip +"CitizenMobileService.svc/BaseInfoService1/RegisterCitizen";
    public static String url_UserConfig=ip +"UserConfig.ashx";
    public static String LoginCitizen= ip +"Citizen/CitizenMobileService.svc/CitizenService/LoginCitizen";
    public static String SetProfileCitizen= ip +"Citizen/CitizenMobileService.svc/CitizenService/SetProfileCitizen";
    public static String GetGeneralConfig= ip +"Portable/PortalService.svc/BaseInfoService/GetGeneralConfig";
    public static String Cookieflow= ip +"Citizen/CitizenMobileService.svc/CookieService/CookieFlow";
    public static String CartableCitizenSubmitList= ip +"Citizen/CitizenMobileService.svc/CartableService/CartableCitizenSubmitList";
    public static String GetDepartmentCode= ip +"Citizen/CitizenMobileService.svc/citizenservice/GetDepartmentCode";
    public static String CartableChangeStatus= ip +"Citizen/CitizenMobileService.svc/CartableService/CartableChangeStatus";
    public static String RecoverPassword= ip +"Citizen/CitizenMobileService.svc/CitizenService/RecoverPassword";
    // device registration url
    public static final String SERVER_URL = "http://push-server.example/Device.ashx";

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "Android GCM";

    /**
     * Intent action used by the broadcast; a receiver must filter on this exact string to get
     * displayMessage calls.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "ir.zalnetia.shahrvandi.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Sends an ordinary broadcast through the given context, which must not be null; the text
        // travels as the EXTRA_MESSAGE string extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
