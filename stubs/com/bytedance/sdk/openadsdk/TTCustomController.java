// Stand-in for the ad SDK, which can't be had here: the privacy controller that the game hands to
// the SDK. A controller overrides the answers it decides; the others permit the use and supply no
// value of their own, and there is no mediation config.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

public abstract class TTCustomController {
    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public LocationProvider getTTLocation() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean alist() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }

    public boolean isCanUseMessage() {
        return true;
    }

    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }

    public Map<String, Object> userPrivacyConfig() {
        return null;
    }
}
