/*
 * Collects server endpoint addresses and the constants for an in-app message broadcast.
 * displayMessage wraps a text in an Intent under DISPLAY_MESSAGE_ACTION and EXTRA_MESSAGE and
 * broadcasts it, so any receiver registered for that action can show it. Most endpoint URLs are
 * built once, when the class is initialised, by joining the base address in ip with a service
 * path.
 */
package ir.zalnetia.shahrvandi_qazvin;

import android.content.Context;
import android.content.Intent;

/**
 * Adresses & constants
 */
public final class CommonUtilities {

   // give your server registration url here
    public static final String SERVER_URL = "http://server.example/Device.ashx";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String TAG = "Android GCM";
    /**
     * Receivers must register for this exact action string to get the broadcasts that
     * displayMessage sends.
     */
    public static final String DISPLAY_MESSAGE_ACTION =  "ir.zalnetia.shahrvandi.DISPLAY_MESSAGE";

    /**
     * Key under which displayMessage stores the text; receivers must read the extra with this same
     * key.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {

        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Goes to every receiver registered for the action; nothing comes back, and the call still
        // completes when no receiver is registered.
        context.sendBroadcast(intent);
    }

    /**
     * A fixed literal that is not built from ip, so it does not follow the citizen.server
     * property; it is package-private, unlike the fields below.
     */
    static final String url_RegisterCitizen = "http://192.168.1.101:8032/CitizenMobileService.svc/BaseInfoService1/RegisterCitizen";
    static String ip = System.getProperty("citizen.server", "http://203.0.113.10:8035/");

    /**
     * These fields are computed once from ip when the class loads, so changing ip afterwards
     * leaves them unchanged; each one must be reassigned on its own.
     */
    public static String URL= ip+"Citizen/CitizenMobileService.svc/CitizenService/RegisterCitizen";
    public static String GetSubject2Class =ip+ "Citizen/CitizenMobileService.svc/CitizenService/GetSubject2Class";
    public static String URLGetSubject=ip+"Citizen/CitizenMobileService.svc/CitizenService/GetSubject";
    public static String URLGetRegion=ip+"Citizen/CitizenMobileService.svc/CitizenService/GetRegion";
    public static String  urlCookieInsert=ip+"Citizen/CitizenMobileService.svc/CookieService/CookieInsert";
    public static String UplodFileService=ip+"Citizen/UplodFileService.ashx/";
    public static String CookiePursuit=ip+"Citizen/CitizenMobileService.svc/CookieService/CookiePursuit";
    public static String SetPeronInfo=ip+"Citizen/CitizenMobileService.svc/CitizenService/SetPersonInfo";

    /**
     * This path and the next sit directly under the base address, without the "Citizen/" segment
     * that the other endpoints share.
     */
    public static String RegisterCitizen=ip+"CitizenMobileService.svc/BaseInfoService1/RegisterCitizen";
    public static String url_UserConfig= ip+"UserConfig.ashx";
    public static String LoginCitizen=ip+"Citizen/CitizenMobileService.svc/CitizenService/LoginCitizen";
    public static String SetProfileCitizen=ip+"Citizen/CitizenMobileService.svc/CitizenService/SetProfileCitizen";
    public static String GetGeneralConfig=ip+"Citizen/CitizenMobileService.svc/CitizenService/GetGeneralConfig";
    public static String Cookieflow=ip+"Citizen/CitizenMobileService.svc/CookieService/CookieFlow";
    public static String CartableCitizenSubmitList=ip+"Citizen/CitizenMobileService.svc/CartableService/CartableCitizenSubmitList";
    public static String GetDepartmentPlaceOccur=ip+"Citizen/CitizenMobileService.svc/citizenservice/GetDepartmentPlaceOccur";
    public static String ChangePassword=ip+"Citizen/CitizenMobileService.svc/citizenservice/ChangePassword";
    public static String GetDepartmentCode=ip+"Citizen/CitizenMobileService.svc/citizenservice/GetDepartmentCode";
    public static String CartableChangeStatus=ip+"Citizen/CitizenMobileService.svc/CartableService/CartableChangeStatus";
    public static String RecoverPassword=ip+"Citizen/CitizenMobileService.svc/CitizenService/RecoverPassword";





}
