/*
 * Holds what a device reports about itself for registration: a device id, an Android version
 * string, a device model and a registered flag. The nested Columns class names the storage key for
 * each of these four values.
 */
package ir.zalnetia.shahrvandi_qazvin.Data;

public class UniqceIdClass {

    private String uniqceIdTable;
    private String deviceId;
    private String androidVersion;
    private String deviceModel;
    /**
     * This is a boxed Boolean that starts at false. setRegister accepts null, so getRegister can
     * then return null, and unboxing that result would throw a NullPointerException.
     */
    private Boolean register=false;

    public UniqceIdClass() {
    }

    /**
     * The primitive register argument is autoboxed into the Boolean field, so this path never
     * stores null.
     */
    public UniqceIdClass(String uniqceIdTable, String deviceId, String androidVersion, String deviceModel, boolean register) {
        this.uniqceIdTable = "uniqceIdTable";
        this.deviceId = deviceId;
        this.androidVersion=androidVersion;
        this.deviceModel = deviceModel;
        this.register = register;
    }


    public void setRegister(Boolean register) {
        this.register = register;
    }
    public Boolean getRegister() {
        return register;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setAndroidVersion(String androidVersion) { this.androidVersion = androidVersion;}
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel;}
    public String getDeviceId() {
        return deviceId;
    }
    public String getAndroidVersion() { return androidVersion;}
    public String getDeviceModel() { return deviceModel; }


    /**
     * There is no id key here. The four names match the field names exactly.
     */
    public class Columns {
        public static final String deviceId = "deviceId";
        public static final String androidVersion = "androidVersion";
        public static final String deviceModel = "deviceModel";
        public static final String register = "register";
    }

}
