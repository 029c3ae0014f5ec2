/*
 * Binds installed-app rows into a RecyclerView and adds an optional multi-select mode that tracks
 * apps by package name. bindAppRow draws each row. It reads `selectionMode` and `selectedPackages`
 * to dim system apps and show check marks. setSelectionMode and toggleSelection change that shared
 * state, then redraw every row. submitList prunes selections whose packages left the new list, and
 * getSelectedEntries maps the remaining package names back to entries in list order.
 */
package v3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.model.AppEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;

import t3.DrawableRes;
import t3.IdRes;
import t3.LayoutRes;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;



public final class AppListAdapter extends BaseQuickAdapter {
    /**
     * Holds package names rather than AppEntry objects, so a selection survives when submitList
     * brings new entry objects for the same packages.
     */
    public final LinkedHashSet selectedPackages = new LinkedHashSet();
    /**
     * Read by bindAppRow on every bind; change it through setSelectionMode so the set is cleared
     * and all rows are redrawn.
     */
    public boolean selectionMode;

    public AppListAdapter(List list) {
        super(list);
    }

    public void bindAppRow(QuickViewHolder holder, int position, AppEntry item) {
        String label;
        String status;
        // A null item leaves the recycled row showing whatever it last held.
        if (item == null) {
            return;
        }
        // A blank label falls back to the package name, so the title line is never empty when a
        // package name exists.
        if (StringsKt.isBlank(item.getLabel())) {
            label = item.getPackageName();
        } else {
            label = item.getLabel();
        }
        holder.setText(IdRes.app_label, label);
        holder.setText(IdRes.app_package, item.getPackageName());
        holder.setText(IdRes.app_type_tag, item.isUserApp() ? "用户" : "系统");
        holder.setBackgroundResource(IdRes.app_type_tag, item.isUserApp() ? DrawableRes.bg_tag_accent : DrawableRes.bg_tag_neutral);
        View statusView = holder.getView(IdRes.app_status);
        // Disabled takes precedence over suspended: an app that is both shows the disabled text.
        // An enabled, unsuspended app gets an empty status, which hides the view below.
        if (!item.getEnabled()) {
            status = "已停用";
        } else if (!item.getSuspended()) {
            status = "";
        } else {
            status = "已冻结";
        }
        // 8 is View.GONE and 0 is View.VISIBLE.
        statusView.setVisibility(StringsKt.isBlank(status) ? 8 : 0);
        holder.setText(IdRes.app_status, status);
        Drawable icon = item.getIcon();
        if (icon != null) {
            holder.setImageDrawable(IdRes.app_icon, icon);
        } else {
            // Entries without an icon get the platform's default app icon.
            holder.setImageResource(IdRes.app_icon, android.R.drawable.sym_def_app_icon);
        }
        // In selection mode only user apps can be picked, so system apps are dimmed
        holder.itemView.setAlpha((!this.selectionMode || item.isUserApp()) ? 1.0f : 0.45f);
        // The check badge exists only in selection mode; outside it, the badge is gone regardless
        // of the set's contents.
        holder.getView(IdRes.app_check).setVisibility(this.selectionMode ? 0 : 8);
        // Text and background both come from the same membership test, so a selected row shows a
        // check mark on the accent background.
        holder.setText(IdRes.app_check, this.selectedPackages.contains(item.getPackageName()) ? "✓" : "");
        holder.setBackgroundResource(IdRes.app_check, this.selectedPackages.contains(item.getPackageName()) ? DrawableRes.bg_tag_accent : DrawableRes.bg_tag_neutral);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object obj) {
        bindAppRow((QuickViewHolder) holder, i, (AppEntry) obj);
    }

    @Override
    public QuickViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new QuickViewHolder(LayoutRes.item_app, parent);
    }

    /**
     * Result follows adapter item order, not selection order: selecting B then A in a list [A, B]
     * returns [A, B].
     */
    public final List getSelectedEntries() {
        Iterable<AppEntry> items = getItems();
        ArrayList arrayList = new ArrayList();
        for (AppEntry appEntry : items) {
            if (this.selectedPackages.contains(appEntry.getPackageName())) {
                arrayList.add(appEntry);
            }
        }
        return arrayList;
    }

    public final boolean getSelectionMode() {
        return this.selectionMode;
    }

    @Override
    public void submitList(List list) {
        Iterable entries = list;
        // A null list is treated as empty, so every selection is dropped before the base class
        // receives the null.
        if (list == null) {
            entries = CollectionsKt.emptyList();
        }
        // The size only presizes the list (10 if the size is unknown); one package name is added
        // per entry.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            arrayList.add(((AppEntry) it.next()).getPackageName());
        }
        // Drop selections whose packages are no longer in the list
        this.selectedPackages.retainAll(CollectionsKt.toSet(arrayList));
        super.submitList(list);
    }

    /**
     * Leaving selection mode empties the set, so re-entering starts with nothing selected. Every
     * row's alpha and badge depend on the mode, hence the full refresh.
     */
    public final void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        if (!enabled) {
            this.selectedPackages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false without changing anything when not in selection mode or when the app is a
     * system app; true means the selection flipped.
     */
    public final boolean toggleSelection(AppEntry item) {
        if (!this.selectionMode || !item.isUserApp()) {
            return false;
        }
        // add returns false when the package is already present, which turns this into a toggle: a
        // second tap removes it.
        if (!this.selectedPackages.add(item.getPackageName())) {
            this.selectedPackages.remove(item.getPackageName());
        }
        notifyDataSetChanged();
        return true;
    }
}
