/*
 * Loads four kinds of device data through an agent: an application snapshot, an application value
 * map, a process list and a package list. Cached copies from memory or the store are shown before
 * the device answers. Each request becomes an Operation registered by newOperation, which cancels
 * the earlier operation of the same kind and raises a per-kind counter so that isActive rejects
 * stale work. Work runs on worker or appWorker, and callbacks are posted to uiExecutor. finish or
 * completeWithStatus ends an operation once, and recordCompletion sends one diagnostics record to
 * metricsSink. appsByPackage, filled from served application snapshots, is used to label
 * processes.
 */
package app.workbench;

import android.graphics.drawable.Drawable;

import com.bramerio.adbassist.model.AppEntry;
import com.bramerio.adbassist.model.ProcessEntry;

import adb.parse.AdbOutputParser;
import adb.parse.ProcessCounter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;





/*
 * Coordinates workbench reads across cache, prepared snapshots, and the agent.
 *
 * Cached data is rendered immediately while latest-request guards discard stale
 * device responses. Parsing, repository writes, and user callbacks run on
 * separate executors.
 */
public final class SnapshotLoader {
    /**
     * Kind codes key requestCounters and activeOperations, and operationName maps them to the
     * names used in diagnostics records.
     */
    private static final byte APPLICATIONS = 3;
    private static final byte PACKAGES = 4;
    private static final byte USER_APPLICATIONS = 5;
    private static final byte PROCESSES = 6;
    public final AgentApi source;
    public final DeviceSnapshotStore store;
    public final String deviceKey;
    public final Executor worker;
    public final Executor appWorker;
    public final Executor uiExecutor;
    public final Function1 iconDecoder;
    public final Function1 appInvalidator;
    public final Function1 metricsSink;
    /**
     * Holds the latest id issued per kind; isActive compares an operation's id against it, and
     * cancelAll raises every counter so all outstanding operations go stale at once.
     */
    public final ConcurrentHashMap<Byte, AtomicInteger> requestCounters = new ConcurrentHashMap<>();
    /**
     * Holds at most one operation per kind; entries are removed with remove(kind, operation), so
     * an older operation ending late cannot evict a newer one.
     */
    public final ConcurrentHashMap<Byte, Operation> activeOperations = new ConcurrentHashMap<>();
    /**
     * Set by storeSnapshot after each successful decode; when non-null, requestCachedApps serves
     * it without reading the store.
     */
    public volatile CompleteApps memorySnapshot;
    /**
     * Maps package name to row in display order; it is replaced as a whole map, never edited, and
     * requestProcesses reads it to label processes.
     */
    public volatile Map<String, AppEntry> appsByPackage = MapsKt.emptyMap();
    /**
     * When non-empty, requestAppValues serves this map first and skips the store read.
     */
    public volatile Map<String, String> lastValues = MapsKt.emptyMap();

    /*
     * Remembers how a request started and where it ended up. Timing fields are
     * also used to produce the diagnostics record for the request.
     */
    public static final class Operation {
        /**
         * One of the kind codes above, used to find this operation's counter and map slot.
         */
        public final byte kind;
        public final int operationId;
        public final RequestHandle request;
        /**
         * Set by the request handle's cancel action; checked first by isActive and by addDelegate.
         */
        public final AtomicBoolean cancelledFlag = new AtomicBoolean(false);
        /**
         * Won by exactly one of finish or completeWithStatus, so an operation gets at most one
         * final callback.
         */
        public final AtomicBoolean completedFlag = new AtomicBoolean(false);
        /**
         * Guards recordCompletion, so a cancel that follows a completion does not produce a second
         * diagnostics record.
         */
        public final AtomicBoolean finishedFlag = new AtomicBoolean(false);
        /**
         * In-flight agent calls owned by this operation; cancelling removes each one before
         * cancelling it, so no delegate is cancelled twice.
         */
        public final ConcurrentHashMap.KeySetView<RequestHandle, Boolean> delegates =
            ConcurrentHashMap.newKeySet();
        /**
         * Taken at construction, so the "total" timing also includes time spent queued on an
         * executor.
         */
        public final long startNanos = System.nanoTime();
        public final ConcurrentHashMap<String, Long> timings = new ConcurrentHashMap<>();
        /**
         * Takes "none", "memory", "hit", "miss" or "refresh", as set by the request methods.
         */
        public volatile String cacheStatus = "none";
        /**
         * Revision of the application snapshot already shown to the caller; while non-null, device
         * failures end the operation as a silent success.
         */
        public volatile String revision;
        /**
         * Byte length of the last payload read or received.
         */
        public volatile int size;
        /**
         * The value map last delivered to the caller; requestStoredValues compares fresh values
         * against it to decide whether to call back again.
         */
        public volatile Map<String, String> extras = MapsKt.emptyMap();

        public Operation(byte kind, int operationId, RequestHandle request) {
            this.kind = kind;
            this.operationId = operationId;
            this.request = Objects.requireNonNull(request);
        }

        /**
         * Attaches an agent call to this operation, or cancels it at once if the operation is
         * already cancelled.
         */
        public final void addDelegate(RequestHandle value) {
            Objects.requireNonNull(value);
            if (cancelledFlag.get()) {
                value.cancel();
                return;
            }
            delegates.add(value);
            RequestHandle registered = value;
            // A cancel that raced with the add must still reach the delegate.
            if (cancelledFlag.get() && delegates.remove(registered)) {
                registered.cancel();
            }
        }

        public final String getCacheStatus() {
            return cacheStatus;
        }

        public final String getRevision() {
            return revision;
        }

        public final AtomicBoolean getCancelledFlag() {
            return cancelledFlag;
        }

        public final AtomicBoolean getCompletedFlag() {
            return completedFlag;
        }

        public final ConcurrentHashMap.KeySetView<RequestHandle, Boolean> getDelegates() {
            return delegates;
        }

        public final Map<String, String> getExtras() {
            return extras;
        }

        public final int getOperationId() {
            return operationId;
        }

        public final AtomicBoolean getFinishedFlag() {
            return finishedFlag;
        }

        public final int getSize() {
            return size;
        }

        public final RequestHandle getRequest() {
            return request;
        }

        public final ConcurrentHashMap<String, Long> getTimings() {
            return timings;
        }

        public final long getStartNanos() {
            return startNanos;
        }

        public final byte getKind() {
            return kind;
        }

        public final void setCacheStatus(String cacheStatus) {
            this.cacheStatus = Objects.requireNonNull(cacheStatus);
        }

        public final void setRevision(String revision) {
            this.revision = revision;
        }

        public final void setExtras(Map<String, String> extras) {
            this.extras = Objects.requireNonNull(extras);
        }

        public final void setSize(int size) {
            this.size = size;
        }
    }

    /**
     * Every argument is required to be non-null.
     */
    public SnapshotLoader(AgentApi source, DeviceSnapshotStore store, String deviceKey, Executor worker,
                          Executor appWorker, Executor uiExecutor, Function1 iconDecoder, Function1 appInvalidator,
                          Function1 metricsSink) {
        this.source = Objects.requireNonNull(source);
        this.store = Objects.requireNonNull(store);
        this.deviceKey = Objects.requireNonNull(deviceKey);
        this.worker = Objects.requireNonNull(worker);
        this.appWorker = Objects.requireNonNull(appWorker);
        this.uiExecutor = Objects.requireNonNull(uiExecutor);
        this.iconDecoder = Objects.requireNonNull(iconDecoder);
        this.appInvalidator = Objects.requireNonNull(appInvalidator);
        this.metricsSink = Objects.requireNonNull(metricsSink);
    }

    /*
     * Each set bit in defaults replaces its argument: 0x8 a new single-thread
     * worker, 0x10 the worker as app worker, 0x80 a no-op invalidator and 0x100
     * a metrics sink that only describes the record.
     */
    public SnapshotLoader(AgentApi source, DeviceSnapshotStore store, String deviceKey, Executor worker,
                          Executor appWorker, Executor uiExecutor, Function1 iconDecoder, Function1 appInvalidator,
                          Function1 metricsSink, int defaults, DefaultConstructorMarker marker) {
        // Only bit 0x8 is applied here; the remaining bits are read by the private constructor,
        // which receives the already substituted worker, so setting 0x8 and 0x10 together makes
        // both executors the same new single-thread executor.
        this(
            source,
            store,
            deviceKey,
            (defaults & 8) != 0 ? Executors.newSingleThreadExecutor() : worker,
            appWorker,
            uiExecutor,
            iconDecoder,
            appInvalidator,
            metricsSink,
            defaults
        );
    }

    /**
     * Bits other than 0x8, 0x10, 0x80 and 0x100 are not read, so uiExecutor and iconDecoder are
     * always taken from the arguments.
     */
    private SnapshotLoader(AgentApi source, DeviceSnapshotStore store, String deviceKey, Executor worker,
                           Executor appWorker, Executor uiExecutor, Function1 iconDecoder, Function1 appInvalidator,
                           Function1 metricsSink, int defaults) {
        this(
            source,
            store,
            deviceKey,
            worker,
            (defaults & 0x10) != 0 ? worker : appWorker,
            uiExecutor,
            iconDecoder,
            (defaults & 0x80) != 0 ? apps -> ignoreSet((Set) apps) : appInvalidator,
            (defaults & 0x100) != 0 ? record -> consumeRecord((LogSanitizer.RequestRecord) record) : metricsSink
        );
    }

    /**
     * Returns Unit so that it can stand in as a Function1 invalidator.
     */
    public static final kotlin.Unit ignoreSet(Set<String> apps) {
        Objects.requireNonNull(apps);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Calls describe() on the record and discards what it returns.
     */
    public static final kotlin.Unit consumeRecord(LogSanitizer.RequestRecord record) {
        Objects.requireNonNull(record);
        record.describe();
        return kotlin.Unit.INSTANCE;
    }

    /*
     * Serves the in-memory or stored application snapshot first, then asks the
     * device whether that revision is still current.
     */
    public final RequestHandle requestCachedApps(Function1 callback) {
        Objects.requireNonNull(callback);
        // Starting this request cancels any earlier cached-apps request still running.
        Operation operation = newOperation(USER_APPLICATIONS);
        appWorker.execute(() -> {
            // Only the cancel flag is checked here, because the operation was registered just
            // before the task was queued.
            if (operation.cancelledFlag.get()) {
                return;
            }
            CompleteApps memory = memorySnapshot;
            if (memory != null) {
                operation.cacheStatus = "memory";
                operation.revision = memory.getRevision();
                java.util.List<AppEntry> apps = memory.getApps();
                // The capacity follows Kotlin's mapCapacity with a floor of 16: for 12 apps it is
                // 12 / 0.75 + 1 = 17, while for 2 apps it is 3, which is raised to 16.
                Map<String, AppEntry> map = new java.util.LinkedHashMap<>(
                    RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(apps, 10)), 16)
                );
                for (AppEntry app : apps) {
                    map.put(app.getPackageName(), app);
                }
                appsByPackage = map;
                // This early delivery does not complete the operation; requestSnapshot then asks
                // the device about the memory revision, and an unchanged answer ends the operation
                // with no second callback.
                deliverOnUi(operation, callback, new CallResult.Success(memory));
                requestSnapshot(operation, memory.getRevision(), true, callback);
                return;
            }
            long started = System.nanoTime();
            // The store is read on appWorker, so disk access stays off the UI executor.
            CachedAppPayload cached = store.readSnapshot(deviceKey);
            operation.cacheStatus = cached == null ? "miss" : "hit";
            operation.timings.put("cache", elapsedMillis(started));
            if (cached != null) {
                operation.revision = cached.getRevision();
                operation.size = cached.getPayload().length;
                // With notifyCaller false, the stored rows are delivered through deliverOnUi and
                // the operation stays open for the device check; if decoding fails, storeSnapshot
                // clears revision so a later device failure reaches the callback.
                storeSnapshot(operation, cached.getSnapshot(), callback, false);
            }
            // A null revision asks the device for a full snapshot rather than a freshness check.
            requestSnapshot(operation, cached != null ? cached.getRevision() : null, true, callback);
        });
        // The returned handle cancels this operation and every agent call attached to it.
        return operation.request;
    }

    public final RequestHandle requestAppValues(Function1 callback) {
        Objects.requireNonNull(callback);
        Operation operation = newOperation(APPLICATIONS);
        worker.execute(() -> {
            // Unlike requestCachedApps, this checks the counter as well, so a newer request queued
            // first makes this task do nothing.
            if (!isActive(operation)) {
                return;
            }
            // Serving lastValues also sets extras, so if the following stored-values refresh
            // returns an equal map, the operation completes without a second callback.
            if (!lastValues.isEmpty()) {
                operation.cacheStatus = "memory";
                operation.extras = lastValues;
                deliverOnUi(operation, callback, new CallResult.Success(new AppPackageMap(operation.extras)));
                requestStoredValues(operation, callback);
                return;
            }
            long started = System.nanoTime();
            FastbootResponse.PropertyMap stored = store.readDeviceSnapshot(deviceKey);
            operation.timings.put("cache", elapsedMillis(started));
            if (stored != null) {
                operation.cacheStatus = "hit";
                Map map = stored.getValues();
                // toMap copies the values into a read-only map, so later changes to the stored
                // object do not reach extras or lastValues.
                operation.extras = MapsKt.toMap(map);
                lastValues = operation.extras;
                deliverOnUi(operation, callback, new CallResult.Success(new AppPackageMap(operation.extras)));
                requestStoredValues(operation, callback);
                return;
            }
            operation.cacheStatus = "miss";
            // On a store miss, fetchApps is called first, and requestStoredValues runs afterwards
            // whether that call succeeded or failed.
            operation.addDelegate(AgentDefaults.fetchApps(
                source,
                0L,
                result -> {
                    worker.execute(() -> {
                        if (!isActive(operation)) {
                            return;
                        }
                        // A fetchApps failure is not delivered; extras stays empty, so a later
                        // stored-values failure is passed to the callback instead of being treated
                        // as success.
                        if (result instanceof CallResult.Success) {
                            FastbootResponse.PropertyMap values = (FastbootResponse.PropertyMap) ((CallResult.Success) result).getValue();
                            Map map2 = values.getValues();
                            operation.extras = MapsKt.toMap(map2);
                            deliverOnUi(operation, callback, new CallResult.Success(new AppPackageMap(operation.extras)));
                        }
                        requestStoredValues(operation, callback);
                    });
                    return kotlin.Unit.INSTANCE;
                },
                1,
                null
            ));
        });
        return operation.request;
    }

    public final RequestHandle requestProcesses(Function1 callback) {
        Objects.requireNonNull(callback);
        // There is no cache for processes, so every call goes straight to the device.
        Operation operation = newOperation(PROCESSES);
        operation.addDelegate(AgentDefaults.fetchProcesses(
            source,
            0L,
            result -> {
                // Activity is not checked until finish, so a stale result is still built here and
                // then dropped there.
                worker.execute(() -> {
                    CallResult result2;
                    if (result instanceof CallResult.Success) {
                        FastbootResponse.Index stored = (FastbootResponse.Index) ((CallResult.Success) result).getValue();
                        java.util.List<FastbootResponse.IndexEntry> samples = stored.getProcesses();
                        // Largest getModified() value first.
                        java.util.List sorted = CollectionsKt.sortedWith(
                            samples,
                            new Comparator() {
                                @Override
                                public final int compare(Object a, Object b) {
                                    return ComparisonsKt.compareValues(
                                        ((FastbootResponse.IndexEntry) b).getModified(),
                                        ((FastbootResponse.IndexEntry) a).getModified()
                                    );
                                }
                            }
                        );
                        java.util.ArrayList<ProcessEntry> list = new java.util.ArrayList<>(
                            CollectionsKt.collectionSizeOrDefault(sorted, 10)
                        );
                        for (FastbootResponse.IndexEntry sample : (Iterable<FastbootResponse.IndexEntry>) sorted) {
                            String user = sample.getUser();
                            String offset = String.valueOf(sample.getOffset());
                            String length = String.valueOf(sample.getLength());
                            // The modified value is formatted as kilobytes for display, and the
                            // raw value is passed again as the last constructor argument.
                            String kb = AdbOutputParser.formatKilobytes(String.valueOf(sample.getModified()));
                            list.add(new ProcessEntry(
                                user,
                                offset,
                                length,
                                kb,
                                "-",
                                sample.getName(),
                                sample.getName(),
                                null,
                                sample.getModified()
                            ));
                        }
                        // Labels come from the most recently served application snapshot; if none
                        // has been served yet, the map is empty.
                        java.util.List processes = ProcessCounter.attachLabels(list, appsByPackage);
                        result2 = new CallResult.Success(new CompleteProcesses(
                            stored.getGeneration(),
                            stored.getTimestamp(),
                            processes
                        ));
                    } else {
                        // Only Success and Failure are expected; any other result throws inside
                        // the worker task and produces no callback.
                        if (!(result instanceof CallResult.Failure)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        result2 = (CallResult) result;
                    }
                    finish(operation, callback, result2);
                });
                return kotlin.Unit.INSTANCE;
            },
            1,
            null
        ));
        return operation.request;
    }

    public final RequestHandle requestPackages(Function1 callback) {
        Objects.requireNonNull(callback);
        Operation operation = newOperation(PACKAGES);
        operation.addDelegate(AgentDefaults.fetchPackages(
            source,
            0L,
            result -> {
                worker.execute(() -> {
                    CallResult mapped;
                    if (result instanceof CallResult.Success) {
                        // Copies the delivered iterable into a list before wrapping it.
                        java.util.List packages = CollectionsKt.toList(
                            (Iterable) ((CallResult.Success) result).getValue()
                        );
                        mapped = new CallResult.Success(new PackageList(packages));
                    } else {
                        if (!(result instanceof CallResult.Failure)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        mapped = (CallResult) result;
                    }
                    // finish drops the result if a newer packages request has started or this one
                    // was cancelled.
                    finish(operation, callback, mapped);
                });
                return kotlin.Unit.INSTANCE;
            },
            1,
            null
        ));
        return operation.request;
    }

    /*
     * The device reports whether the requested revision is still current. This
     * method translates that cache protocol into the same completion path used
     * by a newly downloaded snapshot.
     */
    public final void requestSnapshot(Operation operation, String revision, boolean fallbackToDeviceOnCacheMiss, Function1 callback) {
        // Skips the device call when the operation was cancelled or replaced while earlier steps
        // ran.
        if (!isActive(operation)) {
            return;
        }
        operation.addDelegate(AgentDefaults.fetchSnapshot(
            source,
            revision,
            0L,
            result -> {
                appWorker.execute(() -> {
                    if (!isActive(operation)) {
                        return;
                    }
                    // Once a revision has been shown, a device failure still counts as success and
                    // leaves the shown data in place; otherwise the failure goes to the caller.
                    if (result instanceof CallResult.Failure) {
                        if (operation.revision != null) {
                            completeWithStatus(operation, "success");
                            return;
                        }
                        finish(operation, callback, (CallResult) result);
                        return;
                    }
                    if ((result instanceof CallResult.Success)) {
                        try {
                            WorkbenchAppResponse response =
                                (WorkbenchAppResponse) ((CallResult.Success) result).getValue();
                            operation.size = response.getPayload().length;
                            // A not-modified answer means the device still holds
                            // response.getRevision(), which is complete only if it matches what
                            // was already shown.
                            if (response.getNotModified()) {
                                operation.cacheStatus = "hit";
                                if (Objects.equals(response.getRevision(), operation.revision)) {
                                    completeWithStatus(operation, "success");
                                    return;
                                }
                                long started = System.nanoTime();
                                CachedAppPayload cached = store.readSnapshot(deviceKey);
                                // A stored copy with a different revision is discarded rather than
                                // shown as current.
                                if (cached != null && !Objects.equals(cached.getRevision(), response.getRevision())) {
                                    cached = null;
                                }
                                operation.timings.put("cacheRead", elapsedMillis(started));
                                // Falls back to one full download with revision null and fallback
                                // false; for example, if the shown revision is r1, the device
                                // reports r2 as unchanged and the store holds r1, a single full
                                // fetch follows, and a second miss ends in failure.
                                if (cached == null && fallbackToDeviceOnCacheMiss) {
                                    operation.cacheStatus = "miss";
                                    requestSnapshot(operation, null, false, callback);
                                    return;
                                } else if (cached == null) {
                                    finish(operation, callback, new CallResult.Failure(new IOException("cached application snapshot is missing")));
                                    return;
                                } else {
                                    operation.size = cached.getPayload().length;
                                    // notifyCaller true makes the decoded rows the final callback
                                    // through finish.
                                    storeSnapshot(operation, cached.getSnapshot(), callback, true);
                                    return;
                                }
                            } else {
                                FastbootResponse.Snapshot snapshot = response.getSnapshot();
                                if (snapshot != null) {
                                    // A full snapshot carrying the already shown revision needs
                                    // neither a store write nor a second callback.
                                    if (Objects.equals(snapshot.getRevision(), operation.revision)) {
                                        completeWithStatus(operation, "success");
                                        return;
                                    } else {
                                        // "refresh" marks replacement of a revision already shown,
                                        // and "miss" marks a first load.
                                        operation.cacheStatus = operation.revision != null ? "refresh" : "miss";
                                        long started = System.nanoTime();
                                        // The payload is written to the store before decoding, so
                                        // a decode failure still leaves the new revision on disk.
                                        store.writeSnapshot(deviceKey, snapshot, response.getPayload());
                                        operation.timings.put("cacheWrite", elapsedMillis(started));
                                        storeSnapshot(operation, snapshot, callback, true);
                                    }
                                } else {
                                    throw new IOException("application snapshot is missing");
                                }
                            }
                        } catch (Throwable err) {
                            if (operation.revision != null) {
                                completeWithStatus(operation, "success");
                            } else {
                                finish(operation, callback, new CallResult.Failure(err));
                            }
                        }
                    } else {
                        // Only Success and Failure are expected results.
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                });
                return kotlin.Unit.INSTANCE;
            },
            2,
            null
        ));
    }

    public final void requestStoredValues(Operation operation, Function1 callback) {
        if (!isActive(operation)) {
            return;
        }
        operation.addDelegate(AgentDefaults.fetchStoredValues(
            source,
            0L,
            result -> {
                worker.execute(() -> {
                    if (!isActive(operation)) {
                        return;
                    }
                    // A failed refresh is silent success if values were delivered earlier, and a
                    // failure callback if nothing was shown.
                    if (!(result instanceof CallResult.Success)) {
                        if (result instanceof CallResult.Failure) {
                            if (!operation.extras.isEmpty()) {
                                completeWithStatus(operation, "success");
                            } else {
                                finish(operation, callback, (CallResult) result);
                            }
                        } else {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        return;
                    }
                    Map map = ((FastbootResponse.PropertyMap) ((CallResult.Success) result).getValue()).getValues();
                    Map map2 = MapsKt.toMap(map);
                    // The comparison is made before extras is overwritten; for example, extras
                    // {a=1} and fresh values {a=1} complete with no callback, while fresh values
                    // {a=2} are delivered.
                    boolean unchanged = Objects.equals(map2, operation.extras);
                    long started = System.nanoTime();
                    // A failed cache write does not fail the request.
                    try {
                        // The store write comes before the in-memory update, and a write error is
                        // wrapped and discarded.
                        store.writeDeviceSnapshot(deviceKey, (FastbootResponse.PropertyMap) ((CallResult.Success) result).getValue());
                    } catch (Throwable th) {
                        kotlin.ResultKt.createFailure(th);
                    }
                    operation.timings.put("cacheWrite", elapsedMillis(started));
                    operation.extras = map2;
                    // lastValues is updated even when nothing is delivered, so the next request
                    // serves these values first.
                    lastValues = map2;
                    if (unchanged) {
                        completeWithStatus(operation, "success");
                    } else {
                        finish(operation, callback, new CallResult.Success(new AppPackageMap(map2)));
                    }
                });
                return kotlin.Unit.INSTANCE;
            },
            1,
            null
        ));
    }

    /*
     * Each kind keeps one active operation: a new request cancels the previous
     * one, and only the latest identifier of a kind may deliver results.
     */
    public final Operation newOperation(byte kind) {
        // The counter for a kind is created on first use and is never removed, so ids keep rising
        // for the loader's lifetime.
        AtomicInteger counter = requestCounters
            .computeIfAbsent(kind, ignored -> new AtomicInteger());
        // The third request of a kind gets id 3, and from then on isActive rejects ids 1 and 2.
        int operationId = counter.incrementAndGet();
        // The holder lets the cancel action refer to the operation that is being built in the same
        // expression.
        var holder = new Object() {
            Operation operation;
        };
        holder.operation = new Operation(
            kind,
            operationId,
            new RequestHandle(operationId, () -> {
                holder.operation.cancelledFlag.set(true);
                // Iterates over a copy and removes each delegate before cancelling it, so a
                // concurrent addDelegate race check cannot cancel the same call twice.
                for (Object delegate : CollectionsKt.toList(holder.operation.delegates)) {
                    if (holder.operation.delegates.remove(delegate)) {
                        ((RequestHandle) delegate).cancel();
                    }
                }
                // Removes the map entry only if it still points at this operation.
                activeOperations.remove(kind, holder.operation);
                // If a record was already sent by finish or completeWithStatus, finishedFlag
                // suppresses this one.
                recordCompletion(holder.operation, "cancelled", "request_cancelled");
                return kotlin.Unit.INSTANCE;
            })
        );
        // The new operation is stored before the old one is cancelled, so the old one's
        // remove(kind, previous) finds no match and leaves the new entry in place.
        Operation previous = activeOperations.put(kind, holder.operation);
        if (previous != null) {
            RequestHandle handle = previous.request;
            if (handle != null) {
                handle.cancel();
            }
        }
        return holder.operation;
    }

    public final void cancelAll() {
        // Raising every counter first makes any queued task fail isActive even before its
        // operation's cancel runs.
        Iterator<AtomicInteger> iterator2 = requestCounters.values().iterator();
        while (iterator2.hasNext()) {
            AtomicInteger counter = (AtomicInteger) iterator2.next();
            counter.incrementAndGet();
        }
        // Iterates over a copy because each cancel removes its own entry from the map.
        Iterator<Operation> iterator = CollectionsKt.toList(activeOperations.values()).iterator();
        while (iterator.hasNext()) {
            Operation operation = (Operation) iterator.next();
            operation.request.cancel();
        }
        // Clears whatever is left, including entries added while the cancels ran.
        activeOperations.clear();
    }

    public final boolean isActive(Operation operation) {
        // An operation is active only if it is not cancelled and its id is still the newest for
        // its kind; a kind with no counter is never active.
        if (operation.cancelledFlag.get()) {
            return false;
        } else {
            AtomicInteger counter = (AtomicInteger) requestCounters.get(operation.kind);
            return counter != null && counter.get() == operation.operationId;
        }
    }

    /*
     * Builds the sorted display rows, icons included, off the UI thread: user
     * applications first, then by label, or by package name where the label is
     * blank, ignoring case.
     */
    public final void storeSnapshot(Operation operation, FastbootResponse.Snapshot snapshot, Function1 callback, boolean notifyCaller) {
        try {
            long started = System.nanoTime();
            java.util.List<FastbootResponse.FileRecord> apps = snapshot.getApps();
            Collection<AppEntry> rows = new java.util.ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
            for (FastbootResponse.FileRecord app : apps) {
                String path = app.getPackageName();
                // The category string is chosen by isArchived() alone.
                String apk = app.isArchived() ? "系统应用" : "用户应用";
                String label = app.getOwner();
                // A blank owner falls back to the text after the last dot of the package name, so
                // "com.example.notes" becomes "notes", and a name with no dot is used whole.
                String label2 = StringsKt.isBlank(label)
                    ? StringsKt.substringAfterLast(app.getPackageName(), '.', app.getPackageName())
                    : label;
                String apkPath = app.getApkPath();
                Object drawable;
                // A failed icon decode is captured as a Result failure and turned into a null
                // icon, so one bad icon does not fail the whole snapshot.
                try {
                    drawable = ((Drawable) iconDecoder.invoke(app.getIconBytes()));
                } catch (Throwable th) {
                    drawable = (kotlin.ResultKt.createFailure(th));
                }
                Drawable drawable2 = (Drawable) ((drawable instanceof kotlin.Result.Failure) ? null : drawable);
                boolean readonly = app.isReadOnly();
                boolean hidden = app.isHidden();
                rows.add(new AppEntry(path, apk, label2, apkPath, drawable2, "设备", readonly, hidden));
            }
            // User applications rank 0 and all others rank 1, so user applications sort first.
            Comparator userFirst = new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    return ComparisonsKt.compareValues(
                        ((AppEntry) a).isUserApp() ? 0 : 1,
                        ((AppEntry) b).isUserApp() ? 0 : 1
                    );
                }
            };
            Comparator label = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
            java.util.List displayApps = CollectionsKt.sortedWith(
                rows,
                new Comparator() {
                    @Override
                    public final int compare(Object a, Object b) {
                        int kind = userFirst.compare(a, b);
                        if (kind != 0) {
                            return kind;
                        }
                        String first = ((AppEntry) a).getLabel();
                        // A blank label falls back to the package name, matching the rule used
                        // when the rows were built.
                        String second = StringsKt.isBlank(first) ? ((AppEntry) a).getPackageName() : first;
                        String third = ((AppEntry) b).getLabel();
                        String fourth = StringsKt.isBlank(third) ? ((AppEntry) b).getPackageName() : third;
                        // The comparison ignores case, so "alpha" sorts before "Beta".
                        return label.compare(second, fourth);
                    }
                }
            );
            // The "decode" timing covers icon decoding, row building and sorting.
            operation.timings.put("decode", elapsedMillis(started));
            Map<String, AppEntry> map = new java.util.LinkedHashMap<>(
                RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(displayApps, 10)), 16)
            );
            Iterator<AppEntry> iterator = displayApps.iterator();
            AppEntry entry;
            while (iterator.hasNext()) {
                entry = (AppEntry) iterator.next();
                map.put(entry.getPackageName(), entry);
            }
            // The new map keeps display order and replaces the old one only after every row is
            // built.
            appsByPackage = map;
            CallResult.Success result = new CallResult.Success(new CompleteApps(snapshot.getRevision(), displayApps));
            // memorySnapshot is set before delivery, so a request started from inside the callback
            // already sees the new data.
            memorySnapshot = (CompleteApps) result.getValue();
            if (notifyCaller) {
                finish(operation, callback, result);
            } else {
                deliverOnUi(operation, callback, result);
            }
        } catch (Throwable err) {
            if (notifyCaller) {
                finish(operation, callback, new CallResult.Failure(err));
            } else {
                // On the early path there is no callback; clearing revision makes later device
                // failures reach the caller and stops a not-modified answer from matching data
                // that was never shown.
                operation.revision = null;
            }
        }
    }

    public final void deliverOnUi(Operation operation, Function1 callback, CallResult result) {
        // Checked before posting and again on the UI executor, so a cancel in between suppresses
        // the callback; this method does not complete the operation and may deliver more than
        // once.
        if (!isActive(operation)) {
            return;
        }
        uiExecutor.execute(() -> {
            if (isActive(operation)) {
                callback.invoke(result);
            }
        });
    }

    public final void completeWithStatus(Operation operation, String status) {
        // The flag is claimed before the activity check, so a stale operation is still marked
        // completed and later finish calls return early.
        if (operation.completedFlag.compareAndSet(false, true) && isActive(operation)) {
            activeOperations.remove(operation.kind, operation);
            recordCompletion(operation, status, null);
        }
    }

    public final void invalidatePackages(Set<String> packages) {
        Set<String> values = Objects.requireNonNull(packages);
        // An empty set is not passed on to appInvalidator.
        if (!values.isEmpty()) {
            appInvalidator.invoke(values);
        }
    }

    public final void finish(Operation operation, Function1 callback, CallResult result) {
        // The first caller wins completedFlag; an operation that is no longer active is marked
        // completed but produces no record or callback.
        if (!operation.completedFlag.compareAndSet(false, true) || !isActive(operation)) {
            return;
        }
        activeOperations.remove(operation.kind, operation);
        // The record is written on the calling executor before the callback is queued, so a cancel
        // in between leaves a success record with no callback.
        boolean success = result instanceof CallResult.Success;
        recordCompletion(
            operation,
            success ? "success" : "failed",
            null
        );
        uiExecutor.execute(() -> {
            if (isActive(operation)) {
                callback.invoke(result);
            }
        });
    }

    public final void recordCompletion(Operation operation, String status, String reason) {
        // Allows one record per operation across finish, completeWithStatus and cancel.
        if (!operation.finishedFlag.compareAndSet(false, true)) {
            return;
        }
        operation.timings.put("total", elapsedMillis(operation.startNanos));
        // A failing metrics sink is ignored.
        try {
            // The timings are copied into the record, so later writes to the live map do not
            // change it.
            metricsSink.invoke(new LogSanitizer.RequestRecord(
                operation.operationId,
                operationName(operation.kind),
                operation.cacheStatus,
                operation.size,
                MapsKt.toMap(operation.timings),
                status,
                reason
            ));
        } catch (Throwable th) {
            kotlin.ResultKt.createFailure(th);
        }
    }

    /**
     * Unknown kind codes map to "unknown".
     */
    public final String operationName(byte kind) {
        if (kind == USER_APPLICATIONS) return "apps";
        if (kind == PROCESSES) return "processes";
        if (kind == APPLICATIONS) return "device";
        if (kind == PACKAGES) return "usb";
        return "unknown";
    }

    public final long elapsedMillis(long startNanos) {
        // Negative elapsed time is clamped to zero, and the division truncates: 2,499,999 ns gives
        // 2 ms.
        return Math.max(System.nanoTime() - startNanos, 0L) / 1000000L;
    }
}
