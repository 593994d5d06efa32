/*
 * Tests the launcher consent screen. It shows a non-cancelable dialog on a grey background.
 * Accepting stores the current version under "accepted_version" and hands off to the Unity
 * activity with CLEAR_TOP, then finishes. A stored current version skips the dialog, and any other
 * stored value asks again. Declining or pressing back finishes without storing. Each link opens
 * its document through ACTION_VIEW, or shows a toast when nothing can handle it.
 */
package com.belrelia.slime;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentActivityTest {
    private static final String UNITY = "com.unity3d.player.UnityPlayerActivity";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file and key the consent screen uses. Robolectric resets app data per test, so the
     * key is absent unless a test writes it first.
     */
    private final SharedPreferences preferences =
            app.getSharedPreferences("slime_tavern_native_privacy", MODE_PRIVATE);
    private ActivityController<? extends Activity> controller;

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as the home screen does. */
    private Activity launch() throws ClassNotFoundException {
        // Resolved from the manifest's MAIN/LAUNCHER entry, so the test follows the real entry
        // point rather than naming the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, intent).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        if (controller != null) controller.destroy();
    }

    private static AlertDialog dialog() {
        // The latest dialog shown in this test, or null if none was;
        // storedCurrentVersionGoesStraightToGame relies on that null.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work a click posts to the main looper (dismissal, starting activities) before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickLink(String label) {
        TextView message = dialog().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        int start = text.toString().indexOf(label);
        // Takes the first span that covers the label's first character, so each label must carry
        // its own link.
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(message);
    }

    private static void assertHandedToGame(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UNITY, started.getComponent().getClassName());
        // CLEAR_TOP must be set on the hand-off intent, and the consent activity must be
        // finishing.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentDialog() throws Exception {
        Activity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content's first child carries the backdrop; 0x66 on each channel is a mid grey.
        assertEquals(Color.rgb(0x66, 0x66, 0x66),
                ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("欢迎使用本游戏"));
        Spanned text = (Spanned) message.getText();
        // Exactly six links in the consent text.
        assertEquals(6, text.getSpans(0, text.length(), ClickableSpan.class).length);
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void acceptStoresVersionAndStartsGame() throws Exception {
        // Makes startActivity throw when no activity resolves the intent, so a successful hand-off
        // proves the manifest declares the Unity activity.
        shadowOf(app).checkActivities(true);
        Activity activity = launch();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // 2026101001 is the current consent version; 0 is only the default for a missing key.
        assertEquals(2026101001, preferences.getInt("accepted_version", 0));
        assertHandedToGame(activity);
    }

    @Test
    public void storedCurrentVersionGoesStraightToGame() throws Exception {
        // commit() writes synchronously, so the value is in place before the launcher reads it.
        preferences.edit().putInt("accepted_version", 2026101001).commit();
        assertHandedToGame(launch());
        assertNull(dialog());
    }

    @Test
    public void storedOlderVersionAsksAgain() throws Exception {
        // A stored value other than the current version must not count as consent.
        preferences.edit().putInt("accepted_version", 2025010101).commit();
        Activity activity = launch();
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void declineAndBackLeaveWithoutStoring() throws Exception {
        Activity activity = launch();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(dialog().isShowing());
        // Destroyed here because the next launch overwrites the field that @After destroys.
        controller.destroy();

        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither decline nor back writes the key.
        assertFalse(preferences.contains("accepted_version"));
    }

    @Test
    public void linksOpenTheirDocuments() throws Exception {
        Activity activity = launch();
        clickLink("《用户协议》");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A document link starts an ACTION_VIEW intent carrying its address.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://legal.example/agreement", started.getDataString());
        clickLink("《穿山甲隐私政策》");
        assertEquals("https://www.csjplatform.com/supportcenter/5879",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkWithNothingToOpenItShowsToast() throws Exception {
        // With activity checking on, the ACTION_VIEW intent finds no handler, which drives the
        // screen into its toast branch instead of throwing.
        shadowOf(app).checkActivities(true);
        launch();
        clickLink("《隐私政策》");
        assertEquals("无法打开协议链接，请检查浏览器设置", ShadowToast.getTextOfLatestToast());
    }
}
