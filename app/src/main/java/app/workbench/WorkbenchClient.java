/*
 * Runs one-shot requests against a device through an AgentTransport, each on a worker thread with
 * a scheduled timeout, and delivers a CallResult to the caller's callback at most once. submit
 * registers an Operation keyed by its request type, so at most one request per type is live and a
 * newer one cancels the older. The request functions open shells through runShellCommand, which
 * attaches each stream to the Operation so cancellation, timeout or close can release it and
 * unblock a pending read. App and process requests first make sure a hash-named agent file exists
 * on the device and parse one binary frame from it; the other requests parse shell text.
 */
package app.workbench;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;







public final class WorkbenchClient implements AgentApi, Closeable {
  /**
   * Type bytes serve as keys in operations and, for APPS and PROCESSES, as the frame type the
   * agent response must carry.
   */
  private static final byte SYSTEM_INFO = 3;
  private static final byte USB_DEVICES = 4;
  private static final byte APPS = 5;
  private static final byte PROCESSES = 6;
  private static final byte BASIC_SYSTEM_INFO = 64;
  /**
   * Cap on text read from one shell command: 4 * 1024 * 1024 = 4194304 bytes; more raises an
   * IOException.
   */
  private static final int MAX_TEXT_RESPONSE_BYTES = 4 * 1024 * 1024;

  /**
   * Shared helper instance holding the factory, the bounded output reader and the quiet stream
   * release used throughout this class.
   */
  public static final Helpers Companion = new Helpers();

  public final byte[] agentAsset;
  public final AgentTransport transport;
  public final java.util.concurrent.Executor worker;
  public final java.util.concurrent.ScheduledExecutorService scheduler;
  /**
   * When true, close shuts down scheduler and, if it is an ExecutorService, worker; create passes
   * true.
   */
  public final boolean ownsExecutors;
  /**
   * Remote agent path, set after the agent file is confirmed or pushed; volatile so the
   * unsynchronized fast-path read in ensureAgentInstalled sees it.
   */
  public volatile String cachedAgentPath;
  /**
   * Guards put and remove on operations so replacing and removing the Operation for a type don't
   * interleave.
   */
  public final Object lock = new Object();
  /**
   * Request ids start at 1 and rise by one per submit.
   */
  public final AtomicInteger nextId = new AtomicInteger(1);
  /**
   * Maps a Byte request type to its live Operation; an entry is removed only by the Operation it
   * holds.
   */
  public final ConcurrentHashMap operations = new ConcurrentHashMap();
  /**
   * Set once by close; submit checks it to fail new requests at once.
   */
  public final AtomicBoolean closed = new AtomicBoolean(false);

  public WorkbenchClient(
      byte[] agentAsset,
      AgentTransport transport,
      java.util.concurrent.Executor worker,
      java.util.concurrent.ScheduledExecutorService scheduler,
      boolean ownsExecutors) {
    super();
    this.agentAsset = agentAsset;
    this.transport = transport;
    this.worker = worker;
    this.scheduler = scheduler;
    this.ownsExecutors = ownsExecutors;
  }

  /**
   * Opens the shell, hands the stream to callback and closes and detaches it afterwards, whether
   * callback returns or throws. If the operation already finished, tryAttach closes the new stream
   * and a CancellationException stops the request before any output is read. Attaching lets fail
   * close the stream from another thread, which ends a read blocked inside callback.
   */
  public final Object runShellCommand(final Operation operation, final String command, final Function1 callback) {
    final ShellStream stream = this.transport.openShell(command);
    if (!operation.tryAttach(stream)) {
      throw new CancellationException("fallback request cancelled");
    }
    try {
      return callback.invoke(stream);
    } finally {
      // Release comes before detach so the stream is closed while still attached;
      // ShellStream.close runs its action once even if fail released it already.
      Companion.release(stream);
      operation.detachStream(stream);
    }
  }

  /**
   * Each of the five request methods passes its type byte and a request function to submit;
   * callback later receives a CallResult holding that function's return value or its error.
   */
  @Override
  public final RequestHandle usbDevices(final long timeoutMillis, final Function1 callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    return this.submit((byte)USB_DEVICES, timeoutMillis, callback, new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.requestUsbDevices(WorkbenchClient.this, (Operation)obj);
      }
    });
  }

  @Override
  public final RequestHandle apps(String query, final long timeoutMillis, final Function1 callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    return this.submit((byte)APPS, timeoutMillis, callback, new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.requestApps(WorkbenchClient.this, (Operation)obj);
      }
    });
  }

  @Override
  public final RequestHandle systemInfo(final long timeoutMillis, final Function1 callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    return this.submit((byte)SYSTEM_INFO, timeoutMillis, callback, new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.requestSystemInfo(WorkbenchClient.this, (Operation)obj);
      }
    });
  }

  @Override
  public final RequestHandle processes(final long timeoutMillis, final Function1 callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    return this.submit((byte)PROCESSES, timeoutMillis, callback, new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.requestProcesses(WorkbenchClient.this, (Operation)obj);
      }
    });
  }

  @Override
  public final RequestHandle systemInfoBasic(final long timeoutMillis, final Function1 callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    return this.submit((byte)BASIC_SYSTEM_INFO, timeoutMillis, callback, new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.requestSystemInfoBasic(WorkbenchClient.this, (Operation)obj);
      }
    });
  }

  @Override
  public final void close() {
    // Only the first close proceeds; later calls return at once.
    if (!this.closed.compareAndSet(false, true)) {
      return;
    }
    // Iterates a copy because each fail completes its Operation, which removes it from operations
    // during the loop.
    final Iterator iterator = ((Iterable)CollectionsKt.toList(this.operations.values())).iterator();
    while (iterator.hasNext()) {
      ((Operation)iterator.next()).fail(new CancellationException("fallback closed"));
    }
    this.operations.clear();
    // shutdownNow drops queued tasks and attempts to stop running ones, but only for executors
    // this client created.
    if (this.ownsExecutors) {
      final java.util.concurrent.Executor worker = this.worker;
      java.util.concurrent.ExecutorService executorService;
      // worker is typed as a plain Executor, so it is shut down only when it is actually an
      // ExecutorService.
      if (worker instanceof java.util.concurrent.ExecutorService) {
        executorService = (java.util.concurrent.ExecutorService)worker;
      } else {
        executorService = null;
      }
      if (executorService != null) {
        executorService.shutdownNow();
      }
      this.scheduler.shutdownNow();
    }
  }

  /**
   * Returns the on-device agent path, pushing agentAsset there first if no non-empty file exists
   * at it. Double-checked locking on the volatile cachedAgentPath lets later callers skip the
   * shell check, and the block synchronized on this client keeps concurrent requests from pushing
   * twice. The name embeds the SHA-256 of the asset, so a different asset gets a different path
   * and is pushed afresh.
   */
  public final String ensureAgentInstalled(final Operation operation) {
    try {
      final String path = this.cachedAgentPath;
      if (path != null) {
        return path;
      }
      synchronized (this) {
        final String current = this.cachedAgentPath;
        if (current != null) {
          return current;
        }
        // An empty asset fails before any shell command runs, and nothing is cached, so a later
        // call checks again.
        if (this.agentAsset.length == 0) {
          throw new IOException("Workbench agent asset is missing");
        }
        final MessageDigest instance = MessageDigest.getInstance("SHA-256");
        final byte[] digest = instance.digest(this.agentAsset);
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        // 32 digest bytes become 64 lowercase hex characters with no separator; a limit of -1
        // means the join never truncates.
        final String string = "/data/local/tmp/adbassist-workbench-agent-" + ArraysKt.joinToString(digest, "", "", "", -1, "...", new Function1() {
          public final Object invoke(final Object obj) {
            return WorkbenchClient.hexByte((byte)obj);
          }
        }) + ".dat";
        // The shell prints 1 only when the file exists with size above zero; readBooleanFlag turns
        // that into true, so a missing or empty file leads to a push.
        if (!((Boolean)this.runShellCommand(operation, "shell:if [ -s " + string + " ]; then echo 1; else echo 0; fi", new Function1() {
          public final Object invoke(final Object obj) {
            return WorkbenchClient.readBooleanFlag((ShellStream)obj);
          }
        })).booleanValue()) {
          // 448 is mode 0700
          this.transport.pushFile(this.agentAsset, string, 448);
        }
        // Cached only after the check or push succeeded; a thrown exception leaves it null so the
        // next request retries.
        this.cachedAgentPath = string;
        return string;
      }
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Creates and starts one request: callback receives the CallResult and callback2 does the work
   * on the worker thread. The handle is built before the Operation exists and reaches it through
   * operationRef when cancelled. On a closed client the Operation is failed at once, so callback
   * runs on the caller's thread before the handle is returned.
   */
  public final RequestHandle submit(final byte type, final long timeoutMillis, final Function1 callback, final Function1 callback2) {
    final int andIncrement = this.nextId.getAndIncrement();
    final Ref.ObjectRef operationRef = new Ref.ObjectRef();
    final RequestHandle requestHandle = new RequestHandle(andIncrement, new Function0() {
      public final Object invoke() {
        return WorkbenchClient.cancelRequest(operationRef);
      }
    });
    operationRef.element = new Operation(andIncrement, type, callback);
    if (this.closed.get()) {
      Operation op = (Operation) operationRef.element;
      if (op == null) {
        Intrinsics.throwUninitializedPropertyAccessException("operation");
        op = null;
      }
      op.fail(new CancellationException("fallback closed"));
      return requestHandle;
    }
    final Operation replaced;
    // put returns any earlier Operation of the same type; once failed, its remove(type, this) no
    // longer matches, so the new entry stays.
    synchronized (this.lock) {
      replaced = (Operation) this.operations.put(Byte.valueOf(type), (Operation) operationRef.element);
    }
    if (replaced != null) {
      replaced.fail(new CancellationException("fallback request replaced"));
    }
    Operation op2 = (Operation) operationRef.element;
    if (op2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("operation");
      op2 = null;
    }
    // The timeout future is stored before the work is queued so complete can cancel it; if the
    // timer fires first, the Operation fails with TimeoutException and the worker's later result
    // is dropped.
    op2.setFuture(this.scheduler.schedule(new Runnable() { public void run() { WorkbenchClient.timeoutRequest(operationRef); } }, timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS));
    try {
      this.worker.execute(new Runnable() { public void run() { WorkbenchClient.runOperation(operationRef, callback2); } });
    } catch (final Throwable t) {
      Operation op3 = (Operation) operationRef.element;
      if (op3 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("operation");
        op3 = null;
      }
      op3.complete(new CallResult.Failure(t));
    }
    return requestHandle;
  }

  /**
   * Cancel from the handle; once a result was delivered, complete does not invoke callback again.
   */
  private static final kotlin.Unit cancelRequest(final Ref.ObjectRef operationRef) {
    Operation op = (Operation) operationRef.element;
    if (op == null) {
      Intrinsics.throwUninitializedPropertyAccessException("operation");
      op = null;
    }
    op.fail(new CancellationException("fallback request cancelled"));
    return kotlin.Unit.INSTANCE;
  }

  /**
   * Scheduled by submit after timeoutMillis; failing closes the attached stream so a blocked read
   * in the worker returns.
   */
  private static final void timeoutRequest(final Ref.ObjectRef operationRef) {
    Operation op = (Operation) operationRef.element;
    if (op == null) {
      Intrinsics.throwUninitializedPropertyAccessException("operation");
      op = null;
    }
    op.fail(new TimeoutException("fallback request timed out"));
  }

  /**
   * Body of the worker task: skips requests already cancelled or timed out while queued, so their
   * shell commands never start; otherwise wraps the request function's return value or any
   * Throwable in a CallResult. If another thread finished the Operation meanwhile, complete drops
   * this result.
   */
  public static final void runOperation(final Ref.ObjectRef operationRef, final Function1 callback) {
    Operation op = (Operation) operationRef.element;
    if (op == null) {
      Intrinsics.throwUninitializedPropertyAccessException("operation");
      op = null;
    }
    if (op.isFinished()) {
      return;
    }
    try {
      Operation op2 = (Operation) operationRef.element;
      if (op2 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("operation");
        op2 = null;
      }
      Operation op3 = (Operation) operationRef.element;
      if (op3 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("operation");
        op3 = null;
      }
      op2.complete(new CallResult.Success(callback.invoke(op3)));
    } catch (final Throwable t) {
      Operation op4 = (Operation) operationRef.element;
      if (op4 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("operation");
        op4 = null;
      }
      op4.complete(new CallResult.Failure(t));
    }
  }

  /**
   * Ensures the agent is installed, then runs it once in apps mode and parses its single frame;
   * both shell commands attach to the same Operation in turn.
   */
  public static final WorkbenchAppResponse requestApps(final WorkbenchClient workbenchClient, final Operation operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    return (WorkbenchAppResponse)workbenchClient.runShellCommand(operation, "shell:CLASSPATH=" + workbenchClient.ensureAgentInstalled(operation) + " app_process / com.bramerio.adbassist.remoteagent.WorkbenchAgent --once=apps --cache-dir=/data/local/tmp/adbassist-workbench-cache-1 2>/dev/null", new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.parseApps((ShellStream)obj);
      }
    });
  }

  public static final WorkbenchAppResponse parseApps(final ShellStream shellStream) {
    try {
      Intrinsics.checkNotNullParameter(shellStream, "stream");
      // Reads one binary frame from stdout; stderr goes to /dev/null in the command so it cannot
      // mix into the frame.
      final FastbootResponse.ProtocolFrame frame = FastbootResponse.readFrame(shellStream.getInput());
      if (frame.getType() != APPS) {
        throw new IOException("invalid one-shot Apps response");
      }
      final FastbootResponse.Snapshot decodeSnapshot = FastbootResponse.decodeSnapshot(frame.getPayload());
      final String revision = decodeSnapshot.getRevision();
      Intrinsics.checkNotNullExpressionValue(revision, "getRevision(...)");
      final byte[] payload = frame.getPayload();
      Intrinsics.checkNotNullExpressionValue(payload, "getPayload(...)");
      // Keeps the raw payload alongside the decoded snapshot and its revision.
      return new WorkbenchAppResponse(revision, decodeSnapshot, payload, false);
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static final FastbootResponse.PropertyMap requestSystemInfo(final WorkbenchClient workbenchClient, final Operation operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    // Each kv call prints a line of __KV__, key, tab, value, newline for parseKeyValues. CPU usage
    // samples the aggregate /proc/stat line twice 0.2 s apart, sums the first eight fields and
    // counts fields four and five as idle; dt 200 and di 150 give (200-150)*100/200 = 25, and dt 0
    // leaves 0. Temperature takes the last CPU-named thermalservice value, falling back to SOC
    // when empty.
    final Object runShellCommand = workbenchClient.runShellCommand(operation, "shell:kv() { printf '__KV__%s\\t%s\\n' \"$1\" \"$2\"; }; " + "kv manufacturer \"$(getprop ro.product.manufacturer)\"; " + "kv model \"$(getprop ro.product.model)\"; " + "kv brand \"$(getprop ro.product.brand)\"; " + "kv device \"$(getprop ro.product.device)\"; " + "kv androidVersion \"$(getprop ro.build.version.release)\"; " + "kv androidSdk \"$(getprop ro.build.version.sdk)\"; " + "kv buildDisplay \"$(getprop ro.build.display.id)\"; " + "kv buildFingerprint \"$(getprop ro.build.fingerprint)\"; " + "kv serial \"$(getprop ro.serialno)\"; " + "kv screenSize \"$(wm size 2>/dev/null | tail -n 1)\"; " + "kv density \"$(wm density 2>/dev/null | tail -n 1)\"; " + "kv cpuAbi \"$(getprop ro.product.cpu.abi)\"; " + "kv adbTcpPort \"$(getprop service.adb.tcp.port)\"; " + "battery=\"$(dumpsys battery 2>/dev/null)\"; " + "kv batteryLevel \"$(printf '%s\\n' \"$battery\" | sed -n 's/^[[:space:]]*level:[[:space:]]*//p' | head -n 1)\"; " + "kv batteryStatus \"$(printf '%s\\n' \"$battery\" | sed -n 's/^[[:space:]]*status:[[:space:]]*//p' | head -n 1)\"; " + "kv memoryTotalKb \"$(sed -n 's/^MemTotal:[[:space:]]*\\([0-9]*\\).*/\\1/p' /proc/meminfo | head -n 1)\"; " + "kv memoryAvailableKb \"$(sed -n 's/^MemAvailable:[[:space:]]*\\([0-9]*\\).*/\\1/p' /proc/meminfo | head -n 1)\"; " + "kv memoryFreeKb \"$(sed -n 's/^MemFree:[[:space:]]*\\([0-9]*\\).*/\\1/p' /proc/meminfo | head -n 1)\"; " + "cpu1=\"$(sed -n 's/^cpu[[:space:]]*//p' /proc/stat | head -n 1)\"; " + "sleep 0.2; " + "cpu2=\"$(sed -n 's/^cpu[[:space:]]*//p' /proc/stat | head -n 1)\"; " + "set -- $cpu1; t1=$(($1+$2+$3+$4+$5+$6+$7+$8)); i1=$(($4+$5)); " + "set -- $cpu2; t2=$(($1+$2+$3+$4+$5+$6+$7+$8)); i2=$(($4+$5)); " + "dt=$((t2-t1)); di=$((i2-i1)); usage=0; [ $dt -gt 0 ] && usage=$(((dt-di)*100/dt)); kv cpuUsagePercent \"$usage\"; " + "cpuTemp=\"$(dumpsys thermalservice 2>/dev/null | sed -n 's/.*mValue=\\([0-9.]*\\).*mName=CPU.*/\\1/p' | tail -n 1)\"; " + "[ -n \"$cpuTemp\" ] || cpuTemp=\"$(dumpsys thermalservice 2>/dev/null | sed -n 's/.*mValue=\\([0-9.]*\\).*mName=SOC.*/\\1/p' | tail -n 1)\"; " + "kv cpuTemperatureC \"$cpuTemp\"; " + "kv storageLine \"$(df -k /data 2>/dev/null | tail -n 1)\"; " + "kv externalStorageLine \"$(df -k /sdcard 2>/dev/null | tail -n 1)\"", new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.parseSystemInfo((ShellStream)obj);
      }
    });
    Intrinsics.checkNotNullExpressionValue(runShellCommand, "withStream(...)");
    return (FastbootResponse.PropertyMap)runShellCommand;
  }

  /**
   * Reads all output within MAX_TEXT_RESPONSE_BYTES, then parses the __KV__ lines into a map.
   */
  public static final FastbootResponse.PropertyMap parseSystemInfo(final ShellStream shellStream) {
    Intrinsics.checkNotNullParameter(shellStream, "stream");
    return ShellOutputParser.parseKeyValues(Companion.readOutput(shellStream.getInput(), MAX_TEXT_RESPONSE_BYTES));
  }

  /**
   * Same first thirteen keys as requestSystemInfo, without battery, memory, sampled CPU,
   * temperature and storage values, so it has no 0.2 s sleep.
   */
  public static final FastbootResponse.PropertyMap requestSystemInfoBasic(final WorkbenchClient workbenchClient, final Operation operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    final Object runShellCommand = workbenchClient.runShellCommand(operation, "shell:" + "kv() { printf '__KV__%s\\t%s\\n' \"$1\" \"$2\"; }; " + "kv manufacturer \"$(getprop ro.product.manufacturer)\"; " + "kv model \"$(getprop ro.product.model)\"; " + "kv brand \"$(getprop ro.product.brand)\"; " + "kv device \"$(getprop ro.product.device)\"; " + "kv androidVersion \"$(getprop ro.build.version.release)\"; " + "kv androidSdk \"$(getprop ro.build.version.sdk)\"; " + "kv buildDisplay \"$(getprop ro.build.display.id)\"; " + "kv buildFingerprint \"$(getprop ro.build.fingerprint)\"; " + "kv serial \"$(getprop ro.serialno)\"; " + "kv screenSize \"$(wm size 2>/dev/null | tail -n 1)\"; " + "kv density \"$(wm density 2>/dev/null | tail -n 1)\"; " + "kv cpuAbi \"$(getprop ro.product.cpu.abi)\"; " + "kv adbTcpPort \"$(getprop service.adb.tcp.port)\"", new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.parseSystemInfoBasic((ShellStream)obj);
      }
    });
    Intrinsics.checkNotNullExpressionValue(runShellCommand, "withStream(...)");
    return (FastbootResponse.PropertyMap)runShellCommand;
  }

  public static final FastbootResponse.PropertyMap parseSystemInfoBasic(final ShellStream shellStream) {
    Intrinsics.checkNotNullParameter(shellStream, "stream");
    return ShellOutputParser.parseKeyValues(Companion.readOutput(shellStream.getInput(), MAX_TEXT_RESPONSE_BYTES));
  }

  /**
   * Like requestApps but in processes mode, returning the index decoded from the frame's payload.
   */
  public static final FastbootResponse.Index requestProcesses(final WorkbenchClient workbenchClient, final Operation operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    final Object runShellCommand = workbenchClient.runShellCommand(operation, "shell:CLASSPATH=" + workbenchClient.ensureAgentInstalled(operation) + " app_process / com.bramerio.adbassist.remoteagent.WorkbenchAgent --once=processes --cache-dir=/data/local/tmp/adbassist-workbench-cache-1 2>/dev/null", new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.parseProcesses((ShellStream)obj);
      }
    });
    Intrinsics.checkNotNullExpressionValue(runShellCommand, "withStream(...)");
    return (FastbootResponse.Index)runShellCommand;
  }

  /**
   * A frame whose type is not PROCESSES (6) is rejected with an IOException, rethrown unchanged.
   */
  public static final FastbootResponse.Index parseProcesses(final ShellStream shellStream) {
    try {
      Intrinsics.checkNotNullParameter(shellStream, "stream");
      final FastbootResponse.ProtocolFrame frame = FastbootResponse.readFrame(shellStream.getInput());
      if (frame.getType() != PROCESSES) {
        throw new IOException("invalid one-shot Processes response");
      }
      return FastbootResponse.decodeIndex(frame.getPayload());
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static final List requestUsbDevices(final WorkbenchClient workbenchClient, final Operation operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    // Walks sysfs USB device directories whose names contain a dash, skipping interface entries
    // (names with a colon) and any without readable idVendor and idProduct. Each device starts
    // with an __USB_DEVICE__ line followed by key=value lines; optional attributes appear only
    // when readable, and cat supplies each value's trailing newline.
    final Object runShellCommand = workbenchClient.runShellCommand(operation, "shell:" + "for d in /sys/bus/usb/devices/*-*; do " + "[ -d \"$d\" ] || continue; " + "n=$(basename \"$d\"); " + "case \"$n\" in *:*) continue;; esac; " + "[ -r \"$d/idVendor\" ] && [ -r \"$d/idProduct\" ] || continue; " + "echo __USB_DEVICE__; " + "printf 'device=%s\\n' \"$n\"; " + "printf 'vendor='; cat \"$d/idVendor\"; " + "printf 'product_id='; cat \"$d/idProduct\"; " + "[ -r \"$d/manufacturer\" ] && { printf 'manufacturer='; cat \"$d/manufacturer\"; }; " + "[ -r \"$d/product\" ] && { printf 'product='; cat \"$d/product\"; }; " + "[ -r \"$d/serial\" ] && { printf 'serial='; cat \"$d/serial\"; }; " + "[ -r \"$d/speed\" ] && { printf 'speed='; cat \"$d/speed\"; }; " + "[ -r \"$d/bcdUSB\" ] && { printf 'bcdUSB='; cat \"$d/bcdUSB\"; }; " + "[ -r \"$d/bNumInterfaces\" ] && { printf 'interfaces='; cat \"$d/bNumInterfaces\"; }; " + "done", new Function1() {
      public final Object invoke(final Object obj) {
        return WorkbenchClient.parseUsbDevices((ShellStream)obj);
      }
    });
    Intrinsics.checkNotNullExpressionValue(runShellCommand, "withStream(...)");
    return (List)runShellCommand;
  }

  /**
   * Reads the whole listing within the size cap and hands it to ShellOutputParser.parseDevices.
   */
  public static final List parseUsbDevices(final ShellStream shellStream) {
    Intrinsics.checkNotNullParameter(shellStream, "stream");
    return ShellOutputParser.parseDevices(Companion.readOutput(shellStream.getInput(), MAX_TEXT_RESPONSE_BYTES));
  }

  /**
   * Formats one digest byte as two lowercase hex digits; %x on a negative Byte adds 256, so -1
   * gives ff and 10 gives 0a.
   */
  public static final CharSequence hexByte(final byte value) {
    final String format = String.format("%02x", Arrays.copyOf(new Object[] { value }, 1));
    Intrinsics.checkNotNullExpressionValue(format, "format(...)");
    return format;
  }

  /**
   * Reads at most 16 bytes, so longer output throws; trimmed text equal to 1 is true and anything
   * else, including empty output, is false.
   */
  public static final boolean readBooleanFlag(final ShellStream shellStream) {
    Intrinsics.checkNotNullParameter(shellStream, "stream");
    return Intrinsics.areEqual(StringsKt.trim(Companion.readOutput(shellStream.getInput(), 16)).toString(), "1");
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static final class Helpers {
    public Helpers() {
      super();
    }

    /**
     * Builds a client owning a cached thread pool for work and a two-thread scheduler for
     * timeouts, both shut down by close.
     */
    public final WorkbenchClient create(final byte[] array, final AgentTransport agentTransport) {
      return new WorkbenchClient(array, agentTransport, Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(2), true);
    }

    /**
     * Reads input to end of stream into memory and decodes it as UTF-8 in one step, so a
     * multi-byte character split across reads still decodes correctly.
     */
    public final String readOutput(final InputStream input, final int limit) {
      try {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        while (true) {
          int read;
          try {
            read = input.read(buffer);
            if (read < 0) {
              break;
            }
          } catch (final IOException e) {
            // a stream closed underneath the reader ends the output
            if (!Intrinsics.areEqual(e.getMessage(), "Stream closed.") && !Intrinsics.areEqual(e.getMessage(), "Stream closed")) {
              throw e;
            }
            break;
          }
          // Checked before writing: with limit 16, 10 buffered bytes plus a read of 8 gives 18 >
          // 16 and throws, while exactly 16 is accepted.
          if (output.size() + read > limit) {
            throw new IOException("fallback output too large");
          }
          output.write(buffer, 0, read);
        }
        return output.toString(Charsets.UTF_8.name());
      } catch (final Throwable t) {
        throw sneakyThrow(t);
      }
    }

    /**
     * Closes a stream and discards any Throwable, so cleanup in finally blocks and in fail never
     * replaces the result being delivered.
     */
    public final void release(final ShellStream shellStream) {
      try {
        shellStream.close();
      }
      catch (final Throwable t) {
        kotlin.ResultKt.createFailure(t);
      }
    }
  }

  /**
   * Tracks one submitted request: its result callback, timeout future and currently attached shell
   * stream. finished flips once, and the rest of complete runs only for the caller that flipped
   * it.
   */
  public final class Operation {
    public final int id;
    public final byte type;
    public final Function1 callback;
    public final AtomicBoolean finished;
    /**
     * Timeout task from the scheduler; null until submit sets it and after complete.
     */
    public volatile Future future;
    /**
     * Shell stream of the running command, if any; closed by fail or complete to end a pending
     * read.
     */
    public volatile ShellStream stream;

    public Operation(final int id, final byte type, final Function1 callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.id = id;
      this.type = type;
      this.callback = callback;
      this.finished = new AtomicBoolean(false);
    }

    /**
     * Synchronized with detachStream so attaching and clearing don't race; a finished Operation
     * refuses the stream and closes it, and a previously attached stream is closed before being
     * replaced.
     */
    public final boolean tryAttach(final ShellStream shellStream) {
      Intrinsics.checkNotNullParameter(shellStream, "value");
      synchronized (this) {
        if (this.finished.get()) {
          Companion.release(shellStream);
          return false;
        }
        final ShellStream stream = this.stream;
        if (stream != null) {
          Companion.release(stream);
        }
        this.stream = shellStream;
        return true;
      }
    }

    /**
     * Closes the stream first so a worker blocked reading it wakes up, then completes; if already
     * finished only the close happens.
     */
    public final void fail(final Throwable t) {
      Intrinsics.checkNotNullParameter(t, "error");
      final ShellStream stream = this.stream;
      if (stream != null) {
        Companion.release(stream);
      }
      this.complete(new CallResult.Failure(t));
    }

    public final void complete(final CallResult callResult) {
      Intrinsics.checkNotNullParameter(callResult, "result");
      // Timeout, cancel, close and the worker can race here; only the first wins and later ones
      // return without invoking callback.
      if (!this.finished.compareAndSet(false, true)) {
        return;
      }
      final Future future = this.future;
      if (future != null) {
        // false cancels the timeout task without interrupting a thread already running it.
        future.cancel(false);
      }
      this.future = null;
      final ShellStream stream = this.stream;
      if (stream != null) {
        Companion.release(stream);
      }
      synchronized (WorkbenchClient.this.lock) {
        // Two-argument remove drops the entry only if it still maps to this Operation, so a
        // replacement of the same type stays registered.
        WorkbenchClient.this.operations.remove(this.type, this);
      }
      // callback runs on whichever thread completed the Operation: the worker, the scheduler, a
      // canceller, close, or submit's caller.
      this.callback.invoke(callResult);
    }

    /**
     * Clears the field only if it still holds this stream, leaving a newer attached stream in
     * place.
     */
    public final void detachStream(final ShellStream shellStream) {
      Intrinsics.checkNotNullParameter(shellStream, "value");
      synchronized (this) {
        if (this.stream == shellStream) {
          this.stream = null;
        }
      }
    }

    public final boolean isFinished() {
      return this.finished.get();
    }

    public final void setFuture(final Future future) {
      this.future = future;
    }
  }
}
