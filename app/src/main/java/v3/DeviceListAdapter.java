/*
 * Renders ADB device rows and marks devices that are currently being opened. Each device is
 * identified by a string key from deviceKey. The caller pushes the set of keys being opened
 * through setSelectedKeys. bindDeviceRow then labels matching rows and disables their open button.
 */
package v3;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.model.AdbDevice;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;


import t3.IdRes;
import t3.LayoutRes;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class DeviceListAdapter extends BaseQuickAdapter {
    /**
     * Keys in deviceKey format; replaced as a whole by setSelectedKeys, never edited per device
     * here.
     */
    public final Set selectedKeys = new LinkedHashSet();

    public DeviceListAdapter(List list) {
        super(list);
    }

    public final String describeConnection(AdbDevice adbDevice) {
        // The comparison ignores case, so "usb" or "Usb" also gets the USB label; any other type
        // is shown as wireless.
        return StringsKt.equals(adbDevice.getConnectionType(), "USB", true) ? "USB ADB" : "无线 ADB";
    }

    public final String deviceKey(AdbDevice adbDevice) {
        // This comparison is exact-case. USB keys use the host alone, while others add the port:
        // host "dev" with port 5555 gives "wireless:dev:5555".
        if (Intrinsics.areEqual(adbDevice.getConnectionType(), "USB")) {
            return "usb:" + adbDevice.getHost();
        }
        return "wireless:" + adbDevice.getHost() + ':' + adbDevice.getPort();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object obj) {
        bindDeviceRow((QuickViewHolder) holder, i, (AdbDevice) obj);
    }

    @Override
    public QuickViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new QuickViewHolder(LayoutRes.item_device, parent);
    }

    public final void setSelectedKeys(Set keys) {
        // Contents are copied into this adapter's own set, so later changes to the caller's set
        // have no effect until the next call. An empty set clears every mark.
        this.selectedKeys.clear();
        this.selectedKeys.addAll(keys);
        notifyDataSetChanged();
    }

    public void bindDeviceRow(QuickViewHolder holder, int position, AdbDevice item) {
        if (item == null) {
            return;
        }
        // A device whose key is in the set is currently being opened
        boolean opening = this.selectedKeys.contains(deviceKey(item));
        holder.setText(IdRes.device_address, item.getAddress());
        holder.setText(IdRes.device_connection_type, describeConnection(item) + " · " + item.getState());
        holder.setText(IdRes.device_open_button, opening ? "打开中" : "打开");
        // While opening, the button text changes and the button cannot be pressed.
        holder.setEnabled(IdRes.device_open_button, !opening);
    }
}
