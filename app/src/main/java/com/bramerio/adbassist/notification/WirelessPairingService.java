/*
 * Runs a foreground service that watches for wireless ADB pairing services and keeps one
 * notification (ID 1101) up to date, so the user can answer a pairing code from it. Intents sent
 * by ServiceControl start, pause or resume discovery. An AdbDeviceScanner feeds device lists into
 * onPairingDevicesChanged, which picks a target with selectTarget and shows it. A notification
 * reply arrives as PAIR_FROM_NOTIFICATION, and handlePairFromNotification hands the device and
 * code to WirelessAdbManager, while onPairingStateChanged turns each ConnectState into a
 * notification. Shared state is guarded by lock, and while pairingDevice is set, discovery updates
 * no longer replace the notification.
 */
package com.bramerio.adbassist.notification;

import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.adb.AdbDeviceScanner;
import app.adb.ConnectState;
import app.adb.WirelessAdbManager;
import app.adb.WirelessPairingRequest;
import app.prefs.AppPreferences;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;





public final class WirelessPairingService extends Service {

    /**
     * Static entry point for starting, pausing or stopping this service.
     */
    public static final ServiceControl CONTROL = new ServiceControl(null);

    /**
     * Created in onCreate and used only by handlePairFromNotification to run a pairing. It stays
     * unset if onCreate stopped early because the pairing notification preference was off.
     */
    public WirelessAdbManager coordinator;

    /**
     * Set by pauseDiscovery and cleared by resumeDiscovery under lock. While true, scanner updates
     * are ignored and notification replies only re-show the paused message.
     */
    public boolean paused;

    /**
     * Non-null only while discovery runs: startScanner creates it once, and pauseDiscovery and
     * onDestroy close and clear it.
     */
    public AdbDeviceScanner scanner;

    /**
     * Latest list from the scanner, emptied on pause; selectTarget picks from it.
     */
    public List devices = CollectionsKt.emptyList();

    /**
     * Target currently offered in the notification. selectTarget keeps it while its address is
     * still advertised, and onPairingFailed puts the failed device back here so it is offered
     * again.
     */
    public ScannedAdbDevice selectedDevice;

    /**
     * Device whose pairing is in progress. While set, refreshTarget and onPairingDevicesChanged
     * leave the progress notification alone, until finishPairing or onPairingFailed clears it.
     */
    public ScannedAdbDevice pairingDevice;

    /**
     * Content last posted, compared in publishNotification so identical updates are not posted
     * again.
     */
    public PublishedNotification lastNotification;

    /**
     * Read without the lock by publishNotification. Once onDestroy sets it, nothing more is
     * posted, so late callbacks cannot bring back the cancelled notification.
     */
    public volatile boolean destroyed;

    /**
     * Guards paused, devices, selectedDevice, pairingDevice, excludedAddresses and
     * lastNotification; notifications are posted after leaving it.
     */
    public final Object lock = new Object();

    /**
     * Main-thread handler used only for the delayed finishPairing; onDestroy removes its pending
     * callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Addresses of pairing services that were already handled and should not be offered again.
    public final Set excludedAddresses = new LinkedHashSet<>();

    /**
     * Each method does nothing below API level 30. pausePairing and startPairing turn into
     * stopPairing when the pairing notification preference is off. Otherwise they deliver their
     * action through startForegroundService, which creates the service if needed, and onCreate
     * then calls startForeground as that requires.
     */
    public static final class ServiceControl {
        public ServiceControl(DefaultConstructorMarker marker) {
            this();
        }

        public final void pausePairing(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (Build.VERSION.SDK_INT < 30) {
                return;
            }
            if (!AppPreferences.INSTANCE.isPairingNotificationEnabled(context)) {
                stopPairing(context);
                return;
            }
            // If the service is not running yet, this starts it: onCreate shows the searching
            // notification first and onStartCommand then pauses.
            Intent intent = new Intent(context, WirelessPairingService.class).setAction("com.bramerio.adbassist.action.PAUSE_PAIRING_DISCOVERY");
            Intrinsics.checkNotNullExpressionValue(intent, "setAction(...)");
            ContextCompat.startForegroundService(context, intent);
        }

        public final void startPairing(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (Build.VERSION.SDK_INT < 30) {
                return;
            }
            if (!AppPreferences.INSTANCE.isPairingNotificationEnabled(context)) {
                stopPairing(context);
                return;
            }
            // onStartCommand has no branch for this action, so it reaches resumeDiscovery like any
            // unrecognised action.
            Intent intent = new Intent(context, WirelessPairingService.class).setAction("com.bramerio.adbassist.action.START_PAIRING_SERVICE");
            Intrinsics.checkNotNullExpressionValue(intent, "setAction(...)");
            ContextCompat.startForegroundService(context, intent);
        }

        public final void stopPairing(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (Build.VERSION.SDK_INT < 30) {
                return;
            }
            context.stopService(new Intent(context, WirelessPairingService.class));
            // Cancels the shared notification ID here too; onDestroy also cancels it when the
            // service was running.
            NotificationManagerCompat.from(context).cancel(1101);
        }

        public ServiceControl() {
        }
    }

    /**
     * Snapshot of a posted notification: title, optional message and optional target address.
     * Equality over all three fields, with nulls allowed for the last two, decides whether
     * publishNotification skips an update.
     */
    public static final class PublishedNotification {

        public final String title;

        public final String message;

        public final String targetAddress;

        public PublishedNotification(String title, String message, String targetAddress) {
            Intrinsics.checkNotNullParameter(title, "title");
            this.title = title;
            this.message = message;
            this.targetAddress = targetAddress;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PublishedNotification)) {
                return false;
            }
            PublishedNotification other = (PublishedNotification) obj;
            if (!Intrinsics.areEqual(this.title, other.title) || !Intrinsics.areEqual(this.message, other.message) || !Intrinsics.areEqual(this.targetAddress, other.targetAddress)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Chains the fields with factor 31 and counts null as 0. For hashes t, m and a the
            // result is (t*31 + m)*31 + a, so equal objects hash alike.
            int titleHash = this.title.hashCode() * 31;
            String message = this.message;
            int messageHash = (titleHash + (message == null ? 0 : message.hashCode())) * 31;
            String targetAddress = this.targetAddress;
            return messageHash + (targetAddress != null ? targetAddress.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "PublishedNotification(title=" + this.title + ", message=" + this.message + ", targetAddress=" + this.targetAddress + ")";
        }
    }

    /**
     * Lets PairingDevicesCallback reach onPairingDevicesChanged through a static call.
     */
    public static final void notifyDevicesChanged(WirelessPairingService service, List list) {
        service.onPairingDevicesChanged(list);
    }

    public static final void notifyStateChanged(WirelessPairingService service, ConnectState state) {
        service.onPairingStateChanged(state);
    }

    /**
     * Searching shows only the given message. For a device target, a null message is replaced by
     * the target address. Any other PairingSelection type ends in an exception.
     */
    public final void showTarget(PairingSelection pairingTarget, String str) {
        if (Intrinsics.areEqual(pairingTarget, PairingSelection.Searching.INSTANCE)) {
            // Bit 4 drops the device, so the searching notification carries no target address; the
            // title comes from describeSelection.
            publishNotification$default(this, PairingSelectionKt.describeSelection(pairingTarget), str, null, 4, null);
        } else {
            if (!(pairingTarget instanceof PairingSelection.Found)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            PairingSelection.Found deviceTarget = (PairingSelection.Found) pairingTarget;
            // Passing the device makes its address part of the dedupe key and hands it to the
            // notification builder.
            publishNotification(PairingSelectionKt.describeSelection(pairingTarget), str != null ? str : "目标：" + deviceTarget.getDevice().getAddress(), deviceTarget.getDevice());
        }
    }

    public final void refreshTarget(String str) {
        PairingSelection target;
        synchronized (this.lock) {
            // An ongoing pairing owns the notification, so nothing is shown and the passed message
            // is dropped.
            if (this.pairingDevice != null) {
                return;
            }
            // When paused, selectTarget is not consulted and the paused message replaces the
            // notification, ignoring str.
            if (this.paused) {
                target = null;
            } else {
                target = selectTarget();
            }
        }
        if (target == null) {
            showPaused();
        } else {
            showTarget(target, str);
        }
    }

    public final void resumeDiscovery() {
        boolean showSearching;
        synchronized (this.lock) {
            boolean wasPaused = this.paused;
            this.paused = false;
            // Searching is shown only when coming out of a pause with no pairing running. On a
            // first start onCreate already posted it, and repeated resumes keep whatever target is
            // showing.
            showSearching = wasPaused && this.pairingDevice == null;
        }
        // Runs even when not paused, since startScanner does nothing once a scanner exists.
        startScanner();
        if (showSearching) {
            publishNotification$default(this, "正在搜索配对服务", null, null, 6, null);
        }
    }

    public final void startScanner() {
        // Creates the scanner at most once; its device lists flow through PairingDevicesCallback
        // into onPairingDevicesChanged.
        if (this.scanner != null) {
            return;
        }
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        AdbDeviceScanner adbDeviceScanner = new AdbDeviceScanner(applicationContext);
        adbDeviceScanner.setDevicesListener(new PairingDevicesCallback(this));
        this.scanner = adbDeviceScanner;
    }

    // Keeps the previously offered service while it is still advertised, otherwise picks a new one.
    public final PairingSelection selectTarget() {
        PairingSelection pairingTarget;
        Object next;
        // Callers hold lock. The loop looks for the first PAIR-mode entry with the stored target's
        // address that has not been excluded.
        ScannedAdbDevice selected = this.selectedDevice;
        if (selected != null) {
            Iterator it = this.devices.iterator();
            while (true) {
                pairingTarget = null;
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                ScannedAdbDevice candidate = (ScannedAdbDevice) next;
                if (candidate.getMode() == ScannedAdbDevice.Mode.PAIR && Intrinsics.areEqual(candidate.getAddress(), selected.getAddress()) && !this.excludedAddresses.contains(candidate.getAddress())) {
                    break;
                }
            }
            ScannedAdbDevice match = (ScannedAdbDevice) next;
            if (match != null) {
                pairingTarget = new PairingSelection.Found(match);
            }
            // The fresh list entry replaces the stored one, so later notifications use its current
            // data.
            if (pairingTarget != null) {
                this.selectedDevice = match;
                return pairingTarget;
            }
        }
        // Otherwise the choice falls to selectPairingTarget with the exclusions. selectedDevice
        // becomes its device, or null when the result is not Found.
        PairingSelection selectedTarget = PairingSelectionKt.selectPairingTarget(this.devices, this.excludedAddresses);
        PairingSelection.Found deviceTarget = selectedTarget instanceof PairingSelection.Found ? (PairingSelection.Found) selectedTarget : null;
        this.selectedDevice = deviceTarget != null ? deviceTarget.getDevice() : null;
        return selectedTarget;
    }

    public final void onPairingStateChanged(ConnectState state) {
        ScannedAdbDevice scannedAdbDevice;
        // Reads the target under the lock. With no pairing in progress the state is ignored, for
        // example a late report after finishPairing.
        synchronized (this.lock) {
            scannedAdbDevice = this.pairingDevice;
        }
        if (scannedAdbDevice == null) {
            return;
        }
        String str = "目标：" + scannedAdbDevice.getAddress();
        if (Intrinsics.areEqual(state, ConnectState.Pairing.INSTANCE)) {
            publishNotification$default(this, "正在配对", str, null, 4, null);
            return;
        }
        if (Intrinsics.areEqual(state, ConnectState.DiscoveringConnectService.INSTANCE)) {
            publishNotification$default(this, "配对成功，正在查找连接端口", str, null, 4, null);
            return;
        }
        // Uses the address carried by the state rather than the pairing target.
        if (state instanceof ConnectState.Connecting) {
            publishNotification$default(this, "正在连接设备", "目标：" + ((ConnectState.Connecting) state).getDevice().getAddress(), null, 4, null);
            return;
        }
        if (state instanceof ConnectState.Connected) {
            publishNotification$default(this, "已连接设备", ((ConnectState.Connected) state).getDevice().getAddress(), null, 4, null);
            // Connected, ConnectServiceNotFound and ConnectFailed end the pairing: the message
            // stays for 1200 ms before finishPairing moves on.
            scheduleFinish();
            return;
        }
        if (state instanceof ConnectState.PairingFailed) {
            // Without a usable error text a generic retry message is shown; otherwise the summary
            // follows the failure prefix.
            String summary = errorSummary(((ConnectState.PairingFailed) state).getError());
            onPairingFailed(summary == null ? "配对失败，请重试" : "配对失败：" + summary);
            return;
        }
        if (Intrinsics.areEqual(state, ConnectState.ConnectServiceNotFound.INSTANCE)) {
            publishNotification$default(this, "配对成功，未找到连接服务", "请确认无线调试仍处于开启状态", null, 4, null);
            scheduleFinish();
        } else if (state instanceof ConnectState.ConnectFailed) {
            String summary = errorSummary(((ConnectState.ConnectFailed) state).getError());
            publishNotification$default(this, "配对成功，自动连接失败", summary == null ? "请确认无线调试仍处于开启状态" : summary, null, 4, null);
            scheduleFinish();
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    public final void pauseDiscovery() {
        boolean idle;
        synchronized (this.lock) {
            // pairingDevice is left as is, so an ongoing pairing still reports progress through
            // onPairingStateChanged.
            this.paused = true;
            this.devices = CollectionsKt.emptyList();
            this.selectedDevice = null;
            idle = this.pairingDevice == null;
        }
        // Closing and clearing the scanner lets the next resumeDiscovery create a new one.
        AdbDeviceScanner adbDeviceScanner = this.scanner;
        if (adbDeviceScanner != null) {
            adbDeviceScanner.close();
        }
        this.scanner = null;
        // The paused message is skipped during a pairing so its progress notification is not
        // overwritten.
        if (idle) {
            showPaused();
        }
    }

    public final void showPaused() {
        publishNotification$default(this, "配对搜索已暂停", null, null, 6, null);
    }

    public final void scheduleFinish() {
        // The 1200 ms delay keeps the final result readable before refreshTarget replaces it.
        // onDestroy drops this callback if the service ends first.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                WirelessPairingService.finishPairing(WirelessPairingService.this);
            }
        }, 1200L);
    }

    public final String errorSummary(Throwable th) {
        String message;
        String trimmed;
        // Returns null for a null throwable, a null message or a message that is blank after
        // trimming. Otherwise it returns at most the first 80 characters of the trimmed text, so "
        // timed out  " becomes "timed out".
        if (th == null || (message = th.getMessage()) == null || (trimmed = StringsKt.trim(message).toString()) == null || trimmed.length() <= 0) {
            return null;
        }
        return StringsKt.take(trimmed, 80);
    }

    public static final void finishPairing(WirelessPairingService wirelessPairingService) {
        synchronized (wirelessPairingService.lock) {
            ScannedAdbDevice scannedAdbDevice = wirelessPairingService.pairingDevice;
            if (scannedAdbDevice != null) {
                // Excluding the paired address stops it from being offered again while it stays
                // advertised; onPairingDevicesChanged forgets it once a scan no longer lists it.
                wirelessPairingService.excludedAddresses.add(scannedAdbDevice.getAddress());
            }
            wirelessPairingService.pairingDevice = null;
            wirelessPairingService.selectedDevice = null;
        }
        // Bit 1 passes no message, so the next target, or the paused notification, is shown
        // without extra text.
        refreshTarget$default(wirelessPairingService, null, 1, null);
    }

    /**
     * Used as the body of the background thread started in onDestroy.
     */
    public static final kotlin.Unit closeScanner(AdbDeviceScanner adbDeviceScanner) {
        adbDeviceScanner.close();
        return kotlin.Unit.INSTANCE;
    }

    public final void onPairingFailed(String str) {
        synchronized (this.lock) {
            // Unlike finishPairing, this does not exclude the failed device but stores it as the
            // selection. selectTarget then offers it again if it is still advertised, and the user
            // can retry with a new code.
            this.selectedDevice = this.pairingDevice;
            this.pairingDevice = null;
        }
        refreshTarget(str);
    }

    public final void publishNotification(String str, String str2, ScannedAdbDevice scannedAdbDevice) {
        // Nothing is posted after onDestroy or while the pairing notification preference is off.
        if (this.destroyed) {
            return;
        }
        if (AppPreferences.INSTANCE.isPairingNotificationEnabled(this)) {
            PublishedNotification notification = new PublishedNotification(str, str2, scannedAdbDevice != null ? scannedAdbDevice.getAddress() : null);
            boolean changed;
            synchronized (this.lock) {
                // Equal content is skipped. The new snapshot is recorded before posting, so
                // concurrent callers compare against it.
                changed = !Intrinsics.areEqual(this.lastNotification, notification);
                if (changed) {
                    this.lastNotification = notification;
                }
            }
            if (!changed) {
                return;
            }
            Object result;
            // Any Throwable from building or posting is caught, so a failed notify does not escape
            // to the caller.
            try {
                NotificationManagerCompat.from(this).notify(1101, NotificationHelper.INSTANCE.buildNotification(this, str, str2, scannedAdbDevice));
                result = kotlin.Unit.INSTANCE;
            } catch (Throwable th) {
                result = kotlin.ResultKt.createFailure(th);
            }
            // Forget a notification that could not be posted so the next attempt is not skipped.
            if ((result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null) != null) {
                synchronized (this.lock) {
                    // Cleared only if no newer notification replaced this one meanwhile.
                    if (Intrinsics.areEqual(this.lastNotification, notification)) {
                        this.lastNotification = null;
                    }
                }
            }
        }
    }

    /**
     * Each set bit in mask replaces one argument with null: 2 the message, 4 the device. For
     * example, 4 keeps title and message, and 6 keeps only the title.
     */
    public static void publishNotification$default(WirelessPairingService wirelessPairingService, String str, String str2, ScannedAdbDevice scannedAdbDevice, int mask, Object marker) {
        if ((mask & 2) != 0) {
            str2 = null;
        }
        if ((mask & 4) != 0) {
            scannedAdbDevice = null;
        }
        wirelessPairingService.publishNotification(str, str2, scannedAdbDevice);
    }

    public static void showTarget$default(WirelessPairingService wirelessPairingService, PairingSelection pairingTarget, String str, int mask, Object marker) {
        wirelessPairingService.showTarget(pairingTarget, (mask & 2) != 0 ? null : str);
    }

    /**
     * Bit 1 replaces the message with null; showTarget$default does the same with bit 2.
     */
    public static void refreshTarget$default(WirelessPairingService wirelessPairingService, String str, int mask, Object marker) {
        wirelessPairingService.refreshTarget((mask & 1) != 0 ? null : str);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With the preference off the service stops before startForeground, so coordinator stays
        // unset.
        if (!AppPreferences.INSTANCE.isPairingNotificationEnabled(this)) {
            stopSelf();
            return;
        }
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.coordinator = new WirelessAdbManager(applicationContext);
        NotificationHelper helper = NotificationHelper.INSTANCE;
        helper.createChannel(this);
        // Promotes the service to foreground with the searching message under ID 1101. notify and
        // cancel reuse that ID, so every update replaces this single notification.
        startForeground(1101, NotificationHelper.buildNotificationDefaults(helper, this, "正在搜索配对服务", null, null, 12, null));
        // Recording the posted content makes an identical first publish a no-op.
        this.lastNotification = new PublishedNotification("正在搜索配对服务", null, null);
    }

    @Override
    public void onDestroy() {
        // Set first so callbacks arriving during or after teardown post nothing.
        this.destroyed = true;
        // Drops a pending finishPairing so it cannot run on a destroyed service.
        this.handler.removeCallbacksAndMessages(null);
        AdbDeviceScanner adbDeviceScanner = this.scanner;
        this.scanner = null;
        // 1 is STOP_FOREGROUND_REMOVE, which also removes the foreground notification.
        stopForeground(1);
        NotificationManagerCompat.from(this).cancel(1101);
        if (adbDeviceScanner != null) {
            // The scanner is closed on a daemon thread named pairing-scanner-close, so onDestroy
            // does not wait for the close to finish.
            ThreadsKt.thread(true, true, null, "pairing-scanner-close", -1, () -> closeScanner(adbDeviceScanner));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning 2 (START_NOT_STICKY) keeps the system from restarting a service the user
        // turned off.
        if (!AppPreferences.INSTANCE.isPairingNotificationEnabled(this)) {
            stopSelf(startId);
            return 2;
        }
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            int actionHash = action.hashCode();
            // The hashCode comparison only preselects. Each branch confirms with equals, so a
            // mismatch or an unknown action falls back to resumeDiscovery.
            if (actionHash != -535826288) {
                if (actionHash == -1938659525 && action.equals("com.bramerio.adbassist.action.PAIR_FROM_NOTIFICATION")) {
                    handlePairFromNotification(intent);
                } else {
                    resumeDiscovery();
                }
            } else if (action.equals("com.bramerio.adbassist.action.PAUSE_PAIRING_DISCOVERY")) {
                pauseDiscovery();
            } else {
                resumeDiscovery();
            }
        } else {
            // A null intent, as the system delivers on a sticky restart, also resumes discovery.
            resumeDiscovery();
        }
        // 1 is START_STICKY: a running discovery is restarted after the process is killed, a
        // paused one is not.
        return this.paused ? 2 : 1;
    }

    public final void handlePairFromNotification(Intent intent) {
        boolean isPaused;
        synchronized (this.lock) {
            isPaused = this.paused;
        }
        // While paused no pairing starts, and the reply is answered with the paused message.
        if (isPaused) {
            showPaused();
            return;
        }
        Bundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
        // extractPairingCode yields null for an unusable reply, which leads to the format hint
        // below.
        String pairingCode = PairingSelectionKt.extractPairingCode(resultsFromIntent != null ? resultsFromIntent.getCharSequence("pairing_code") : null);
        ScannedAdbDevice requestedDevice = deviceFromIntent(intent);
        ScannedAdbDevice scannedAdbDevice = null;
        // Missing or invalid host and port extras mean the notification no longer matches, so the
        // current target is shown with a re-entry hint.
        if (requestedDevice == null) {
            refreshTarget("配对服务已变化，请重新输入");
            return;
        }
        if (pairingCode == null) {
            // Mask 2 drops only the message, so the hint keeps the device and the notification is
            // built for the same target.
            publishNotification$default(this, "配对码必须是 6 位数字", null, requestedDevice, 2, null);
            return;
        }
        synchronized (this.lock) {
            if (this.pairingDevice == null) {
                ScannedAdbDevice selected = this.selectedDevice;
                // The reply is accepted only when no pairing runs and it targets the currently
                // selected address, or nothing is selected. A stale reply for an earlier target is
                // rejected.
                if (selected == null || Intrinsics.areEqual(selected != null ? selected.getAddress() : null, requestedDevice.getAddress())) {
                    this.pairingDevice = requestedDevice;
                    // Clearing the selection hands the notification to the pairing until
                    // finishPairing or onPairingFailed.
                    this.selectedDevice = null;
                    scannedAdbDevice = requestedDevice;
                }
            }
        }
        if (scannedAdbDevice == null) {
            refreshTarget("配对服务已变化，请重新输入");
            return;
        }
        publishNotification$default(this, "正在配对", "目标：" + scannedAdbDevice.getAddress(), null, 4, null);
        WirelessAdbManager wirelessAdbManager = this.coordinator;
        if (wirelessAdbManager == null) {
            // Throws when onCreate returned before creating the coordinator.
            Intrinsics.throwUninitializedPropertyAccessException("coordinator");
            wirelessAdbManager = null;
        }
        // The request carries the claimed device and the validated code.
        wirelessAdbManager.pair(new WirelessPairingRequest(scannedAdbDevice, pairingCode), new PairingStateCallback(this));
    }

    public final void onPairingDevicesChanged(List list) {
        PairingSelection target;
        synchronized (this.lock) {
            // While paused, scanner updates are dropped entirely, so devices stays empty as
            // pauseDiscovery left it.
            if (this.paused) {
                return;
            }
            this.devices = list;
            Collection addresses = new LinkedHashSet<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                addresses.add(((ScannedAdbDevice) it.next()).getAddress());
            }
            // Keeps only exclusions whose address is still listed. With excluded {A} and a list
            // holding only B, A is forgotten and offered again if it reappears later.
            this.excludedAddresses.retainAll(addresses);
            // During a pairing the list is stored, but the notification is left alone.
            if (this.pairingDevice != null) {
                return;
            }
            target = selectTarget();
        }
        // Bit 2: the target is shown with no extra message.
        showTarget$default(this, target, null, 2, null);
    }

    public final ScannedAdbDevice deviceFromIntent(Intent intent) {
        String stringExtra = intent.getStringExtra("pair_notification_host");
        if (stringExtra == null || StringsKt.isBlank(stringExtra)) {
            stringExtra = null;
        }
        if (stringExtra == null) {
            return null;
        }
        int port = intent.getIntExtra("pair_notification_port", -1);
        // Only ports 1 to 65535 are accepted; the -1 default for a missing extra, 0 and 65536 all
        // give null.
        if (port < 1 || port >= 65536) {
            return null;
        }
        String name = intent.getStringExtra("pair_notification_name");
        // A missing name becomes an empty string, and the mode is always PAIR.
        return new ScannedAdbDevice(stringExtra, port, name == null ? "" : name, ScannedAdbDevice.Mode.PAIR);
    }
}
