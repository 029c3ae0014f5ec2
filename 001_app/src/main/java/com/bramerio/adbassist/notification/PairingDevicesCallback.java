package com.bramerio.adbassist.notification;

import java.util.List;

import m5.l_2;

import n5.j_2;
import n5.k_2;

import x4.o_2;

/**
 * Set as the scanner's devices listener; it forwards each device list to onPairingDevicesChanged
 * on the service given at construction.
 */
public final class PairingDevicesCallback extends j_2 implements l_2 {
    public PairingDevicesCallback(Object obj) {
        super(1, obj, WirelessPairingService.class, "onPairingDevicesChanged", "onPairingDevicesChanged(Ljava/util/List;)V", 0);
    }

    public final void onDevicesChanged(List list) {
        k_2.e(list, "p0");
        WirelessPairingService.notifyDevicesChanged((WirelessPairingService) e, list);
    }

    @Override
    public Object g(Object obj) {
        onDevicesChanged((List) obj);
        return o_2.a;
    }
}
