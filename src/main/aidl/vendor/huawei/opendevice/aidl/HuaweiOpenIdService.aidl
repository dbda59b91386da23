// The interface of Huawei's open-device id service (a phone service), as the app calls it.
package vendor.huawei.opendevice.aidl;

interface HuaweiOpenIdService {
    String getOaid();

    boolean isTrackLimited();
}
