/*
 * Tests CsjBackgroundPrivacyController.wrap, which puts a layer over the game's
 * TTCustomController. While the game activity is resumed, the layer passes the game's answers
 * through. Once it is paused, the layer gives restrictive answers and never asks the game.
 * Foreground state comes from the real activity lifecycle: the field builds a resumed
 * UnityPlayerActivity, and game.pause() is the only switch. The mediation config is fetched once
 * before the pause and queried again after it, so it must look up the current state on every call.
 */
package com.belrelia.slime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CsjBackgroundPrivacyControllerTest {
    /**
     * setup() runs create, start and resume, so each test (JUnit builds a fresh instance per test)
     * begins with one resumed activity and the app in the foreground.
     */
    private final ActivityController<UnityPlayerActivity> game =
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();

    @After
    public void destroy() {
        game.destroy();
    }

    /** The game's own controller: counts how often it is asked. */
    private static final class GameController extends TTCustomController {
        /**
         * Counts every call into the delegate and its mediation config. It is reset after the
         * pause, and must stay 0 to prove that background answers never reach the game.
         */
        int asked;
        /**
         * The foreground answer must be this very map (assertSame). The background one must
         * differ, with "mcod" forced from "1" to "0".
         */
        final Map<String, Object> privacy = Collections.singletonMap("mcod", "1");
        /**
         * Each answer is the opposite of the restrictive one (true where background gives false,
         * non-empty lists), so passing through can be told apart from restricting.
         */
        final IMediationPrivacyConfig mediation = new IMediationPrivacyConfig() {
            @Override public boolean isProgrammaticRecommend() { asked++; return true; }
            @Override public List<String> getCustomAppList() { asked++; return List.of("app"); }
            @Override public List<String> getCustomDevImeis() { asked++; return List.of("imei"); }
            @Override public boolean isCanUseOaid() { asked++; return true; }
            @Override public boolean isLimitPersonalAds() { asked++; return false; }
        };

        @Override public boolean isCanUseAndroidId() { asked++; return true; }
        @Override public String getAndroidId() { asked++; return "android-id"; }
        @Override public IMediationPrivacyConfig getMediationPrivacyConfig() { asked++; return mediation; }
        @Override public Map<String, Object> userPrivacyConfig() { asked++; return privacy; }
    }

    @Test
    public void foregroundAnswersAreTheGamesAndBackgroundOnesRestrictive() {
        GameController delegate = new GameController();
        TTCustomController wrapped = CsjBackgroundPrivacyController.wrap(delegate);
        // Fetched once while in the foreground and reused after the pause, so the object must
        // check the state on each call, not when it is handed out.
        IMediationPrivacyConfig mediation = wrapped.getMediationPrivacyConfig();

        assertTrue(wrapped.isCanUseAndroidId());
        assertEquals("android-id", wrapped.getAndroidId());
        // Same instance, so the game's map is returned as is, not copied.
        assertSame(delegate.privacy, wrapped.userPrivacyConfig());
        assertTrue(mediation.isCanUseOaid());
        assertEquals(List.of("app"), mediation.getCustomAppList());
        assertFalse(mediation.isLimitPersonalAds());

        // This is the only resumed activity, so pausing it moves the app to the background.
        game.pause();
        delegate.asked = 0;
        // An OR chain under assertFalse holds only if every one of the eight permissions is
        // refused.
        assertFalse(wrapped.isCanUseAndroidId() || wrapped.isCanUsePhoneState()
                || wrapped.isCanUseLocation() || wrapped.isCanUseWifiState() || wrapped.alist()
                || wrapped.isCanUseWriteExternal() || wrapped.isCanUsePermissionRecordAudio()
                || wrapped.isCanUseMessage());
        // The sum equals "" only if all four getters return empty strings: a null would add the
        // text "null", e.g. null + "" gives "null".
        assertEquals("", wrapped.getAndroidId() + wrapped.getDevImei() + wrapped.getDevOaid()
                + wrapped.getMacAddress());
        assertNull(wrapped.getTTLocation());
        // Map equality ignores order. The delegate's map is replaced by one that adds
        // "motion_info" and sets "mcod" to "0".
        assertEquals(Map.of("motion_info", "0", "mcod", "0"), wrapped.userPrivacyConfig());
        assertFalse(mediation.isProgrammaticRecommend() || mediation.isCanUseOaid());
        assertTrue(mediation.getCustomAppList().isEmpty() && mediation.getCustomDevImeis().isEmpty());
        assertTrue(mediation.isLimitPersonalAds());
        // Zero calls: none of the background answers above consulted the game.
        assertEquals(0, delegate.asked);
    }

    @Test
    public void wrapRejectsNullAndNeverStacks() {
        // A null controller is refused at wrap time, not at a later call.
        assertThrows(IllegalArgumentException.class, () -> CsjBackgroundPrivacyController.wrap(null));
        TTCustomController wrapped = CsjBackgroundPrivacyController.wrap(new GameController());
        // Wrapping an already wrapped controller returns the same object, so layers never pile up.
        assertSame(wrapped, CsjBackgroundPrivacyController.wrap(wrapped));
    }

    @Test
    public void controllerWithoutMediationConfigLimitsItInTheForeground() {
        // The anonymous controller keeps the base getMediationPrivacyConfig(), which returns null.
        // The activity stays resumed, so this is the foreground path, yet the wrapper still
        // supplies a limiting config.
        IMediationPrivacyConfig mediation = CsjBackgroundPrivacyController
                .wrap(new TTCustomController() {}).getMediationPrivacyConfig();
        assertTrue(mediation.isLimitPersonalAds());
        assertFalse(mediation.isProgrammaticRecommend() || mediation.isCanUseOaid());
        // Here the app list is null, not the empty list that the background answer gives.
        assertNull(mediation.getCustomAppList());
    }
}
