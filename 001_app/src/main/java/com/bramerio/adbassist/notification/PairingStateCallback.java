package com.bramerio.adbassist.notification;

import adb.WirelessPairingState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;




/**
 * Passed to WirelessAdbManager.pair; it forwards each pairing state to onPairingStateChanged on
 * the service given at construction.
 */
public final class PairingStateCallback extends FunctionReferenceImpl implements Function1 {
    public PairingStateCallback(Object obj) {
        super(1, obj, WirelessPairingService.class, "onPairingStateChanged", "onPairingStateChanged(Lcom/bramerio/adbassist/adb/WirelessPairingState;)V", 0);
    }

    public final void onStateChanged(WirelessPairingState state) {
        Intrinsics.checkNotNullParameter(state, "p0");
        WirelessPairingService.notifyStateChanged((WirelessPairingService) receiver, state);
    }

    @Override
    public Object invoke(Object obj) {
        onStateChanged((WirelessPairingState) obj);
        return kotlin.Unit.INSTANCE;
    }
}
