package com.bramerio.adbassist.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.standin.DeviceStandIn;
import com.bramerio.adbassist.standin.UpdateServerStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;
import com.bramerio.adbassist.standin.usb.UsbAdbDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bramerio.adbassist.standin.fastboot.FastbootStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The host of the app under Robolectric: starts MainActivity and does only what Android and the
 * user would do. Steps come one a line from the script named as the first argument, or stdin:
 *
 * <pre>
 * tap &lt;id name | text&gt;     tap a view (in the dialog on screen, else the activity)
 * longtap &lt;id name | text&gt;
 * type &lt;id name | text | hint&gt; &lt;text&gt;   replace the text of an input (an empty one by its hint);
 *                             a target with a space is quoted: type "Shell 命令" ls
 * A tap, long tap or typing reaches only a view with a size on the screen: one below the screen is
 * scrolled into view through its scrolling parent, else refused; when no view matches, the window's
 * lists are scrolled a screen at a time, to their end and back, until a row holds the target.
 * back                        press back
 * wait &lt;ms&gt;                   let time pass (background work runs, the main looper idles)
 * permission allow|deny       answer the runtime-permission request on screen
 * install allow|deny          switch "install unknown apps" on the system's page for the app
 * usb attach [--port=&lt;n&gt;]    plug in a stand-in USB ADB device whose adbd is the device stand-in on
 *                             127.0.0.1:&lt;n&gt;, else one the launcher starts over a new data folder
 * usb detach [&lt;device name&gt;]  unplug it (the last one plugged in when no name is given)
 * usb allow|deny              answer the system's USB permission dialog
 * shot &lt;file.png&gt;             save a screenshot of the top window
 * show                        print the screen again
 * fastboot attach &lt;dir&gt;      plug in the fastboot stand-in whose partitions are in dir
 * fastboot detach             unplug it
 * pick &lt;file&gt;                 return this file from the system file picker
 * mdns announce pairing|connect &lt;port&gt; [&lt;name&gt;]
 *                             a _adb-tls-pairing._tcp / _adb-tls-connect._tcp service at
 *                             127.0.0.1:&lt;port&gt; appears on the network (NsdManager finds and resolves it)
 * reply &lt;text&gt;                type text into the reply field of the notification and send it
 * </pre>
 *
 * After each step it prints the texts on screen: the activity's views, dialogs, toasts,
 * notifications and the activities started. As the system does, it runs the services the app
 * starts, and an activity of another app (the system settings) stays in front until back. Its
 * package manager reads an APK the app asks about, and the app is signed with the first key of
 * the keystore {@code -Dlaunch.keystore} names ({@code -Dlaunch.storepass}).
 */
public final class AppLauncher {
  private static final String FASTBOOT_USB = "/dev/bus/usb/001/003";
  /** The device's own address on its network: loopback, so a LAN scan reaches this machine only. */
  private static final String DEVICE_ADDRESS = "127.0.0.2";

  private AppLauncher() {}

  public static void main(String[] args) {
    if (args.length > 0) {
      System.setProperty("launch.script", args[0]);
    }
    Result result = new JUnitCore().run(Request.method(Host.class, "run"));
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Runs inside the Robolectric sandbox. */
  @RunWith(RobolectricTestRunner.class)
  @Config(shadows = {StandInUsb.ManagerShadow.class, StandInUsb.ConnectionShadow.class, PackageManagerShadow.class})
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @LooperMode(LooperMode.Mode.PAUSED)
  public static class Host {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    private final Map<String, UsbAdbDevice> usbDevices = new LinkedHashMap<>();
    private DeviceStandIn usbStandIn;
    private int usbAttached;
    private int toastsSeen;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startIds;
    /** An activity of another app in front of the app's, until back. */
    private Intent outside;
    /** The mDNS services on the network, and the listeners already given them. */
    private final List<NsdServiceInfo> announced = new ArrayList<>();
    private final Set<NsdManager.ResolveListener> resolved = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<NsdManager.DiscoveryListener, Set<String>> found = new IdentityHashMap<>();

    @Test
    public void run() throws Exception {
      String launch = System.getProperty("launch.activity", "com.bramerio.adbassist.activity.MainActivity");
      Application app = RuntimeEnvironment.getApplication();
      String updateUrl = System.getProperty("launch.updateUrl");
      if (updateUrl != null && !updateUrl.isEmpty()) {
        // The app's setting update_server_url: where it asks for updates (the update-server stand-in).
        app.getSharedPreferences("adb_assist_settings", 0).edit().putString("update_server_url", updateUrl).commit();
      }
      String keystore = System.getProperty("launch.keystore");
      if (keystore != null && !keystore.isEmpty()) {
        // The app as installed: signed with the keystore's first key (what an update must match).
        KeyStore store = KeyStore.getInstance(new File(keystore), System.getProperty("launch.storepass", "").toCharArray());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
            new Signature[] {new Signature(store.getCertificate(store.aliases().nextElement()).getEncoded())};
      }
      ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
      LinkProperties link = new LinkProperties();
      link.addLinkAddress(new LinkAddress(InetAddress.getByName(DEVICE_ADDRESS), 24));
      shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
      Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, launch);
      System.out.println("== start");
      start(intent);
      print(null);
      String script = System.getProperty("launch.script");
      BufferedReader in = new BufferedReader(script == null || script.isEmpty()
          ? new InputStreamReader(System.in) : new FileReader(script));
      for (String line; (line = in.readLine()) != null; ) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        if (stack.isEmpty()) {
          System.out.println("[app closed] step ignored: " + line);
          continue;
        }
        System.out.println("== " + line);
        try {
          step(line);
        } catch (RuntimeException | AssertionError error) {
          System.out.println("[step failed] " + line + ": " + error);
        }
        settle();
        print(null);
      }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
      Class<? extends Activity> cls = (Class<? extends Activity>)
          Class.forName(intent.getComponent().getClassName());
      stack.push(Robolectric.buildActivity(cls, intent).setup());
      startIntents.push(intent);
      settle();
    }

    private Activity top() {
      return stack.peek().get();
    }

    private void step(String line) throws Exception {
      String[] parts = line.split("\\s+", 2);
      String arg = parts.length > 1 ? parts[1] : "";
      if (outside != null && (parts[0].equals("tap") || parts[0].equals("longtap") || parts[0].equals("type"))) {
        throw new IllegalStateException("another app is in front (back returns to the app)");
      }
      switch (parts[0]) {
        case "tap":
          find(unquoted(arg)).performClick();
          break;
        case "longtap":
          find(unquoted(arg)).performLongClick();
          break;
        case "type": {
          String[] typed = target(arg);
          View view = find(typed[0]);
          ((EditText) view).setText(typed[1]);
          break;
        }
        case "back":
          Dialog dialog = topDialog();
          if (outside != null) {
            outside = null;
            stack.peek().restart().resume();
          } else if (dialog != null) {
            dialog.onBackPressed();
          } else {
            top().onBackPressed();
          }
          break;
        case "wait":
          pass(Long.parseLong(arg));
          break;
        case "permission":
          answerPermission("allow".equals(arg));
          break;
        case "install":
          if (outside == null || !Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(outside.getAction())) {
            throw new IllegalStateException("no install-unknown-apps page");
          }
          shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls("allow".equals(arg));
          break;
        case "usb":
          usb(arg.split("\\s+"));
          break;
        case "shot":
          shot(new File(arg));
          break;
        case "show":
          break;
        case "fastboot":
          if (arg.startsWith("attach ")) {
            StandInUsb.attach(RuntimeEnvironment.getApplication(), FASTBOOT_USB, "Fastboot", 3,
                new FastbootStandIn(new File(arg.substring(7).trim())));
          } else {
            StandInUsb.detach(RuntimeEnvironment.getApplication(), FASTBOOT_USB);
          }
          break;
        case "pick": {
          org.robolectric.shadows.ShadowActivity.IntentForResult request =
              shadowOf(top()).getNextStartedActivityForResult();
          if (request == null) {
            throw new IllegalStateException("no file picker open");
          }
          shadowOf(top()).receiveResult(request.intent, Activity.RESULT_OK,
              new Intent().setData(android.net.Uri.fromFile(new File(arg).getAbsoluteFile())));
          break;
        }
        case "mdns":
          announce(arg.split("\\s+"));
          break;
        case "reply":
          reply(arg);
          break;
        default:
          throw new IllegalArgumentException("unknown step");
      }
    }

    /** Lets real time pass for background threads while the main looper keeps running. */
    private void pass(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while (System.currentTimeMillis() < end) {
        Thread.sleep(20);
        deliverServices();
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
      }
      settle();
    }

    private void settle() {
      Application app = RuntimeEnvironment.getApplication();
      for (int round = 0; round < 20; round++) {
        boolean changed = deliverServices();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
          changed = true;
          String name = next.getComponent() == null ? null : next.getComponent().getClassName();
          System.out.println("[started] " + next.toUri(0));
          if (name != null && name.startsWith("com.bramerio.adbassist")) {
            try {
              start(next);
            } catch (ClassNotFoundException missing) {
              System.out.println("[not found] " + name);
            }
          } else if (outside == null && !stack.isEmpty()
              && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            // Another app's screen (the system settings) covers the app's until back.
            outside = next;
            stack.peek().pause().stop();
          }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
          changed = true;
          startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
          changed = true;
          stopService(next.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
          if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
            changed = true;
            stopService(name);
          }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
          changed = true;
          ActivityController<? extends Activity> done = stack.pop();
          Intent startedBy = startIntents.pop();
          int code = shadowOf(done.get()).getResultCode();
          Intent data = shadowOf(done.get()).getResultIntent();
          done.pause().stop().destroy();
          System.out.println("[finished] " + done.get().getClass().getSimpleName());
          if (!stack.isEmpty()) {
            shadowOf(top()).receiveResult(startedBy, code, data);
            stack.peek().resume();
          }
        }
        if (!changed) {
          return;
        }
      }
    }

    /** The system's part of a service: one instance a class, created at its first start. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
      String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
      if (name == null || !name.startsWith("com.bramerio.adbassist")) {
        System.out.println("[service not found] " + intent.toUri(0));
        return;
      }
      ServiceController<? extends Service> service = services.get(name);
      try {
        if (service == null) {
          service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
          services.put(name, service);
        } else {
          service.withIntent(intent);
        }
      } catch (ClassNotFoundException missing) {
        System.out.println("[not found] " + name);
        return;
      }
      System.out.println("[service] " + name.substring(name.lastIndexOf('.') + 1) + " " + intent.getAction());
      service.startCommand(0, ++startIds);
    }

    private void stopService(String name) {
      ServiceController<? extends Service> service = services.remove(name);
      if (service != null) {
        service.destroy();
        System.out.println("[service stopped] " + name.substring(name.lastIndexOf('.') + 1));
      }
    }

    /** The host's side of mDNS: a service of the device stand-in appears on the network. */
    private void announce(String[] args) throws Exception {
      if (args.length < 3 || !args[0].equals("announce") || !(args[1].equals("pairing") || args[1].equals("connect"))) {
        throw new IllegalArgumentException("mdns announce pairing|connect <port> [<name>]");
      }
      NsdServiceInfo info = new NsdServiceInfo();
      info.setServiceName(args.length > 3 ? args[3] : "adb-standin");
      info.setServiceType("_adb-tls-" + args[1] + "._tcp");
      info.setHost(InetAddress.getByName("127.0.0.1"));
      info.setPort(Integer.parseInt(args[2]));
      announced.add(info);
      System.out.println("[mdns] " + info.getServiceType() + " \"" + info.getServiceName() + "\" at 127.0.0.1:" + info.getPort());
    }

    /**
     * Tells each discovery of a type about the announced services of that type, and answers the
     * resolves of them. The app's threads start discoveries while this runs: a list that changes
     * while read is read again on the next call.
     */
    private boolean deliverServices() {
      if (announced.isEmpty()) {
        return false;
      }
      NsdManager nsd = RuntimeEnvironment.getApplication().getSystemService(NsdManager.class);
      boolean delivered = false;
      try {
        for (NsdServiceInfo service : announced) {
          NsdServiceInfo seen = new NsdServiceInfo();
          seen.setServiceName(service.getServiceName());
          seen.setServiceType(service.getServiceType());
          List<NsdManager.DiscoveryListener> discoveries = shadowOf(nsd).getDiscoveryListeners(service.getServiceType());
          for (NsdManager.DiscoveryListener listener : discoveries == null ? List.<NsdManager.DiscoveryListener>of() : discoveries) {
            if (found.computeIfAbsent(listener, l -> new HashSet<>()).add(service.getServiceName())) {
              delivered = true;
              listener.onServiceFound(seen);
            }
          }
          List<NsdManager.ResolveListener> resolves = shadowOf(nsd).getResolveListeners(seen);
          for (NsdManager.ResolveListener listener : resolves == null ? List.<NsdManager.ResolveListener>of() : resolves) {
            if (resolved.add(listener)) {
              delivered = true;
              listener.onServiceResolved(service);
            }
          }
        }
      } catch (java.util.ConcurrentModificationException | IndexOutOfBoundsException changing) {
        // read again on the next call
      }
      return delivered;
    }

    /** The user types into the reply field of a notification's action and sends it. */
    private void reply(String text) throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      for (Notification n : shadowOf(manager).getAllNotifications()) {
        for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
          if (action.getRemoteInputs() == null) {
            continue;
          }
          Bundle typed = new Bundle();
          for (RemoteInput input : action.getRemoteInputs()) {
            typed.putCharSequence(input.getResultKey(), text);
          }
          Intent intent = new Intent();
          RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, typed);
          action.actionIntent.send(app, 0, intent);
          return;
        }
      }
      throw new IllegalStateException("no notification with a reply field");
    }

    private void answerPermission(boolean allow) {
      Activity activity = top();
      org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
          shadowOf(activity).getLastRequestedPermission();
      if (request == null) {
        throw new IllegalStateException("no permission request");
      }
      int[] results = new int[request.requestedPermissions.length];
      for (int i = 0; i < results.length; i++) {
        results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) {
          shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
        }
      }
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The host's side of USB: the cable and the system's permission dialog. */
    private void usb(String[] args) throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      switch (args[0]) {
        case "attach": {
          int port;
          if (args.length > 1 && args[1].startsWith("--port=")) {
            port = Integer.parseInt(args[1].substring(7));
          } else {
            if (usbStandIn == null) {
              usbStandIn = DeviceStandIn.start(0, Files.createTempDirectory("adbassist-usb-device"));
            }
            port = usbStandIn.getPort();
          }
          String name = String.format("/dev/bus/usb/002/%03d", 2 + usbAttached++);
          UsbAdbDevice device = new UsbAdbDevice("127.0.0.1", port);
          usbDevices.put(name, device);
          StandInUsb.attach(app, name, "StandIn ADB", 1, device);
          System.out.println("[usb] attached " + name + " (adbd on 127.0.0.1:" + port + ")");
          break;
        }
        case "detach": {
          String name = args.length > 1 ? args[1] : null;
          if (name == null) {
            for (String attached : usbDevices.keySet()) {
              name = attached;
            }
          }
          UsbAdbDevice device = usbDevices.remove(name);
          if (device == null) {
            throw new IllegalArgumentException(name == null ? "no USB device attached" : "no USB device " + name);
          }
          StandInUsb.detach(app, name);
          device.close();
          System.out.println("[usb] detached " + name);
          break;
        }
        case "allow":
        case "deny":
          if (!StandInUsb.answerPermission(app, "allow".equals(args[0]))) {
            throw new IllegalStateException("no USB permission request");
          }
          break;
        default:
          throw new IllegalArgumentException("usb attach|detach|allow|deny");
      }
    }

    private Dialog topDialog() {
      List<Dialog> shown = ShadowDialog.getShownDialogs();
      for (int i = shown.size() - 1; i >= 0; i--) {
        if (shown.get(i).isShowing()) {
          return shown.get(i);
        }
      }
      return null;
    }

    private View find(String target) {
      // A dialog on screen takes the touches: the activity behind it is out of reach.
      Dialog dialog = topDialog();
      View root = (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
      View found = find(root, target);
      if (found == null) {
        found = scrollLists(root, target);
      }
      if (found == null) {
        throw new IllegalArgumentException("no view " + target + (dialog != null ? " in the dialog" : ""));
      }
      if (!found.isEnabled()) {
        throw new IllegalStateException("view " + target + " is disabled: a tap does nothing");
      }
      return found;
    }

    private static String unquoted(String arg) {
      return arg.length() > 1 && arg.startsWith("\"") && arg.endsWith("\"") ? arg.substring(1, arg.length() - 1) : arg;
    }

    /** The target (quoted when it holds a space: "Shell 命令") and the rest of the step. */
    private static String[] target(String arg) {
      if (arg.startsWith("\"") && arg.indexOf('"', 1) > 0) {
        int end = arg.indexOf('"', 1);
        return new String[] {arg.substring(1, end), arg.substring(end + 1).trim()};
      }
      String[] parts = arg.split("\\s+", 2);
      return new String[] {parts[0], parts.length > 1 ? parts[1] : ""};
    }

    private View find(View root, String target) {
      Context context = root.getContext();
      int id = context.getResources().getIdentifier(target, "id", context.getPackageName());
      if (id != 0) {
        View byId = root.findViewById(id);
        if (byId != null && byId.isShown()) {
          return reach(byId, target);
        }
      }
      List<View> all = new ArrayList<>();
      collect(root, all);
      List<View> matches = new ArrayList<>();
      for (View view : all) {
        if (view instanceof TextView && view.isShown()
            && target.equals(String.valueOf(((TextView) view).getText()).trim())) {
          matches.add(view);
        }
      }
      for (View view : all) {
        if (view.isShown() && target.equals(String.valueOf(view.getContentDescription()))) {
          matches.add(view);
        }
      }
      // A finger taps what handles the tap: a dialog's button 删除 before its title 删除.
      for (View view : matches) {
        if (clickable(view) != view || view.isClickable() || view.isLongClickable()) {
          return clickable(reach(view, target));
        }
      }
      if (!matches.isEmpty()) {
        return clickable(reach(matches.get(0), target));
      }
      for (View view : all) {
        if (view instanceof EditText && view.isShown() && ((EditText) view).length() == 0
            && target.equals(String.valueOf(((EditText) view).getHint()))) {
          return reach(view, target);
        }
      }
      return null;
    }

    /**
     * What a finger can touch: a view with a size, on the screen. One below the screen is brought
     * into view through its scrolling parent, as a user scrolls to it.
     */
    private View reach(View view, String target) {
      if (view.getWidth() == 0 || view.getHeight() == 0) {
        throw new IllegalStateException("view " + target + " has no size (" + view.getWidth() + "x"
            + view.getHeight() + "): a finger cannot tap it");
      }
      Rect visible = new Rect();
      if (!view.getGlobalVisibleRect(visible)) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        if (!view.getGlobalVisibleRect(visible)) {
          throw new IllegalStateException("view " + target + " lies off the screen and nothing scrolls to it");
        }
      }
      return view;
    }

    /**
     * A list binds only the rows on screen: as a finger swipes, each list on the window is scrolled
     * a screen at a time, to its end and back, until a bound row holds the target.
     */
    private View scrollLists(View root, String target) {
      List<View> all = new ArrayList<>();
      collect(root, all);
      for (View list : all) {
        if (!(list instanceof AbsListView || list instanceof RecyclerView) || !list.isShown() || list.getHeight() == 0) {
          continue;
        }
        for (int direction : new int[] {1, -1}) {
          while (list.canScrollVertically(direction)) {
            if (list instanceof AbsListView) {
              ((AbsListView) list).scrollListBy(direction * list.getHeight());
            } else {
              list.scrollBy(0, direction * list.getHeight());
            }
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(root, target);
            if (found != null) {
              return found;
            }
          }
        }
      }
      return null;
    }

    /** A text inside a row or a list: the click goes to what handles it. */
    private View clickable(View view) {
      for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
        if (v.getParent() instanceof AdapterView) {
          AdapterView<?> list = (AdapterView<?>) v.getParent();
          View row = v;
          int position = list.getPositionForView(row);
          return new View(row.getContext()) {
            @Override
            public boolean performClick() {
              return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
          };
        }
        if (v.isClickable() || v.isLongClickable()) {
          return v;
        }
      }
      return view;
    }

    private static void collect(View view, List<View> out) {
      out.add(view);
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
          collect(group.getChildAt(i), out);
        }
      }
    }

    private void print(String step) {
      if (step != null) {
        System.out.println("== " + step);
      }
      if (stack.isEmpty()) {
        System.out.println("[app closed]");
        return;
      }
      Activity activity = top();
      Dialog dialog = topDialog();
      if (outside != null) {
        System.out.println("[other app] " + (outside.getComponent() != null
            ? outside.getComponent().flattenToShortString() : outside.getAction()) + " (back returns to the app)");
      } else {
        System.out.println("[activity] " + activity.getClass().getSimpleName()
            + (activity.getTitle() == null ? "" : " \"" + activity.getTitle() + "\""));
        printTexts(activity.getWindow().getDecorView(), "  ");
      }
      if (outside == null && dialog != null) {
        System.out.println("[dialog]");
        printTexts(dialog.getWindow().getDecorView(), "  ");
      }
      if (ShadowToast.shownToastCount() > toastsSeen) {
        toastsSeen = ShadowToast.shownToastCount();
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
      }
      NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
          .getSystemService(Context.NOTIFICATION_SERVICE);
      for (Notification n : shadowOf(manager).getAllNotifications()) {
        StringBuilder actions = new StringBuilder();
        for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
          actions.append(" [").append(action.title).append(action.getRemoteInputs() == null ? "" : ": reply").append("]");
        }
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
            + (text == null ? "" : " / " + text) + actions);
      }
    }

    private void printTexts(View root, String indent) {
      List<View> all = new ArrayList<>();
      collect(root, all);
      Context context = root.getContext();
      for (View view : all) {
        if (!view.isShown()) {
          continue;
        }
        String text = null;
        if (view instanceof TextView) {
          CharSequence value = ((TextView) view).getText();
          if (value == null || value.length() == 0) {
            value = ((TextView) view).getHint();
            text = value == null || value.length() == 0 ? null : "(hint) " + value;
          } else {
            text = value.toString();
          }
        } else if (view.getContentDescription() != null && view.isClickable()) {
          text = "(" + view.getContentDescription() + ")";
        }
        if (text == null) {
          continue;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
          try {
            id = " id=" + context.getResources().getResourceEntryName(view.getId());
          } catch (RuntimeException noName) {
            id = "";
          }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + " \""
            + text.replace("\n", "\\n") + "\"" + (view.isEnabled() ? "" : " [disabled]"));
      }
    }

    private void shot(File png) throws Exception {
      Dialog dialog = topDialog();
      View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
          Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File parent = png.getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      try (OutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("[screenshot] " + png.getAbsolutePath());
      SystemClock.sleep(0);
    }
  }

  /**
   * The device's package manager for an APK the app asks about: its package (aapt) and its v1
   * signing certificates; null for a file that is no APK or whose signed entries do not verify.
   */
  @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
  public static class PackageManagerShadow extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
      Set<Signature> signatures = new LinkedHashSet<>();
      try (JarFile jar = new JarFile(path, true)) {
        Matcher name = Pattern.compile("package: name='([^']+)'").matcher(UpdateServerStandIn.badging(Path.of(path)));
        if (!name.find()) {
          return null;
        }
        for (JarEntry entry : Collections.list(jar.entries())) {
          if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
            continue;
          }
          try (InputStream in = jar.getInputStream(entry)) {
            in.readAllBytes();
          }
          for (Certificate cert : entry.getCertificates() == null ? new Certificate[0] : entry.getCertificates()) {
            signatures.add(new Signature(cert.getEncoded()));
          }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = name.group(1);
        if ((flags & PackageManager.GET_SIGNATURES) != 0) {
          info.signatures = signatures.toArray(new Signature[0]);
        }
        return info;
      } catch (IOException | SecurityException | GeneralSecurityException unreadable) {
        return null;
      }
    }
  }
}
