/*
 * Runs MainActivity with the StandInUsb shadows of the USB manager and connection. The first test
 * attaches a device under NAME, answers its permission request, and checks the row's connection
 * type, the status text and the device count. The second bridges the USB device through
 * UsbAdbDevice to a DeviceStandIn, so opening the row makes a real ADB session in SessionManager
 * and launches WorkbenchActivity with USB extras. After each test, release asks SessionManager to
 * disconnect the USB session and waits for either callback, so the singleton carries no session
 * into the next test.
 */
package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.adb.AdbClient;
import app.adb.SessionManager;
import com.bramerio.adbassist.R;
import com.bramerio.adbassist.standin.DeviceStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;
import com.bramerio.adbassist.standin.usb.UsbAdbDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A USB ADB device on the main screen, its permission, and opening it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.ManagerShadow.class, StandInUsb.ConnectionShadow.class})
public class MainActivityUsbTest {
  // The USB device path, used as the device name and as the key of the USB session.
  private static final String NAME = "/dev/bus/usb/001/002";
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void release() throws InterruptedException {
    // Either callback ends the wait, so teardown finishes whether or not a session was opened.
    boolean[] done = new boolean[1];
    SessionManager.INSTANCE.disconnectUsb(NAME, new app.adb.ResultCallback<Object>() {
      @Override public void onResult(Object result) { done[0] = true; }
      @Override public void onError(Throwable error) { done[0] = true; }
    });
    waitFor("released", () -> done[0]);
  }

  // Polls every 50 ms for up to 20 s, advancing the main looper 50 ms each round so posted
  // callbacks run.
  private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
      assertTrue("timed out: " + what, System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  private MainActivity start() {
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  // Idles 100 ms so list updates apply, then reads the first row's connection type, giving "" for
  // an empty list or a row without that view.
  private static String row(MainActivity activity) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    RecyclerView list = activity.findViewById(R.id.device_list);
    TextView type = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.device_connection_type);
    return type == null ? "" : type.getText().toString();
  }

  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void attachedDeviceIsAskedOnceDenialIsReportedGrantListsItDetachRemovesIt() throws Exception {
    MainActivity activity = start();
    StandInUsb.attach(app, NAME, "Pixel", 1, null);
    // An attached device is listed as pending authorisation before any permission answer.
    assertEquals("USB ADB · 待授权", row(activity));
    activity.findViewById(R.id.refresh_button).performClick();
    // answerPermission returns true only while a request is pending, so the false on the second
    // call shows that a refresh asks once.
    assertTrue(StandInUsb.answerPermission(app, false));
    assertFalse("asked once", StandInUsb.answerPermission(app, false));
    // Idles so the denial reaches the USB status text.
    row(activity);
    assertEquals("USB ADB 授权被拒绝，请在手机上允许调试", text(activity, R.id.usb_status_text));

    activity.findViewById(R.id.refresh_button).performClick();
    // Another refresh asks again, and granting lists the device as authorised and counts it.
    assertTrue(StandInUsb.answerPermission(app, true));
    assertEquals("USB ADB · 已授权", row(activity));
    assertEquals("1 台", text(activity, R.id.device_count_text));

    // Detaching removes the row and brings the count back to 0.
    StandInUsb.detach(app, NAME);
    assertEquals("", row(activity));
    assertEquals("0 台", text(activity, R.id.device_count_text));
  }

  @Test
  public void openConnectsThroughTheBridgeAndLaunchesTheWorkbenchRemoveDisconnects() throws Exception {
    try (DeviceStandIn device = DeviceStandIn.start(0, folder.getRoot().toPath());
         UsbAdbDevice usb = new UsbAdbDevice("127.0.0.1", device.getPort())) {
      MainActivity activity = start();
      // The returned device's id is what the workbench intent carries as its port extra.
      int deviceId = StandInUsb.attach(app, NAME, "Pixel", 1, usb).getDeviceId();
      row(activity);
      StandInUsb.answerPermission(app, true);
      assertEquals("USB ADB · 已授权", row(activity));
      // Empties the queue of started intents so the next one read is the workbench intent.
      while (shadowOf(app).getNextStartedActivity() != null) {
        // the notification permission request of the start
      }
      RecyclerView list = activity.findViewById(R.id.device_list);
      list.getChildAt(0).findViewById(R.id.btn_open).performClick();
      Intent[] started = new Intent[1];
      // Stored inside the condition because getNextStartedActivity removes the intent from the
      // queue.
      waitFor("workbench", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
      assertEquals(WorkbenchActivity.class.getName(), started[0].getComponent().getClassName());
      // For a USB device the host extra holds the device path and the port extra holds the USB
      // device id.
      assertEquals(NAME, started[0].getStringExtra("extra_host"));
      assertEquals(deviceId, started[0].getIntExtra("extra_port", -1));
      assertEquals("USB", started[0].getStringExtra("extra_connection_type"));
      AdbClient session = SessionManager.INSTANCE.getUsbSession(NAME);
      assertTrue(session.isConnected());

      list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
      // Removal disconnects the session asynchronously, so the test polls isConnected before
      // checking the count.
      waitFor("disconnected", () -> !session.isConnected());
      assertEquals("0 台", text(activity, R.id.device_count_text));
    }
  }
}
