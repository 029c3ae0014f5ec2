/*
 * Defines a Binder interface with one call that hands a notification, with its package name, id
 * and tag, to another process. Stub.asInterface turns an IBinder into this interface. It returns
 * the same-process object registered under DESCRIPTOR, and otherwise wraps the binder in a Proxy.
 * The proxy writes the arguments into a Parcel in a fixed order: interface token, package name,
 * id, tag, then a presence flag and the notification. It sends them as transaction 1, so the
 * receiving side must use the same code and read order.
 */
package support.notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    /**
     * The replace runs at class load and yields a dotted name. Both ends must use exactly this
     * descriptor string.
     */
    public static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void sendNotification(String packageName, int id, String tag, Notification notification) throws RemoteException;

    public abstract class Stub extends Binder implements NotificationSideChannel {
        public static NotificationSideChannel asInterface(IBinder binder) {
            // A null binder gives a null interface, not a proxy.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            // A local object that does not implement this interface also gets a proxy.
            if (localInterface == null || !(localInterface instanceof NotificationSideChannel)) {
                return new Proxy(binder);
            }
            return (NotificationSideChannel) localInterface;
        }

        public static class Proxy implements NotificationSideChannel {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendNotification(String packageName, int id, String tag, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token lets the receiving stub check that the parcel targets this
                    // interface.
                    data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    // Flags 0 are passed through to the notification's writeToParcel.
                    ParcelUtils.writeTypedObject(data, notification, 0);
                    // Transaction 1, one-way call.
                    this.remote.transact(1, data, (Parcel) null, 1);
                } finally {
                    // The finally block recycles the parcel even when transact throws. No reply
                    // parcel exists to recycle, since the call is one-way.
                    data.recycle();
                }
            }
        }
    }

    public abstract class ParcelUtils {
        public static void writeTypedObject(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObjectInternal(parcel, parcelable, flags);
        }

        // Writes a presence marker (1 or 0) followed by the object when it is not null.
        public static void writeTypedObjectInternal(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                // The reading side checks this flag before rebuilding the object, so a null
                // notification costs only the single int 0.
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
