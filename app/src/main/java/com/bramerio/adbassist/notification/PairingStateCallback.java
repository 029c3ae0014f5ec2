/*
 * Turns the service into a Kotlin one-argument function object: invoke casts its argument to
 * ConnectState and passes it through the service's static notifyStateChanged bridge.
 */
package com.bramerio.adbassist.notification;

import app.adb.ConnectState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;




/**
 * Passed to WirelessAdbManager.pair; it forwards each pairing state to onPairingStateChanged on
 * the service given at construction.
 */
public final class PairingStateCallback extends FunctionReferenceImpl implements Function1 {
    public PairingStateCallback(Object obj) {
        // The bound obj becomes receiver, which onStateChanged casts back to
        // WirelessPairingService, so it must be that service.
        super(1, obj, WirelessPairingService.class, "onPairingStateChanged", "onPairingStateChanged(Lapp/adb/ConnectState;)V", 0);
    }

    public final void onStateChanged(ConnectState state) {
        Intrinsics.checkNotNullParameter(state, "p0");
        WirelessPairingService.notifyStateChanged((WirelessPairingService) receiver, state);
    }

    @Override
    public Object invoke(Object obj) {
        onStateChanged((ConnectState) obj);
        // Function1 must return a value, so Unit is returned.
        return kotlin.Unit.INSTANCE;
    }
}
