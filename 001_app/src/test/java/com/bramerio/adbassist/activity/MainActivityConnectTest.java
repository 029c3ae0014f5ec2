package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.adb.SessionManager;
import com.bramerio.adbassist.R;
import com.bramerio.adbassist.model.ConnectHistoryRecord;
import com.bramerio.adbassist.standin.DeviceStandIn;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** M3 and M4: connect host:port against the device stand-in, and the connection history. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityConnectTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
      assertTrue("timed out: " + what, System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
  }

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
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    try (DeviceStandIn device = DeviceStandIn.start(0, folder.newFolder("device").toPath())) {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      connect(activity, "");
      assertEquals("请输入设备地址/USB连接", ShadowToast.getTextOfLatestToast());
      connect(activity, "127.0.0.1:99999");
      assertEquals("请输入正确的设备地址", ShadowToast.getTextOfLatestToast());
      int closedPort;
      try (ServerSocket free = new ServerSocket(0)) {
        closedPort = free.getLocalPort();
      }
      connect(activity, "127.0.0.1:" + closedPort);
      waitFor("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("连接失败"));

      connect(activity, "127.0.0.1:" + device.getPort());
      waitFor("listed", () -> text(activity, R.id.device_count_text).equals("1 台"));
      assertEquals("连接成功，已加入设备列表", ShadowToast.getTextOfLatestToast());
      assertEquals("历史 1", text(activity, R.id.history_count_text));
      assertEquals(1, LitePal.count(ConnectHistoryRecord.class));
      SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
    }
  }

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

  private static View historyRow(MainActivity activity, String text) {
    activity.findViewById(R.id.history_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    return findText(dialog.getWindow().getDecorView(), text);
  }

  @Test
  public void historyKeepsFivePicksReconnectsAndDeletesAndRowsOpenTheWorkbench() throws Exception {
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
      assertEquals("历史 5", text(activity, R.id.history_count_text));

      RecyclerView list = activity.findViewById(R.id.device_list);
      list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
      waitFor("removed", () -> text(activity, R.id.device_count_text).equals("0 台"));

      ((View) historyRow(activity, "127.0.0.1:" + device.getPort()).getParent()).performClick();
      waitFor("reconnected", () -> text(activity, R.id.device_count_text).equals("1 台"));
      while (shadowOf(app).getNextStartedActivity() != null) {
        // the notification permission request of the start
      }
      Intent[] started = new Intent[1];
      list.getChildAt(0).findViewById(R.id.btn_open).performClick();
      waitFor("workbench", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
      assertEquals(WorkbenchActivity.class.getName(), started[0].getComponent().getClassName());
      assertEquals(device.getPort(), started[0].getIntExtra("extra_port", 0));


      View row = historyRow(activity, "127.0.0.1:" + device.getPort());
      findText((View) row.getParent(), "删除").performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("已删除连接记录", ShadowToast.getTextOfLatestToast());
      assertEquals("历史 4", text(activity, R.id.history_count_text));
      SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
    }
  }
}
