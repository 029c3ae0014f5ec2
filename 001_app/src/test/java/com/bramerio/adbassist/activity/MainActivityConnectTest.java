package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bramerio.adbassist.R;
import com.bramerio.adbassist.model.ConnectHistoryRecord;
import com.bramerio.adbassist.standin.DeviceStandIn;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
      shadowOf(Looper.getMainLooper()).idle();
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
    }
  }
}
