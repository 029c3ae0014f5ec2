package com.bramerio.adbassist.standin.fastboot;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the USB host side of Android under Robolectric: plugs a stand-in device into
 * ShadowUsbManager (one interface of class ff/42 with a bulk IN and a bulk OUT endpoint), plays the
 * system's permission dialog, and carries each bulkTransfer of the app to the device's
 * {@link Endpoints}. Tests and the launcher run with both shadows below in their config.
 */
public final class StandInUsb {
    /** The device end of the two bulk endpoints. A negative count means a timeout. */
    public interface Endpoints {
        int in(byte[] buffer, int offset, int length, int timeoutMillis);

        int out(byte[] buffer, int offset, int length, int timeoutMillis);
    }

    private static final Map<String, Endpoints> DEVICES = new HashMap<>();
    private static final Deque<Object[]> PERMISSION_REQUESTS = new ArrayDeque<>();

    private StandInUsb() {}

    /** Plugs in a device named like /dev/bus/usb/001/002 whose interface is ff/42/{@code protocol}. */
    public static UsbDevice attach(Context context, String deviceName, String productName, int protocol,
            Endpoints endpoints) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, 0xff, 0x42, protocol);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(deviceName, 0x18d1, 0x4ee0, 0, 0, 0, "StandIn",
                productName, "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return deviceName;
                    }
                });
        DEVICES.put(deviceName, endpoints);
        shadowOf(manager(context)).addOrUpdateUsbDevice(device, false);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Unplugs the device. */
    public static void detach(Context context, String deviceName) {
        UsbDevice device = manager(context).getDeviceList().get(deviceName);
        DEVICES.remove(deviceName);
        if (device != null) {
            shadowOf(manager(context)).removeUsbDevice(device);
            context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                    .putExtra(UsbManager.EXTRA_DEVICE, device));
        }
    }

    /**
     * Answers the oldest open permission request as the user would in the system dialog. Returns
     * false when none is open.
     */
    public static boolean answerPermission(Context context, boolean allow) throws PendingIntent.CanceledException {
        Object[] request = PERMISSION_REQUESTS.poll();
        if (request == null) {
            return false;
        }
        UsbDevice device = (UsbDevice) request[0];
        if (allow) {
            manager(context).grantPermission(device);
        }
        ((PendingIntent) request[1]).send(context, 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
        return true;
    }

    private static UsbManager manager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** UsbManager with the permission dialog: requests wait for {@link #answerPermission}. */
    @Implements(UsbManager.class)
    public static class ManagerShadow extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) {
            PERMISSION_REQUESTS.add(new Object[]{device, intent});
        }

        @Resetter
        public static void reset() {
            ShadowUsbManager.reset();
            DEVICES.clear();
            PERMISSION_REQUESTS.clear();
        }
    }

    /** UsbDeviceConnection whose bulk transfers reach the stand-in device. */
    @Implements(UsbDeviceConnection.class)
    public static class ConnectionShadow extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection realConnection;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
            Endpoints endpoints = DEVICES.get(device.getDeviceName());
            if (endpoints == null) {
                return -1;
            }
            return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                    ? endpoints.in(buffer, offset, length, timeout)
                    : endpoints.out(buffer, offset, length, timeout);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }
}
