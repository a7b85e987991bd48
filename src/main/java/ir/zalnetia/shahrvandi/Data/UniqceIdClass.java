/*
 * Records one device's id, Android version and model, and whether it has been registered. Columns
 * names the matching columns and, unlike the other record classes, has no _id column. register
 * starts as false, so a new object counts as unregistered until it is set.
 */
package ir.zalnetia.shahrvandi.Data;

public class UniqceIdClass {

    public class Columns {
        public static final String deviceId ="deviceId";
        public static final String androidVersion ="androidVersion";
        public static final String deviceModel ="deviceModel";
        public static final String register ="register";
    }

    private String uniqceIdTable;
    /**
     * A Boolean object, not a primitive, so setRegister accepts null. A caller that unboxes a null
     * result from getRegister gets a NullPointerException. The constructor's primitive argument is
     * autoboxed.
     */
    private Boolean register = false;
    private String deviceId;
    private String androidVersion;
    private String deviceModel;

    public UniqceIdClass() {
    }

    public UniqceIdClass(String uniqceIdTable, String deviceId, String androidVersion, String deviceModel, boolean register) {
        // the table name is fixed; the argument is ignored
        this.uniqceIdTable = "uniqceIdTable";
        this.deviceId = deviceId;
        this.androidVersion = androidVersion;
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

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
