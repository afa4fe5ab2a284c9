package nl.zenmedor.short_login.model;

/**
 * Plain mutable holder for a device registration. Every field starts null, and no setter checks or
 * changes its value, so a field the sender never set stays null.
 */
public class AppRegRequest {

    private String DeviceID = null;
    private String DeviceType = null;
    private String DeviceName = null;
    private String Imei = null;
    private String PhoneNumber = null;
    /**
     * Boxed Integer, so an unset app id stays null rather than reading as 0.
     */
    private Integer AppId = null;
    private String UserAppID = null;

    /**
     * The type of the (mobile) device.
     */
    public String getDeviceType() { return DeviceType; }
    public void setDeviceType(String pDeviceType) { this.DeviceType = pDeviceType; }

    /**
     * The name of the (mobile) device.
     */
    public String getDeviceName() { return DeviceName; }
    public void setDeviceName(String pDeviceName) { this.DeviceName = pDeviceName; }

    /**
     * The identifier of the (mobile) device.
     */
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String pDeviceID) { this.DeviceID = pDeviceID; }

    /**
     * The IMEI of a (mobile) device.
     */
    public String getImei() { return Imei; }
    public void setImei(String pImei) { this.Imei = pImei; }

    /**
     * The phone number is stored exactly as passed, and no format is checked here.
     */
    public String getPhoneNumber() { return PhoneNumber; }
    public void setPhoneNumber(String pPhoneNumber) { this.PhoneNumber = pPhoneNumber; }

    /**
     * The Id of the Application that is being used.
     */
    public Integer getAppId() { return AppId; }
    public void setAppId(Integer pAppId) { this.AppId = pAppId; }

    /**
     * This application's userAppID.
     */
    public String getUserAppID() { return UserAppID; }
    public void setUserAppID(String pUserAppID) { this.UserAppID = pUserAppID; }
}
