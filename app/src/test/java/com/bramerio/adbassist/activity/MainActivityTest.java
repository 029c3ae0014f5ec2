/*
 * Starts MainActivity as on a first run and checks four features. The first is the agreement
 * dialog with double back to exit. The others are the notification permission asked before the
 * wireless debugging settings open, the theme choice and its stored value, and the help dialog.
 * Whether the agreement was accepted lives in the "user_agreement" preferences, so tests not about
 * the agreement call acceptedBefore before start. start builds the activity and idles the main
 * looper so dialogs and toasts posted during start exist before any assertion.
 */
package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.bramerio.adbassist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  private MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private void acceptedBefore() {
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
  }

  /**
   * Fails unless a dialog was shown and is still showing.
   */
  private static AlertDialog shownDialog() {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    return dialog;
  }

  private static String title(AlertDialog dialog) {
    // Reads the title through appcompat's alertTitle view.
    return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
  }

  @Test
  public void agreementOnFirstStartThenSkippedAndBackTwiceExits() {
    MainActivity first = start();
    AlertDialog agreement = shownDialog();
    assertEquals("用户服务协议与免责声明", title(agreement));
    agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(agreement.isShowing());
    assertTrue(app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE)
        .getBoolean("agreement_accepted", false));
    assertFalse(first.isFinishing());

    // Forgets recorded dialogs so the check below sees only those from the second start.
    ShadowDialog.reset();
    MainActivity second = start();
    AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
    // The second start may show no dialog or some other one, but never the agreement, since its
    // acceptance was stored.
    assertTrue(latest == null || !"用户服务协议与免责声明".equals(title(latest)));
    // The first back only shows a toast; the second back finishes the activity.
    second.onBackPressed();
    assertFalse(second.isFinishing());
    assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    second.onBackPressed();
    assertTrue(second.isFinishing());
  }

  @Test
  public void refusingTheAgreementExits() {
    MainActivity activity = start();
    shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void wirelessDebugButtonAsksForNotificationsThenOpensSettings() {
    acceptedBefore();
    MainActivity activity = start();
    ShadowActivity shadow = shadowOf(activity);
    activity.findViewById(R.id.wireless_debug_button).performClick();
    ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
    // The button asks for POST_NOTIFICATIONS first; settings open only after the grant result
    // arrives.
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // The permission result is not delivered by itself here, so the test grants the permission and
    // passes the result in.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    shadowOf(Looper.getMainLooper()).idle();
    Intent settings = shadowOf(app).getNextStartedActivity();
    // The intent targets the settings SubSettings activity and names the wireless debugging
    // fragment in its extra.
    assertEquals("com.android.settings.SubSettings", settings.getComponent().getClassName());
    assertEquals("com.android.settings.development.WirelessDebuggingFragment",
        settings.getStringExtra(":settings:show_fragment"));
  }

  @Test
  public void themeDialogChangesAndKeepsTheModeAndHelpShowsItsText() {
    acceptedBefore();
    MainActivity activity = start();
    activity.findViewById(R.id.help_button).performClick();
    assertEquals("ADB 调试与连接说明", title(shownDialog()));
    activity.findViewById(R.id.theme_button).performClick();
    AlertDialog themes = shownDialog();
    ListView list = themes.getListView();
    assertEquals("深色", list.getAdapter().getItem(0).toString());
    // Item 0 is the dark theme; choosing it sets MODE_NIGHT_YES and stores 2 under theme_mode.
    list.performItemClick(list.getChildAt(0), 0, 0);
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    // The default -1 lets a missing key fail the check.
    assertEquals(2, app.getSharedPreferences("main_theme", Context.MODE_PRIVATE).getInt("theme_mode", -1));
    assertEquals("已切换深色主题", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void storedThemeIsAppliedAtStart() {
    acceptedBefore();
    // A stored 1 is applied at start as MODE_NIGHT_NO, while 2 stands for dark as checked above.
    app.getSharedPreferences("main_theme", Context.MODE_PRIVATE).edit().putInt("theme_mode", 1).commit();
    start();
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
  }
}
