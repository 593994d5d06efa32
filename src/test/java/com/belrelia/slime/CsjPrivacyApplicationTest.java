/*
 * Checks that CsjPrivacyApplication.isForeground() is true while at least one activity is resumed,
 * counting across activities. Pausing one of two resumed activities keeps it true, and it turns
 * false only when both are paused. An activity that is resumed and then stopped or destroyed no
 * longer counts. The first assertion proves that Robolectric built the manifest's application
 * class, which the count depends on.
 */
package com.belrelia.slime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CsjPrivacyApplicationTest {
    @Test
    public void foregroundWhileAnyActivityIsResumed() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CsjPrivacyApplication);
        ActivityController<UnityPlayerActivity> first =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(CsjPrivacyApplication.isForeground());
        ActivityController<UnityPlayerActivity> second =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        first.pause();
        assertTrue(CsjPrivacyApplication.isForeground());
        second.pause();
        assertFalse(CsjPrivacyApplication.isForeground());
        first.resume();
        first.stop();
        assertFalse(CsjPrivacyApplication.isForeground());
        second.resume();
        second.destroy();
        assertFalse(CsjPrivacyApplication.isForeground());
        first.destroy();
    }
}
