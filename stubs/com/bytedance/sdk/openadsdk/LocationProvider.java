// Stand-in for the ad SDK, which can't be had here: only the type that
// TTCustomController.getTTLocation() returns.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
}
