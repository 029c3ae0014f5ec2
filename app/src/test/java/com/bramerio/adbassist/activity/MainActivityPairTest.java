package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.adb.SessionManager;
import com.bramerio.adbassist.R;
import com.bramerio.adbassist.model.PairHistoryRecord;
import com.bramerio.adbassist.standin.DeviceStandIn;

import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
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

/** LAN scan and pairing by code through MainActivity, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPairTest {
  /**
   * A new directory per test, passed to DeviceStandIn.start.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Set in start, used by every test and by stop.
   */
  private DeviceStandIn device;
  private MainActivity activity;

  @Before
  public void start() throws Exception {
    app.getSharedPreferences("user_agreement", Context.MODE_PRIVATE).edit()
        .putBoolean("agreement_accepted", true).commit();
    device = DeviceStandIn.start(0, folder.newFolder("device").toPath());
    // The device's own network: this machine alone.
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    LinkProperties link = new LinkProperties();
    link.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 32));
    shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @After
  public void stop() {
    // Disconnects before closing so the singleton drops its session while the device is still
    // there.
    SessionManager.INSTANCE.disconnectWireless("127.0.0.1", device.getPort(), null);
    device.close();
  }

  /**
   * Polls every 50 ms for up to 20 s, advancing the main looper 50 ms each round so callbacks
   * posted from background work run.
   */
  private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
      assertTrue("timed out: " + what, System.currentTimeMillis() < end);
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
  }

  /**
   * Depth-first search for the first view of type whose text starts with prefix; an empty prefix
   * matches the first such view, and every caller passes a TextView type, which the cast needs.
   */
  private static <T extends View> T find(View root, Class<T> type, String prefix) {
    if (type.isInstance(root) && ((TextView) root).getText().toString().startsWith(prefix)) {
      return type.cast(root);
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      T found = find(((ViewGroup) root).getChildAt(i), type, prefix);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Idles first so a dialog opened by the last action is showing before it is fetched.
   */
  private static AlertDialog dialog() {
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The host's part: a service of the device appears on the network and resolves to this machine. */
  private void announce(String type, int port) throws InterruptedException {
    // Plays both steps of discovery: a found service, then its resolution to an address and port.
    NsdManager nsd = app.getSystemService(NsdManager.class);
    NsdServiceInfo found = new NsdServiceInfo();
    found.setServiceName("adb-standin");
    found.setServiceType(type);
    // The activity may register its listener after the click returns, so the test waits for it;
    // onServiceFound then leads the activity to ask for a resolve.
    for (NsdManager.DiscoveryListener l : await(() -> shadowOf(nsd).getDiscoveryListeners(type))) {
      l.onServiceFound(found);
    }
    NsdServiceInfo resolved = new NsdServiceInfo();
    resolved.setServiceName("adb-standin");
    resolved.setServiceType(type);
    // The loopback address with the given port points the activity at the local device.
    resolved.setHost(InetAddress.getLoopbackAddress());
    resolved.setPort(port);
    // The resolve listener exists only after the activity reacts to onServiceFound, so it is
    // awaited for the same found info.
    for (NsdManager.ResolveListener l : await(() -> shadowOf(nsd).getResolveListeners(found))) {
      l.onServiceResolved(resolved);
    }
  }

  /**
   * Polls every 10 ms for up to 20 s until the supplier gives a non-empty list, treating null and
   * empty alike; unlike waitFor it does not idle the main looper.
   */
  private static <T> List<T> await(Supplier<List<T>> listeners) throws InterruptedException {
    List<T> found;
    for (long end = System.currentTimeMillis() + 20000; (found = listeners.get()) == null || found.isEmpty(); ) {
      assertTrue("no listener", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
    return found;
  }

  /**
   * Opens the scan-port dialog, types ports into its first EditText and confirms with the positive
   * button.
   */
  private void setPorts(String ports) {
    // A tap on the label, as a user's finger lands on it
    View button = activity.findViewById(R.id.port_scan_button);
    // Down and up at the same point (2, 2) make one tap at one spot.
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
    AlertDialog dialog = dialog();
    // The empty prefix matches any text, so this takes the dialog's first EditText.
    find(dialog.getWindow().getDecorView(), EditText.class, "").setText(ports);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Starts a scan, announces the device's pairing service, and polls until the latest dialog holds
   * a TextView starting with row; the array carries the match out of the lambda.
   */
  private View scanFor(String row) throws InterruptedException {
    activity.findViewById(R.id.scan_button).performClick();
    announce("_adb-tls-pairing._tcp", device.getPairingPort());
    View[] found = new View[1];
    waitFor("scan result " + row, () -> ShadowDialog.getLatestDialog() != null
        && (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, row)) != null);
    return found[0];
  }

  @Test
  public void portDialogScanAndPick() throws Exception {
    // "abc" is not a number, so the input is rejected with the range toast and the label keeps
    // port 5555.
    setPorts("5555,abc");
    assertEquals("端口范围为 1-65535", ShadowToast.getTextOfLatestToast());
    assertEquals("端口 5555", text(R.id.ports_label));
    // Saving the device's own port makes the scan probe it.
    setPorts("" + device.getPort());
    assertEquals("已保存扫描端口", ShadowToast.getTextOfLatestToast());

    // A row with the connect address connects when clicked.
    scanFor("127.0.0.1:" + device.getPort()).performClick();
    waitFor("connected", () -> text(R.id.device_count_text).equals("1 台"));

    // The pairing service's row shows its address and service name two spaces apart; clicking it
    // opens a dialog titled with that address.
    scanFor("127.0.0.1:" + device.getPairingPort() + "  adb-standin").performClick();
    assertEquals("配对 127.0.0.1:" + device.getPairingPort(), find(dialog().getWindow().getDecorView(), TextView.class, "配对 ").getText().toString());
  }

  /**
   * Idles after the click so synchronous validation toasts exist before the test reads them.
   */
  private void pair(String code) {
    ((EditText) activity.findViewById(R.id.manual_host_input)).setText("127.0.0.1:" + device.getPairingPort());
    ((EditText) activity.findViewById(R.id.manual_code_input)).setText(code);
    activity.findViewById(R.id.pair_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void manualPairingReportsEmptyAndWrongCodesAndPairsWithTheRightOne() throws Exception {
    pair("");
    assertEquals("请输入配对码", ShadowToast.getTextOfLatestToast());
    // Whichever of two codes differs from the device's code is sent, so this attempt is always
    // wrong.
    pair(device.getPairingCode().equals("123456") ? "654321" : "123456");
    waitFor("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("配对失败"));

    pair(device.getPairingCode());
    // After pairing, the device's connect service is announced on its port so the connection can
    // complete.
    announce("_adb-tls-connect._tcp", device.getPort());
    waitFor("paired", () -> text(R.id.device_count_text).equals("1 台"));
    assertEquals("配对并连接成功，已加入设备列表", ShadowToast.getTextOfLatestToast());
    // Only the successful pairing is stored; the empty and wrong codes add no PairHistoryRecord.
    assertEquals(1, LitePal.count(PairHistoryRecord.class));
  }
}
