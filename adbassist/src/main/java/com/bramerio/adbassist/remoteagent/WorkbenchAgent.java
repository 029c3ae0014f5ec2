/*
 * Runs a command-line agent that either prints one app or process snapshot frame to stdout and
 * exits, or serves request frames over a named local socket until stopped. In server mode, main
 * builds the agent, starts an idle watchdog, prints a READY line, queues app and device prewarm
 * jobs and then blocks in acceptLoop. Each accepted connection is handled on a four-thread pool:
 * it reads one request frame, answers with one response frame and closes. The running flag and
 * lastHeartbeatMs are shared by the watchdog, the workers and the accept loop. Closing the server
 * socket in requestStop is what unblocks accept so the loop can end.
 */
package com.bramerio.adbassist.remoteagent;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Looper;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;
import com.bramerio.adbassist.workbench.agent.WorkbenchProcCollector;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/** Agent 入口：通过本地 socket 提供 App、进程、设备和 USB 快照，也支持一次性输出。 */
public final class WorkbenchAgent implements Closeable {
  /**
   * Size of the shared pool. The two prewarm jobs and client connections use these same threads,
   * so while both prewarm jobs run only two connections are served at once.
   */
  private static final int WORKER_COUNT = 4;
  /**
   * Limit on time since the last PING, or since construction. Once it is reached the watchdog
   * stops the agent, so clients must ping more often than every 30 seconds.
   */
  private static final long IDLE_TIMEOUT_MS = 30_000L;

  private final LocalServerSocket serverSocket;
  private final ExecutorService workers = Executors.newFixedThreadPool(WORKER_COUNT);
  private final AtomicBoolean running = new AtomicBoolean(true);
  /**
   * Set at construction, so a client gets the full timeout before its first PING. Only PING
   * requests refresh it; other request types do not.
   */
  private final AtomicLong lastHeartbeatMs = new AtomicLong(System.currentTimeMillis());
  private final WorkbenchAgentAppCollector appCollector;
  private final WorkbenchAgentSystemCollectors systemCollectors =
      new WorkbenchAgentSystemCollectors();

  /**
   * Binding fails with IOException if the socket name is already in use, which main logs before
   * returning.
   */
  private WorkbenchAgent(String socketName, Context context, File cacheDir) throws IOException {
    serverSocket = new LocalServerSocket(socketName);
    appCollector = new WorkbenchAgentAppCollector(context.getPackageManager(), cacheDir);
  }

  /**
   * Options come as --name=value. cache-dir is required in every mode, but socket is only checked
   * after the once branches, so a one-shot run needs no socket name.
   */
  public static void main(String[] args) {
    Map<String, String> options = parseOptions(args);
    String socketName = options.get("socket");
    String cacheDirPath = options.get("cache-dir");
    String oneShot = options.get("once");
    if (cacheDirPath == null || cacheDirPath.trim().isEmpty()) {
      System.err.println("WorkbenchAgent requires --cache-dir");
      return;
    }
    File cacheDir = new File(cacheDirPath);
    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      System.err.println("WorkbenchAgent cannot create cache directory");
      return;
    }
    try {
      // The looper is prepared before any system context or PackageManager is created, in both
      // modes. A failure here returns before anything is written to stdout.
      prepareLooper();
    } catch (Throwable error) {
      System.err.println("WorkbenchAgent cannot prepare looper: " + error.getMessage());
      return;
    }
    // One-shot modes write a single frame with request id 0 to stdout and return without opening a
    // socket. Errors go only to stderr.
    if ("apps".equalsIgnoreCase(oneShot)) {
      try {
        WorkbenchAgentAppCollector collector =
            new WorkbenchAgentAppCollector(getSystemContext().getPackageManager(), cacheDir);
        WorkbenchAgentWire.AppSnapshot snapshot = collector.ensureCompleteSnapshot();
        WorkbenchAgentWire.writeFrame(
            System.out,
            new WorkbenchAgentWire.Frame(
                0,
                WorkbenchAgentWire.APP_SNAPSHOT,
                WorkbenchAgentWire.FLAG_NONE,
                WorkbenchAgentWire.encodeAppSnapshot(snapshot)));
      } catch (Throwable error) {
        System.err.println("WorkbenchAgent one-shot failed: " + error.getMessage());
      }
      return;
    }
    if ("processes".equalsIgnoreCase(oneShot)) {
      try {
        // Reads /proc directly instead of going through systemCollectors, so this path never
        // builds a system context.
        WorkbenchAgentWire.writeFrame(
            System.out,
            new WorkbenchAgentWire.Frame(
                0,
                WorkbenchAgentWire.PROCESS_SNAPSHOT,
                WorkbenchAgentWire.FLAG_NONE,
                WorkbenchAgentWire.encodeProcessSnapshot(
                    WorkbenchProcCollector.collect(new File("/proc")))));
      } catch (Throwable error) {
        System.err.println("WorkbenchAgent process snapshot failed: " + error.getMessage());
      }
      return;
    }
    if (socketName == null || socketName.trim().isEmpty()) {
      System.err.println("WorkbenchAgent requires --socket");
      return;
    }
    // try-with-resources runs close when acceptLoop returns or throws, which shuts down the worker
    // pool.
    try (WorkbenchAgent agent = new WorkbenchAgent(socketName, getSystemContext(), cacheDir)) {
      agent.startWatchdog();
      // READY is printed only after the socket is bound, so a reader of stdout can connect once it
      // sees this tab-separated line. The prewarm jobs are queued afterwards and do not delay it.
      System.out.println("READY\t1\t" + socketName);
      System.out.flush();
      agent.prewarmApps();
      agent.prewarmDevice();
      agent.acceptLoop();
    } catch (Throwable error) {
      System.err.println("WorkbenchAgent failed: " + error.getMessage());
    }
  }

  /**
   * An IOException from accept after running has been cleared is the expected wake-up from
   * requestStop and ends the loop quietly. Any other IOException propagates to main and shuts the
   * agent down.
   */
  private void acceptLoop() throws IOException {
    while (running.get()) {
      try {
        LocalSocket socket = serverSocket.accept();
        workers.execute(
            new Runnable() {
              @Override
              public void run() {
                handle(socket);
              }
            });
      } catch (IOException error) {
        if (!running.get()) {
          return;
        }
        throw error;
      }
    }
  }

  /**
   * Handles one request per connection and closes the socket after a single response, so clients
   * reconnect for each call. Errors are only logged, so the client sees the connection close with
   * no frame.
   */
  private void handle(LocalSocket socket) {
    try (LocalSocket closeable = socket) {
      WorkbenchAgentWire.Frame request =
          WorkbenchAgentWire.readFrame(closeable.getInputStream());
      WorkbenchAgentWire.Frame response = responseFor(request);
      // 停止请求：先生成应答，再关闭服务端 socket
      if (request.getType() == WorkbenchAgentWire.STOP) {
        // running is already false when the client gets the reply. The write still works because
        // requestStop closes only the listening socket, not this connection.
        requestStop();
      }
      WorkbenchAgentWire.writeFrame(closeable.getOutputStream(), response);
    } catch (Throwable error) {
      System.err.println("WorkbenchAgent request failed: " + error.getMessage());
    }
  }

  /**
   * Every response echoes the request id. IOExceptions from the process, device and USB collectors
   * become ERROR frames. Failures in app snapshot or invalidate propagate to handle instead, and
   * the client gets no reply.
   */
  private WorkbenchAgentWire.Frame responseFor(WorkbenchAgentWire.Frame request)
      throws IOException {
    byte type = request.getType();
    // 能力查询
    if (type == WorkbenchAgentWire.HELLO) {
      return new WorkbenchAgentWire.Frame(
          request.getRequestId(),
          WorkbenchAgentWire.CAPABILITIES,
          WorkbenchAgentWire.FLAG_NONE,
          WorkbenchAgentWire.encodeStrings(
              Arrays.asList(
                  "apps",
                  "processes",
                  "device",
                  "usb")));
    }
    // 心跳
    if (type == WorkbenchAgentWire.PING) {
      lastHeartbeatMs.set(System.currentTimeMillis());
      return new WorkbenchAgentWire.Frame(
          request.getRequestId(),
          WorkbenchAgentWire.PONG,
          WorkbenchAgentWire.FLAG_NONE,
          new byte[0]);
    }
    // 停止
    if (type == WorkbenchAgentWire.STOP) {
      return new WorkbenchAgentWire.Frame(
          request.getRequestId(),
          WorkbenchAgentWire.STOP,
          WorkbenchAgentWire.FLAG_NONE,
          new byte[0]);
    }
    // App 快照；客户端已持有相同 revision 时只回 revision
    if (type == WorkbenchAgentWire.APP_SNAPSHOT) {
      WorkbenchAgentWire.AppSnapshot snapshot =
          appCollector.ensureCompleteSnapshot();
      String knownRevision =
          firstString(request.getPayload());
      // Example: a client that sends revision R while the collector still reports R gets only R
      // back, flagged FLAG_NOT_MODIFIED. A different or empty known revision gets the full
      // snapshot.
      if (snapshot.getRevision().equals(knownRevision)) {
        return new WorkbenchAgentWire.Frame(
            request.getRequestId(),
            WorkbenchAgentWire.APP_SNAPSHOT,
            WorkbenchAgentWire.FLAG_NOT_MODIFIED,
            WorkbenchAgentWire.encodeStrings(
                Collections.singletonList(snapshot.getRevision())));
      }
      return new WorkbenchAgentWire.Frame(
          request.getRequestId(),
          WorkbenchAgentWire.APP_SNAPSHOT,
          WorkbenchAgentWire.FLAG_NONE,
          WorkbenchAgentWire.encodeAppSnapshot(snapshot));
    }
    // 使指定包（或全部）缓存失效
    if (type == WorkbenchAgentWire.INVALIDATE_APPS) {
      // An empty list clears the whole app cache. Otherwise the named packages are only marked,
      // and they are dropped from the held snapshot on the next app snapshot request.
      appCollector.invalidate(
          WorkbenchAgentWire.decodeStrings(request.getPayload()));
      return new WorkbenchAgentWire.Frame(
          request.getRequestId(),
          WorkbenchAgentWire.INVALIDATE_APPS,
          WorkbenchAgentWire.FLAG_NONE,
          new byte[0]);
    }
    // 进程快照
    if (type == WorkbenchAgentWire.PROCESS_SNAPSHOT) {
      try {
        return new WorkbenchAgentWire.Frame(
            request.getRequestId(),
            WorkbenchAgentWire.PROCESS_SNAPSHOT,
            WorkbenchAgentWire.FLAG_NONE,
            WorkbenchAgentWire.encodeProcessSnapshot(
                systemCollectors.collectProcesses()));
      } catch (IOException error) {
        return collectionError(
            request, "PROCESS_FAILED", error);
      }
    }
    // 设备快照
    if (type == WorkbenchAgentWire.DEVICE_SNAPSHOT) {
      try {
        return new WorkbenchAgentWire.Frame(
            request.getRequestId(),
            WorkbenchAgentWire.DEVICE_SNAPSHOT,
            WorkbenchAgentWire.FLAG_NONE,
            WorkbenchAgentWire.encodeDeviceSnapshot(
                systemCollectors.collectDevice()));
      } catch (IOException error) {
        return collectionError(
            request, "DEVICE_FAILED", error);
      }
    }
    // USB 快照
    if (type == WorkbenchAgentWire.USB_SNAPSHOT) {
      try {
        return new WorkbenchAgentWire.Frame(
            request.getRequestId(),
            WorkbenchAgentWire.USB_SNAPSHOT,
            WorkbenchAgentWire.FLAG_NONE,
            WorkbenchAgentWire.encodeUsbSnapshot(
                systemCollectors.collectUsb()));
      } catch (IOException error) {
        return collectionError(
            request, "USB_FAILED", error);
      }
    }
    // Any other type, including CAPABILITIES or PONG sent as a request, gets an UNSUPPORTED error
    // frame.
    return new WorkbenchAgentWire.Frame(
        request.getRequestId(),
        WorkbenchAgentWire.ERROR,
        WorkbenchAgentWire.FLAG_NONE,
        WorkbenchAgentWire.encodeStrings(
            Arrays.asList(
                "UNSUPPORTED",
                "request is not implemented")));
  }

  private static WorkbenchAgentWire.Frame collectionError(
      WorkbenchAgentWire.Frame request, String code, IOException error)
      throws IOException {
    // Falls back to a fixed text when the exception has no message, so the error payload always
    // holds two non-null strings, code first.
    String message =
        error.getMessage() == null || error.getMessage().isEmpty()
            ? "collection failed"
            : error.getMessage();
    return new WorkbenchAgentWire.Frame(
        request.getRequestId(),
        WorkbenchAgentWire.ERROR,
        WorkbenchAgentWire.FLAG_NONE,
        WorkbenchAgentWire.encodeStrings(Arrays.asList(code, message)));
  }

  /**
   * Each round sleeps at most one second, or less when the timeout is nearer, so the idle limit is
   * noticed within about a second. Example: at 29,600 ms idle it sleeps 400 ms, then sees 30,000
   * and stops. As a daemon thread it does not keep the VM alive after main returns.
   */
  private void startWatchdog() {
    Thread watchdog = new Thread(new Runnable() {
      @Override
      public void run() {
        while (running.get()) {
          long idle = System.currentTimeMillis() - lastHeartbeatMs.get();
          if (idle >= IDLE_TIMEOUT_MS) {
            requestStop();
            return;
          }
          try {
            Thread.sleep(Math.min(1_000L, IDLE_TIMEOUT_MS - idle));
          } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            return;
          }
        }
      }
    }, "adbassist-agent-watchdog");
    watchdog.setDaemon(true);
    watchdog.start();
  }

  /**
   * Runs on the worker pool so startup is not blocked. Because ensureCompleteSnapshot is
   * synchronized, an early APP_SNAPSHOT request waits for this build instead of running a second
   * one at the same time.
   */
  private void prewarmApps() {
    workers.execute(new Runnable() {
      @Override
      public void run() {
        try {
          appCollector.ensureCompleteSnapshot();
        } catch (Throwable error) {
          System.err.println("WorkbenchAgent prewarm failed: " + error.getMessage());
        }
      }
    });
  }

  private void prewarmDevice() {
    workers.execute(new Runnable() {
      @Override
      public void run() {
        try {
          systemCollectors.prewarmStaticDevice();
        } catch (Throwable error) {
          System.err.println("WorkbenchAgent device prewarm failed: " + error.getMessage());
        }
      }
    });
  }

  /**
   * compareAndSet makes stopping idempotent. Only the first caller, whether the watchdog, a STOP
   * request or close, actually closes the server socket and wakes the blocked accept.
   */
  private void requestStop() {
    if (running.compareAndSet(true, false)) {
      try {
        serverSocket.close();
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public void close() {
    requestStop();
    // shutdownNow interrupts running requests and discards queued connections without replying.
    // The wait that follows is capped at one second.
    workers.shutdownNow();
    try {
      workers.awaitTermination(1, TimeUnit.SECONDS);
    } catch (InterruptedException error) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Example: --socket=abc maps socket to abc, and --x=1 maps x to 1. --=v and --flag are skipped
   * because the = must come after at least one name character. Arguments without -- are ignored,
   * and a repeated key keeps its last value.
   */
  private static Map<String, String> parseOptions(String[] args) {
    Map<String, String> values = new HashMap<>();
    if (args == null) {
      return values;
    }
    for (String arg : args) {
      if (arg == null || !arg.startsWith("--")) {
        continue;
      }
      int equals = arg.indexOf('=');
      if (equals <= 2) {
        continue;
      }
      values.put(arg.substring(2, equals), arg.substring(equals + 1));
    }
    return values;
  }

  /**
   * Returns an empty string, never null, when the payload or the decoded list is empty.
   */
  private static String firstString(byte[] payload) throws IOException {
    if (payload == null || payload.length == 0) {
      return "";
    }
    List<String> values = WorkbenchAgentWire.decodeStrings(payload);
    return values.isEmpty() ? "" : values.get(0);
  }

  /**
   * Reaches the hidden ActivityThread API by reflection. systemMain returns an ActivityThread
   * instance, and its system context supplies the PackageManager used by the app collector.
   */
  private static Context getSystemContext() throws Exception {
    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
    Method systemMain = activityThreadClass.getDeclaredMethod("systemMain");
    Object activityThread = systemMain.invoke(null);
    Method getSystemContext = activityThreadClass.getDeclaredMethod("getSystemContext");
    return (Context) getSystemContext.invoke(activityThread);
  }

  /**
   * An existing looper is kept. If prepareMainLooper throws, for example because a main looper
   * already exists, a plain thread looper is prepared instead.
   */
  private static void prepareLooper() {
    if (Looper.myLooper() != null) {
      return;
    }
    try {
      Looper.prepareMainLooper();
    } catch (Throwable requiresSystemMainLooper) {
      Looper.prepare();
    }
  }
}
