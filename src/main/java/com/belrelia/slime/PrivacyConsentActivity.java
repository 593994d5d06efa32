/*
 * Gates the app's start on acceptance of the user agreement. On creation it reads the accepted
 * agreement version from private preferences. If that version matches the current one, it goes
 * straight to the Unity player activity. Otherwise it shows a dialog that cannot be cancelled,
 * whose message has clickable titles that open legal pages. Accepting saves the version and then
 * launches the game. Declining or pressing back closes the task.
 */
package com.belrelia.slime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class PrivacyConsentActivity extends Activity {
  private static final String PREFERENCES_NAME = "slime_tavern_native_privacy";
  private static final String ACCEPTED_VERSION_KEY = "accepted_version";
  /**
   * Compared by exact equality, so any change to this value makes every user see the dialog again;
   * the stored default of 0 never matches.
   */
  private static final int CURRENT_AGREEMENT_VERSION = 2026101001;
  private static final String LEGAL_URL = "https://legal.example/agreement";
  private static final String MESSAGE = "欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解《用户协议》和《隐私政策》各条；1. 保护用户隐私是本游戏的一项基本政策，本游戏不会泄露您的个人信息；\n2. 我们会根据您使用的具体功能需要，收集必要的用户信息（如申请设备信息、存储等相关权限）；\n3. 在您同意App隐私政策后，我们将初始化 TapSDK 登录、实名认证与防沉迷、云存档等服务及上海艾得蒽数字科技有限公司的 TapADN 聚合广告SDK（含穿山甲、优量汇、百度百青藤广告来源），并在对应功能所必需的范围内处理账号标识、实名信息、设备和网络信息，以保障未成年人保护、账号服务、数据同步、统计和安全风控；\n4. 为了方便您的查阅，您可以通过“设置”重新查看该协议；\n5. 您可以阅读完整版的隐私保护政策了解我们申请使用相关权限的情况，以及对您个人隐私的保护措施。\n广告服务说明：《TapADN SDK隐私政策》《穿山甲隐私政策》《优量汇隐私政策》《百青藤隐私政策》。";
  /**
   * Kept so declineAndExit can dismiss it and the show listener can reach its views; null until
   * showConsentDialog runs.
   */
  private AlertDialog consentDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView, since window features cannot be requested once content is
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences.getInt(ACCEPTED_VERSION_KEY, 0) == CURRENT_AGREEMENT_VERSION) {
      // Returning here skips building any layout, so accepted users only pass through this screen.
      launchUnity();
      return;
    }

    // Plain grey background behind the consent dialog; Unity starts after acceptance.
    FrameLayout contentView = new FrameLayout(this);
    contentView.setBackgroundColor(Color.rgb(0x66, 0x66, 0x66));
    setContentView(contentView);
    showConsentDialog(preferences);
  }

  private void showConsentDialog(SharedPreferences preferences) {
    consentDialog = new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage(createLinkedMessage())
        .setCancelable(false)
        .setNegativeButton("拒绝", (dialog, which) -> declineAndExit())
        .setPositiveButton("同意", (dialog, which) -> {
          // commit() writes synchronously, so the acceptance is stored before launchUnity finishes
          // this activity.
          preferences.edit().putInt(ACCEPTED_VERSION_KEY, CURRENT_AGREEMENT_VERSION).commit();
          launchUnity();
        })
        .create();
    consentDialog.setCanceledOnTouchOutside(false);
    // The message view and the buttons only exist once the dialog is shown, so they are styled
    // here rather than on the builder.
    consentDialog.setOnShowListener(dialog -> {
      TextView messageView = consentDialog.findViewById(android.R.id.message);
      if (messageView != null) {
        // Without this movement method, ClickableSpans in the message never receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setLinksClickable(true);
        messageView.setTextSize(16f);
        messageView.setLineSpacing(0f, 1.08f);
      }

      int actionColor = Color.rgb(0x30, 0x3f, 0x9f);
      consentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(actionColor);
      consentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(actionColor);
    });
    consentDialog.show();
  }

  private SpannableString createLinkedMessage() {
    SpannableString message = new SpannableString(MESSAGE);
    addLink(message, "《用户协议》");
    addLink(message, "《隐私政策》");
    addLink(message, "《TapADN SDK隐私政策》", "https://ssp.dirichlet.cn/docs/agreement/");
    addLink(message, "《穿山甲隐私政策》", "https://www.csjplatform.com/supportcenter/5879");
    addLink(message, "《优量汇隐私政策》", "https://e.qq.com/dev/help_detail.html?cid=2005&pid=5983");
    addLink(message, "《百青藤隐私政策》", "https://union.baidu.com/aibqt/legal/policies");
    return message;
  }

  private void addLink(SpannableString message, String label) {
    addLink(message, label, LEGAL_URL);
  }

  private void addLink(SpannableString message, String label, final String url) {
    // Searches the constant, whose text matches the spannable, and links only the first
    // occurrence; a label that is absent gets no span and raises no error.
    int start = MESSAGE.indexOf(label);
    if (start < 0) return;
    message.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        openLegalDocument(url);
      }
    }, start, start + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  private void openLegalDocument(String url) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "无法打开协议链接，请检查浏览器设置", Toast.LENGTH_LONG).show();
    }
  }

  private void launchUnity() {
    Intent intent = new Intent();
    // Targets the player activity by class name string, so a wrong name only fails when this runs.
    intent.setClassName(this, "com.unity3d.player.UnityPlayerActivity");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
    // Called after finish to suppress the closing animation between the two screens.
    overridePendingTransition(0, 0);
  }

  private void declineAndExit() {
    if (consentDialog != null) consentDialog.dismiss();
    // Also removes the task from the recents list.
    finishAndRemoveTask();
  }

  /**
   * Pressing back counts as declining.
   */
  @Override
  public void onBackPressed() {
    declineAndExit();
  }
}
