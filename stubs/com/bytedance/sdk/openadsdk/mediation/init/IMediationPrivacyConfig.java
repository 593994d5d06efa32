// Stand-in for the ad SDK, which can't be had here: the mediation privacy answers that a
// TTCustomController may give.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.List;

public interface IMediationPrivacyConfig {
    boolean isProgrammaticRecommend();

    List<String> getCustomAppList();

    List<String> getCustomDevImeis();

    boolean isCanUseOaid();

    boolean isLimitPersonalAds();
}
