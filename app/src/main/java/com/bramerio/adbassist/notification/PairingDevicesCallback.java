/*
 * Wraps a WirelessPairingService as a one-argument Kotlin function, which startScanner hands to
 * the scanner as its devices listener. invoke casts its argument to List, rejects null, passes the
 * list to the service through notifyDevicesChanged and returns Unit.
 */
package com.bramerio.adbassist.notification;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;




public final class PairingDevicesCallback extends FunctionReferenceImpl implements Function1 {
    public PairingDevicesCallback(Object obj) {
        super(1, obj, WirelessPairingService.class, "onPairingDevicesChanged", "onPairingDevicesChanged(Ljava/util/List;)V", 0);
    }

    public final void onDevicesChanged(List list) {
        Intrinsics.checkNotNullParameter(list, "p0");
        WirelessPairingService.notifyDevicesChanged((WirelessPairingService) receiver, list);
    }

    @Override
    public Object invoke(Object obj) {
        onDevicesChanged((List) obj);
        return kotlin.Unit.INSTANCE;
    }
}
