/*
 * Drives MainActivity under Robolectric against a DeviceStandIn on a local port. It types
 * addresses, clicks buttons and polls the main looper until toasts, the device count and the
 * history count show each outcome. Each test first commits the agreement preference so no
 * agreement dialog covers the screen. Each ends by disconnecting its wireless session from
 * SessionManager.INSTANCE, a shared singleton that would otherwise carry the session into the next
 * test. The helpers waitFor, connect and text serve every test, while historyRow and findText find
 * rows of the history dialog by their visible text.
 */
package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.adb.SessionManager;
import app.ui2.WorkbenchPage;
import com.bramerio.adbassist.R;
import com.bramerio.adbassist.model.ConnectHistoryRecord;
import com.bramerio.adbassist.standin.DeviceStandIn;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityConnectTest {
  /**
   * Gives each test a new directory, which is passed to DeviceStandIn.start.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Checks done, then sleeps the test thread 50 ms so background connection work can progress,
   * then advances the paused main looper 50 ms so callbacks it posted actually run; without the
   * idle step a result posted to the main thread would never become visible.
   */
  private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
      // Checked before every sleep, so a condition already true returns at once, and one that
      // never holds fails with "timed out: what" after about 20 s instead of hanging.
      assertTrue("timed out: " + what, System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
  }

  /**
   * Drains the main looper after the click so synchronous validation toasts exist before the
   * caller reads them; results that finish on other threads still need waitFor.
   */
  private static void connect(MainActivity activity, String address) {
    ((EditText) activity.findViewById(R.id.host_input)).setText(address);
    activity.findViewById(R.id.connect_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void connectListsTheDeviceAndReportsBadInput() throws Exception {
    // With the agreement already accepted, MainActivity starts without its agreement dialog, as
    // MainActivityTest checks.
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    // The device's port is read back with getPort everywhere rather than fixed, so runs do not
    // depend on a particular port being free.
    try (DeviceStandIn device = DeviceStandIn.start(0, folder.newFolder("device").toPath())) {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // An empty address is rejected on the spot, so the toast can be checked without waiting.
      connect(activity, "");
      assertEquals("请输入设备地址/USB连接", ShadowToast.getTextOfLatestToast());
      // 99999 is above the TCP maximum of 65535, so the address is reported as malformed rather
      // than tried.
      connect(activity, "127.0.0.1:99999");
      assertEquals("请输入正确的设备地址", ShadowToast.getTextOfLatestToast());
      int closedPort;
      // Binding to port 0 gets a free port chosen by the system; closing the socket at the end of
      // the try leaves a port nothing listens on, so the connect below is refused.
      try (ServerSocket free = new ServerSocket(0)) {
        closedPort = free.getLocalPort();
      }
      connect(activity, "127.0.0.1:" + closedPort);
      // String.valueOf turns a missing toast into "null" so startsWith cannot throw while polling.
      waitFor("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("连接失败"));

      connect(activity, "127.0.0.1:" + device.getPort());
      // The connection completes off the main thread, so success is detected through the device
      // count label.
      waitFor("listed", () -> text(activity, R.id.device_count_text).equals("1 台"));
      assertEquals("连接成功，已加入设备列表", ShadowToast.getTextOfLatestToast());
      assertEquals("历史 1", text(activity, R.id.history_count_text));
      // Only the successful connection is stored; the empty, malformed and refused addresses add
      // no ConnectHistoryRecord.
      assertEquals(1, LitePal.count(ConnectHistoryRecord.class));
      // Removes the session from the shared singleton so later tests start with no connected
      // device.
      SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
    }
  }

  /**
   * Depth-first search for the first TextView whose text equals text exactly, or null; buttons are
   * TextViews, so this also finds a button by its label.
   */
  private static View findText(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Each call clicks the history button anew, idles so the dialog is shown, and searches the
   * latest dialog's view tree, so every call works on a fresh dialog.
   */
  private static View historyRow(MainActivity activity, String text) {
    activity.findViewById(R.id.history_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    return findText(dialog.getWindow().getDecorView(), text);
  }

  @Test
  public void historyKeepsFivePicksReconnectsAndDeletes() throws Exception {
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    for (int i = 1; i <= 6; i++) {
      ConnectHistoryRecord old = new ConnectHistoryRecord();
      old.setHost("127.0.0." + (10 + i));
      old.setPort(5555);
      old.setUpdatedAt(i);
      old.save();
    }
    try (DeviceStandIn device = DeviceStandIn.start(0, folder.newFolder("device").toPath())) {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      assertEquals("历史 5", text(activity, R.id.history_count_text));
      connect(activity, "127.0.0.1:" + device.getPort());
      waitFor("listed", () -> text(activity, R.id.device_count_text).equals("1 台"));
      // After a new connection the label still reads 5: the shown history stays at its cap.
      assertEquals("历史 5", text(activity, R.id.history_count_text));

      RecyclerView list = activity.findViewById(R.id.device_list);
      // Removing the device from the list leaves its history entry, which the next step uses to
      // reconnect.
      list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
      waitFor("removed", () -> text(activity, R.id.device_count_text).equals("0 台"));

      ((View) historyRow(activity, "127.0.0.1:" + device.getPort()).getParent()).performClick();
      // Clicking the row's parent, the whole history item, reconnects to the stored address.
      waitFor("reconnected", () -> text(activity, R.id.device_count_text).equals("1 台"));

      // The parent of the address text holds that entry's delete button, found below by its label.
      View row = historyRow(activity, "127.0.0.1:" + device.getPort());
      findText((View) row.getParent(), "删除").performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("已删除连接记录", ShadowToast.getTextOfLatestToast());
      // Deleting one entry brings the label from 5 to 4.
      assertEquals("历史 4", text(activity, R.id.history_count_text));
      SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
    }
  }

  /** A row opens the workbench; back returns to the list, which keeps the device. */
  @Test
  public void aRowOpensTheWorkbenchAndBackReturnsToTheList() throws Exception {
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    // Under Robolectric's class loader the stand-in cannot find the agent's runtime jar beside itself.
    System.setProperty("standin.runtime", Paths.get("../stubs/device-runtime/target/device-runtime.jar").toAbsolutePath().toString());
    try (DeviceStandIn device = DeviceStandIn.start(0, folder.newFolder("device").toPath())) {
      // The controller is kept so MainActivity can be paused, stopped and restarted around the
      // workbench's lifetime.
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      MainActivity activity = main.get();
      try {
        connect(activity, "127.0.0.1:" + device.getPort());
        waitFor("listed", () -> text(activity, R.id.device_count_text).equals("1 台"));
        // Empties the queue of started intents so the next one read is the workbench intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
          // the notification permission request of the start
        }
        // A one-element array lets the polling lambda hand the intent back to the test.
        Intent[] started = new Intent[1];
        ((RecyclerView) activity.findViewById(R.id.device_list)).getChildAt(0).findViewById(R.id.btn_open).performClick();
        // The intent is stored inside the condition because getNextStartedActivity removes it from
        // the queue; a second read would return a different intent or null.
        waitFor("workbench", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Puts MainActivity in the background, as when the workbench covers it.
        main.pause().stop();

        // Built from the captured intent, so the workbench receives exactly the extras
        // MainActivity sent, and its title is the device address.
        ActivityController<WorkbenchActivity> bench = Robolectric.buildActivity(WorkbenchActivity.class, started[0]).setup();
        assertEquals("127.0.0.1:" + device.getPort(), ((TextView) bench.get().findViewById(R.id.tabTitleText)).getText().toString());
        ((ViewPager2) bench.get().findViewById(R.id.viewPager)).setCurrentItem(WorkbenchPage.PROCESS.ordinal(), false);
        // Idling lets ViewPager2 attach the fragment of the PROCESS page before its container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bench.get().findViewById(R.id.fragmentContainer7).isShown());
        // Back finishes the workbench rather than moving between its pages.
        bench.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(bench.get().isFinishing());
        bench.pause().stop().destroy();

        // Delivers a cancelled result for the workbench intent to MainActivity before it comes
        // back to the front.
        shadowOf(activity).receiveResult(started[0], Activity.RESULT_CANCELED, null);
        main.restart().start().resume();
        // Runs six seconds of main-looper time so delayed work after resume happens; the device
        // must still be listed and connected afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("1 台", text(activity, R.id.device_count_text));
        assertTrue(SessionManager.INSTANCE.isWirelessConnected("127.0.0.1", device.getPort()));
      } finally {
        // In finally so the session is removed from the singleton even when an assertion fails.
        SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
      }
    }
  }

  /** A session connected outside the screen is adopted on resume; a stopped device is dropped. */
  @Test
  public void sessionsConnectedElsewhereAreAdoptedAndAStoppedDeviceIsDropped() throws Exception {
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    // Not a try-with-resources, because the test closes the device partway through and again in
    // finally.
    DeviceStandIn device = DeviceStandIn.start(0, folder.newFolder("device").toPath());
    try {
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      assertEquals("0 台", text(main.get(), R.id.device_count_text));
      // The session is reached through SessionManager alone, not the screen, and is TCP-connected
      // while the list still shows 0.
      assertTrue(SessionManager.INSTANCE.getWirelessSession("127.0.0.1", device.getPort()).isTcpConnected("127.0.0.1", device.getPort()));
      // A pause and resume cycle makes the screen take up the session connected outside it.
      main.pause().resume();
      assertEquals("1 台", text(main.get(), R.id.device_count_text));

      // Once the device end closes, the screen notices, drops the row and shows a toast.
      device.close();
      waitFor("dropped", () -> text(main.get(), R.id.device_count_text).equals("0 台"));
      assertEquals("设备已断开，已从列表移除", ShadowToast.getTextOfLatestToast());
    } finally {
      // Closed here as well so the device is released when a failure comes before the earlier
      // close.
      device.close();
      SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
    }
  }
}
