/*
 * Builds the pairing notification for wireless ADB and hands off to the pairing service.
 * createChannel registers the silent, high-importance channel that buildNotification posts to, so
 * on API 26 and later it has to run before the notification is shown. When a scanned device is
 * given, the notification carries an inline reply action. That action sends the typed code,
 * together with the device's host, port and name, to WirelessPairingService through a
 * foreground-service PendingIntent.
 */
package com.bramerio.adbassist.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import kotlin.jvm.internal.Intrinsics;

import app.prefs.AppPreferences;

import res.ColorRes;
import res.DrawableRes;

public final class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    public final void createChannel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Notification channels exist only from API 26, so older releases skip registration and
        // rely on the builder's own priority.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Importance 4 is IMPORTANCE_HIGH, so the notification can pop up, while the sound and
        // vibration settings below keep it quiet. Creating an existing channel id again does not
        // add a second channel.
        NotificationChannel channel = new NotificationChannel("wireless_adb_pairing_input", "无线 ADB 配对", 4);
        channel.setDescription("在系统无线调试页面打开配对弹窗后输入配对码");
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }

    public final Notification buildNotification(Context context, String title, String text, ScannedAdbDevice device) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        // The channel id must match the one createChannel registers. Because the notification is
        // ongoing and not auto-cancelled, it stays until the code removes it, and only-alert-once
        // stops rebuilds with the same id from alerting again.
        Notification.Builder builder = new Notification.Builder(context, "wireless_adb_pairing_input")
                .setSmallIcon(DrawableRes.ic_notification_half_circle)
                .setColor(context.getColor(ColorRes.accent_color))
                .setContentTitle(title)
                .setPriority(1)
                .setCategory("status")
                .setVisibility(0)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
                .setOngoing(true);
        Intrinsics.checkNotNullExpressionValue(builder, "setOngoing(...)");
        // Without a device there is no target for a code, so no reply action is added.
        if (device != null) {
            builder.addAction(createPairingAction(context, device));
        }
        if (text != null) {
            builder.setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text));
        }
        Notification build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    public static Notification buildNotificationDefaults(NotificationHelper helper, Context context, String title, String text, ScannedAdbDevice device, int mask, Object marker) {
        // Bit value 4 resets text to null and bit value 8 resets device to null. For example, mask
        // 12 gives a title-only notification with no action.
        if ((mask & 4) != 0) {
            text = null;
        }
        if ((mask & 8) != 0) {
            device = null;
        }
        return helper.buildNotification(context, title, text, device);
    }

    public final int getPendingIntentFlags() {
        // From API 31 a PendingIntent must declare its mutability, and 33554432 is FLAG_MUTABLE.
        // The reply action needs it so the system can write the typed RemoteInput text into the
        // intent; earlier releases need no flag.
        if (Build.VERSION.SDK_INT >= 31) {
            return 33554432;
        }
        return 0;
    }

    public final Notification.Action createPairingAction(Context context, ScannedAdbDevice scannedAdbDevice) {
        // pairing_code is the key under which the typed text arrives in the service's RemoteInput
        // results.
        RemoteInput remoteInputBuild = new RemoteInput.Builder("pairing_code").setLabel("输入 6 位配对码").build();
        Intrinsics.checkNotNullExpressionValue(remoteInputBuild, "build(...)");
        Intent intentPutExtra = new Intent(context, WirelessPairingService.class).setAction("com.bramerio.adbassist.action.PAIR_FROM_NOTIFICATION").putExtra("pair_notification_host", scannedAdbDevice.getHost()).putExtra("pair_notification_port", scannedAdbDevice.getPort()).putExtra("pair_notification_name", scannedAdbDevice.getName());
        Intrinsics.checkNotNullExpressionValue(intentPutExtra, "putExtra(...)");
        // 134217728 is FLAG_UPDATE_CURRENT. With the fixed request code 12000 and the same action,
        // every call reuses one PendingIntent and overwrites its extras, so the button targets the
        // device passed most recently.
        Notification.Action actionBuild = new Notification.Action.Builder((Icon) null, "输入配对码", PendingIntent.getForegroundService(context, 12000, intentPutExtra, 134217728 | getPendingIntentFlags())).addRemoteInput(remoteInputBuild).build();
        Intrinsics.checkNotNullExpressionValue(actionBuild, "build(...)");
        return actionBuild;
    }

    public final void ensurePairingService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        // Both branches end in CONTROL.startPairing with the application context; the disabled
        // branch reaches it through startPairingService.
        if (!AppPreferences.INSTANCE.isPairingNotificationEnabled(context)) {
            startPairingService(context);
            return;
        }
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        WirelessPairingService.CONTROL.startPairing(applicationContext);
    }

    /**
     * Calls startPairing, which stops the service instead when the preference is off. Below API 30
     * it does nothing.
     */
    public final void startPairingService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        WirelessPairingService.CONTROL.startPairing(applicationContext);
    }
}
