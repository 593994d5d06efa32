/*
 * Wraps another TTCustomController so that the ad SDK's device-data checks and identifier getters
 * reach the delegate only while CsjPrivacyApplication reports a resumed activity. Each overridden
 * method reads the foreground flag at call time, so answers change with the app state without
 * re-wrapping. In the background, permission checks return false and identifier getters return an
 * empty string or null. The mediation config then denies recommendation and OAID use and limits
 * personal ads, and userPrivacyConfig returns a fixed map. Instances come only from wrap, since
 * the constructor is private.
 */
package com.belrelia.slime;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包装穿山甲 SDK 的隐私控制器，所有开关都只在应用处于前台时放行。
 */
public final class CsjBackgroundPrivacyController extends TTCustomController {
    /**
     * Source of the real answers, consulted only after the foreground check passes; never null
     * because wrap rejects null.
     */
    private final TTCustomController delegate;

    private CsjBackgroundPrivacyController(TTCustomController delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns an already-wrapped controller unchanged, so calling wrap twice does not stack two
     * gating layers; a null delegate throws IllegalArgumentException at wrap time instead of
     * failing on first use.
     */
    public static TTCustomController wrap(TTCustomController delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("CSJ privacy controller is missing");
        }
        return delegate instanceof CsjBackgroundPrivacyController
                ? delegate
                : new CsjBackgroundPrivacyController(delegate);
    }

    private static boolean allowed() {
        return CsjPrivacyApplication.isForeground();
    }

    @Override
    public boolean isCanUseAndroidId() {
        // The order of the && operands matters: in the background the delegate is not called at
        // all, and the same holds for every other boolean check here.
        return allowed() && delegate.isCanUseAndroidId();
    }

    @Override
    public String getAndroidId() {
        return allowed() ? delegate.getAndroidId() : "";
    }

    @Override
    public boolean isCanUsePhoneState() {
        return allowed() && delegate.isCanUsePhoneState();
    }

    @Override
    public String getDevImei() {
        return allowed() ? delegate.getDevImei() : "";
    }

    @Override
    public String getDevOaid() {
        return allowed() ? delegate.getDevOaid() : "";
    }

    @Override
    public boolean isCanUseLocation() {
        return allowed() && delegate.isCanUseLocation();
    }

    @Override
    public LocationProvider getTTLocation() {
        return allowed() ? delegate.getTTLocation() : null;
    }

    @Override
    public boolean isCanUseWifiState() {
        return allowed() && delegate.isCanUseWifiState();
    }

    @Override
    public String getMacAddress() {
        return allowed() ? delegate.getMacAddress() : "";
    }

    @Override
    public boolean alist() {
        return allowed() && delegate.alist();
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return allowed() && delegate.isCanUseWriteExternal();
    }

    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return allowed() && delegate.isCanUsePermissionRecordAudio();
    }

    @Override
    public boolean isCanUseMessage() {
        return allowed() && delegate.isCanUseMessage();
    }

    /**
     * Created once per wrapper and returned by getMediationPrivacyConfig. Each method fetches the
     * delegate's mediation config on every call, so a config that the delegate returns later or
     * replaces is still honoured.
     */
    private final IMediationPrivacyConfig mediation = new IMediationPrivacyConfig() {
        private IMediationPrivacyConfig original() {
            return delegate.getMediationPrivacyConfig();
        }

        @Override
        public boolean isProgrammaticRecommend() {
            if (!allowed()) return false;
            IMediationPrivacyConfig config = original();
            return config != null && config.isProgrammaticRecommend();
        }

        @Override
        public List<String> getCustomAppList() {
            if (!allowed()) return Collections.emptyList();
            IMediationPrivacyConfig config = original();
            return config == null ? null : config.getCustomAppList();
        }

        @Override
        public List<String> getCustomDevImeis() {
            if (!allowed()) return Collections.emptyList();
            IMediationPrivacyConfig config = original();
            return config == null ? null : config.getCustomDevImeis();
        }

        @Override
        public boolean isCanUseOaid() {
            if (!allowed()) return false;
            IMediationPrivacyConfig config = original();
            return config != null && config.isCanUseOaid();
        }

        @Override
        public boolean isLimitPersonalAds() {
            // Both the background case and a missing delegate config resolve to true, the
            // restrictive side of this flag, unlike the other checks where the restrictive answer
            // is false.
            if (!allowed()) return true;
            IMediationPrivacyConfig config = original();
            return config == null || config.isLimitPersonalAds();
        }
    };

    @Override
    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        return mediation;
    }

    @Override
    public Map<String, Object> userPrivacyConfig() {
        if (allowed()) {
            return delegate.userPrivacyConfig();
        }
        // A new map is built on each background call with both keys set to "0", so a caller that
        // modifies it does not affect later calls.
        Map<String, Object> config = new HashMap<>();
        config.put("motion_info", "0");
        config.put("mcod", "0");
        return config;
    }
}
