/*
 * Drives wireless ADB pairing and then connect through an AdbBackend, reporting each stage to a
 * state callback. A successful pairing leads PairCallback into connectDevice at attempt 1, while a
 * false result or an error ends with PairingFailed. connectDevice lists devices, matches the
 * paired service with findMatchingDevice and starts the backend connect. Every discovery or
 * connect failure passes through retryOrFail, which reschedules connectDevice while attempt is
 * below RETRY_LIMIT and otherwise reports ConnectFailed or ConnectServiceNotFound.
 */
package app.adb;

import android.content.Context;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;




/**
 * Runs pairing and then connect, reporting each stage through onStateChanged.invoke.
 */
public final class WirelessAdbManager {
    public static final Companion Companion = new Companion();
    /**
     * Attempts count from 1, so a limit of 2 allows two rounds: a failure at attempt 1 schedules
     * attempt 2, and a failure at attempt 2 reports the final state.
     */
    private static final int RETRY_LIMIT = 2;

    public final AdbBackend backend;

    public WirelessAdbManager(Context context) {
        // The backend is a DeviceScanner built on the application context.
        this(new DeviceScanner(context.getApplicationContext()));
    }

    public WirelessAdbManager(AdbBackend backend) {
        this.backend = backend;
    }

    public final void pair(WirelessPairingRequest request, Function1 onStateChanged) {
        // Pairing is reported synchronously, before the backend call starts.
        onStateChanged.invoke(ConnectState.Pairing.INSTANCE);
        backend.startPairing(request, new PairCallback(onStateChanged, this, request));
    }

    /**
     * Static entry the nested callbacks use to reach retryOrFail.
     */
    public static final void reportFailure(
            WirelessAdbManager manager,
            ScannedAdbDevice targetDevice,
            Function1 onStateChanged,
            int attempt,
            boolean pairingSucceeded,
            Throwable error
    ) {
        manager.retryOrFail(targetDevice, onStateChanged, attempt, pairingSucceeded, error);
    }

    public final void connectDevice(
            ScannedAdbDevice targetDevice,
            Function1 onStateChanged,
            int attempt,
            boolean pairingSucceeded,
            Throwable error
    ) {
        // A listing that throws is caught and goes to retryOrFail below with its exception, so
        // running out of retries reports ConnectFailed with that cause.
        onStateChanged.invoke(ConnectState.DiscoveringConnectService.INSTANCE);
        // Holds either the device list or a kotlin.Result.Failure wrapping the thrown exception,
        // told apart on the next line.
        Object result;
        try {
            result = backend.listDevices();
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        if ((result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null) == null) {
            List<ScannedAdbDevice> mdnsDevices = (List<ScannedAdbDevice>) result;
            ScannedAdbDevice connectDevice = DeviceMatcherKt.findMatchingDevice(targetDevice, mdnsDevices);
            // With no matching service, the incoming flag and error pass on unchanged, so if every
            // round after pairing finds no match the final state is ConnectServiceNotFound.
            if (connectDevice == null) {
                retryOrFail(
                        targetDevice,
                        onStateChanged,
                        attempt,
                        pairingSucceeded,
                        error
                );
                return;
            }
            onStateChanged.invoke(new ConnectState.Connecting(connectDevice));
            // ConnectCallback keeps both the matched service, reported on success, and the
            // original target, used again when a retry rediscovers.
            backend.startConnect(
                    connectDevice,
                    new ConnectCallback(
                            onStateChanged,
                            connectDevice,
                            this,
                            targetDevice,
                            attempt
                    )
            );
            return;
        }
        retryOrFail(
                targetDevice,
                onStateChanged,
                attempt,
                true,
                ((kotlin.Result.Failure) result).exception
        );
    }

    public final void retryOrFail(
            ScannedAdbDevice targetDevice,
            Function1 onStateChanged,
            int attempt,
            boolean pairingSucceeded,
            Throwable error
    ) {
        if (attempt < RETRY_LIMIT) {
            // The wait is whatever backend.postDelayed applies; the retry rediscovers with the
            // same target, flag and error, and returns Unit to satisfy Function0.
            backend.postDelayed(() -> {
                connectDevice(targetDevice, onStateChanged, attempt + 1, pairingSucceeded, error);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        // The flag is true when set by ConnectCallback or by a listing that threw, meaning a
        // connect attempt reached the backend or the listing itself failed.
        if (pairingSucceeded) {
            onStateChanged.invoke(new ConnectState.ConnectFailed(error));
        } else {
            onStateChanged.invoke(ConnectState.ConnectServiceNotFound.INSTANCE);
        }
    }

    public static final class PairCallback implements ResultCallback {
        public final Function1 callback;
        public final WirelessAdbManager manager;
        public final WirelessPairingRequest request;

        public PairCallback(Function1 callback, WirelessAdbManager manager, WirelessPairingRequest request) {
            this.callback = callback;
            this.manager = manager;
            this.request = request;
        }

        @Override
        public void onResult(final Object result) {
            // The result must be a non-null Boolean, since it is unboxed here.
            handleResult((boolean) result);
        }

        public void handleResult(final boolean paired) {
            if (!paired) {
                callback.invoke(new ConnectState.PairingFailed(null));
                return;
            }
            // Discovery starts at attempt 1 with the flag false and no error, matching against the
            // pairing service.
            manager.connectDevice(request.getPairingDevice(), callback, 1, false, null);
        }

        @Override
        public void onError(final Throwable error) {
            Intrinsics.checkNotNullParameter(error, "error");
            // Pairing errors end the flow with PairingFailed; pairing itself is never retried.
            callback.invoke(new ConnectState.PairingFailed(error));
        }
    }

    public static final class ConnectCallback implements ResultCallback {
        public final Function1 callback;
        public final ScannedAdbDevice match;
        public final WirelessAdbManager manager;
        public final ScannedAdbDevice device;
        public final int attempt;

        public ConnectCallback(
                Function1 callback,
                ScannedAdbDevice match,
                WirelessAdbManager manager,
                ScannedAdbDevice device,
                int attempt
        ) {
            this.callback = callback;
            this.match = match;
            this.manager = manager;
            this.device = device;
            this.attempt = attempt;
        }

        @Override
        public void onResult(final Object result) {
            handleResult((boolean) result);
        }

        public void handleResult(final boolean connected) {
            if (connected) {
                callback.invoke(new ConnectState.Connected(match));
            } else {
                // A false result retries with the flag true and no cause, so running out of
                // attempts this way yields ConnectFailed with a null error.
                reportFailure(manager, device, callback, attempt, true, null);
            }
        }

        @Override
        public void onError(final Throwable error) {
            Intrinsics.checkNotNullParameter(error, "error");
            // A thrown error retries the same way but carries the error into the eventual
            // ConnectFailed.
            reportFailure(manager, device, callback, attempt, true, error);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
