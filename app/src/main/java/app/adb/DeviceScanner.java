/*
 * Does the device work of the wireless flow: listDevices runs a one-shot scan, startPairing hands
 * the pairing code to SessionManager, and startConnect connects a client and then either starts
 * the agent session or tears the client down. postDelayed, pairing and agent start all go through
 * SessionManager's single serial executor, so they run one at a time in submission order.
 */
package app.adb;

import android.content.Context;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.List;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;




/**
 * AdbBackend that delegates pairing and connecting to SessionManager and scanning to
 * AdbDeviceScanner.
 */
public final class DeviceScanner implements AdbBackend {
    public static final Companion Companion = new Companion(null);
    public final Context appContext;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public DeviceScanner(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is kept so the scanner never holds an Activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void postDelayed(final Function0 action) {
        Intrinsics.checkNotNullParameter(action, "action");
        SessionManager.INSTANCE.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The 500 ms sleep runs on the serial executor's only thread, so it also holds
                    // back any pairing or agent start queued behind it.
                    Thread.sleep(500L);
                } catch (InterruptedException unused) {
                    // The interrupt flag is restored, and the action still runs even though the
                    // wait was cut short.
                    Thread.currentThread().interrupt();
                }
                action.invoke();
            }
        });
    }

    @Override
    public List<ScannedAdbDevice> listDevices() throws InterruptedException {
        AdbDeviceScanner scanner = new AdbDeviceScanner(this.appContext);
        List<ScannedAdbDevice> devices;
        try {
            devices = scanner.queryConnectDevices(AdbDeviceScanner.DEFAULT_QUERY_TIMEOUT_MS);
        } catch (Throwable error) {
            // closeFinally closes the scanner and, if closing also fails, adds that failure to the
            // original error as suppressed before it is rethrown.
            CloseableKt.closeFinally(scanner, error);
            throw error;
        }
        CloseableKt.closeFinally(scanner, null);
        return devices;
    }

    @Override
    public void startPairing(WirelessPairingRequest request, ResultCallback action) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(action, "callback");
        ScannedAdbDevice pairingDevice = request.getPairingDevice();
        // The result arrives on the serial executor's thread. Pairing uses a temporary "pair:"
        // client, so the client connected later is a different one.
        SessionManager.INSTANCE.pairWireless(pairingDevice.getHost(), pairingDevice.getPort(), request.getPairingCode(), action);
    }

    @Override
    public void startConnect(final ScannedAdbDevice device, final ResultCallback action) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(action, "callback");
        final AdbClient adbClient = SessionManager.INSTANCE.getWirelessSession(device.getHost(), device.getPort());
        adbClient.connectAsync(device.getHost(), device.getPort(), new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                // Assumes connectAsync always reports a Boolean.
                handleResult(((Boolean) obj).booleanValue());
            }

            public void handleResult(boolean z) {
                if (z) {
                    Context context = DeviceScanner.this.appContext;
                    Intrinsics.checkNotNullExpressionValue(context, "access$getAppContext$p(...)");
                    // Only queues the agent start; the callback below reports success without
                    // waiting for the agent.
                    SessionManager.INSTANCE.startSessionAsync(context, adbClient);
                } else {
                    // A failed connect removes the wireless session, so the next attempt builds a
                    // fresh client instead of reusing this one.
                    SessionManager.INSTANCE.disconnectWireless(device.getHost(), device.getPort(), null);
                }
                action.onResult(z);
            }

            @Override
            public void onError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                // An error gets the same teardown as a false result before the failure is passed
                // on.
                SessionManager.INSTANCE.disconnectWireless(device.getHost(), device.getPort(), null);
                action.onError(error);
            }
        });
    }
}
