package com.bramerio.adbassist.notification;

import adb.WirelessPairingState;

import m5.l_2;

import n5.j_2;
import n5.k_2;

import x4.o_2;

/**
 * Passed to WirelessAdbManager.pair; it forwards each pairing state to onPairingStateChanged on
 * the service given at construction.
 */
public final class PairingStateCallback extends j_2 implements l_2 {
    public PairingStateCallback(Object obj) {
        super(1, obj, WirelessPairingService.class, "onPairingStateChanged", "onPairingStateChanged(Lcom/bramerio/adbassist/adb/WirelessPairingState;)V", 0);
    }

    public final void onStateChanged(WirelessPairingState state) {
        k_2.e(state, "p0");
        WirelessPairingService.notifyStateChanged((WirelessPairingService) e, state);
    }

    @Override
    public Object g(Object obj) {
        onStateChanged((WirelessPairingState) obj);
        return o_2.a;
    }
}
