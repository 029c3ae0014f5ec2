/*
 * Shows running processes grouped by app package in a RecyclerView with expandable group headers.
 * `items` holds the raw ProcessEntry list. ProcessGrouper.buildItems turns it, together with
 * `expandedKeys`, into `rows` of group headers and standalone process items. Item count, view type
 * and binding all read from these rows. An expanded group's processes are inflated into the
 * header's own child container rather than added as extra rows. toggleGroup and updateItems
 * rebuild rows after changing state, and `listener` receives taps on any process row.
 */
package v3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.model.ProcessEntry;

import adb.parse.AdbOutputParser;
import adb.parse.ProcessAppGroup;
import adb.parse.ProcessCounter;
import adb.parse.ProcessGrouper;
import adb.parse.ProcessListItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;



import t3.DrawableRes;
import t3.IdRes;
import t3.LayoutRes;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;




public final class ProcessListAdapter extends RecyclerView.Adapter {
    public static final Companion companion = new Companion(null);
    /**
     * Called with the tapped ProcessEntry; while null, taps on process rows do nothing.
     */
    public Function1 listener;
    /**
     * Package names of expanded groups; updateItems prunes names whose group is gone, so a
     * reappearing group starts collapsed.
     */
    public final LinkedHashSet<String> expandedKeys;
    /**
     * Mutable copy of the entries last passed in; rows are derived from it.
     */
    public List items;
    /**
     * Must be rebuilt whenever items or expandedKeys change, because getItemCount, getItemViewType
     * and onBindViewHolder all index into it.
     */
    public List rows;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holder for a standalone process row. It wraps a ProcessRowHolder so the same binding code
     * also serves child views inside group headers.
     */
    public static final class ProcessChildViewHolder extends RecyclerView.ViewHolder {
        public final ProcessRowHolder rowHolder;

        public ProcessChildViewHolder(View view) {
            super(view);
            this.rowHolder = new ProcessRowHolder(view);
        }

        public final ProcessRowHolder getRowHolder() {
            return this.rowHolder;
        }
    }

    /**
     * Looks up the views of one process row layout once, at construction. Used for standalone rows
     * and for each child view inflated in bindGroupRow.
     */
    public static final class ProcessRowHolder {
        public final View duplicateMarker;
        public final ImageView iconView;
        public final TextView labelText;
        public final View markerView;
        public final TextView memoryText;
        public final TextView nameText;
        public final TextView packageNameText;
        public final TextView pidText;
        public final TextView ppidText;
        public final View rootView;
        public final TextView tagText;
        public final TextView userText;

        public ProcessRowHolder(View view) {
            this.rootView = view;
            this.iconView = (ImageView) view.findViewById(IdRes.process_icon);
            this.labelText = (TextView) view.findViewById(IdRes.process_label);
            this.memoryText = (TextView) view.findViewById(IdRes.process_memory);
            this.pidText = (TextView) view.findViewById(IdRes.process_pid);
            this.nameText = (TextView) view.findViewById(IdRes.process_name);
            this.packageNameText = (TextView) view.findViewById(IdRes.process_package);
            this.userText = (TextView) view.findViewById(IdRes.process_user);
            this.ppidText = (TextView) view.findViewById(IdRes.process_ppid);
            this.markerView = view.findViewById(IdRes.process_marker);
            this.duplicateMarker = view.findViewById(IdRes.process_duplicate_marker);
            this.tagText = (TextView) view.findViewById(IdRes.process_tag);
        }

        public final View getDuplicateMarker() {
            return this.duplicateMarker;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getLabelText() {
            return this.labelText;
        }

        public final View getMarkerView() {
            return this.markerView;
        }

        public final TextView getMemoryText() {
            return this.memoryText;
        }

        public final TextView getNameText() {
            return this.nameText;
        }

        public final TextView getPackageNameText() {
            return this.packageNameText;
        }

        public final TextView getPidText() {
            return this.pidText;
        }

        public final TextView getPpidText() {
            return this.ppidText;
        }

        public final View getRootView() {
            return this.rootView;
        }

        public final TextView getTagText() {
            return this.tagText;
        }

        public final TextView getUserText() {
            return this.userText;
        }
    }

    /**
     * Holder for a group row. rootView is the header sub-view rather than the whole item, so only
     * taps on the header toggle the group.
     */
    public static final class ProcessGroupViewHolder extends RecyclerView.ViewHolder {
        public final View badgeView;
        public final ViewGroup childContainer;
        public final View childrenPanel;
        public final TextView countText;
        public final ImageView expandIcon;
        public final ImageView iconView;
        public final TextView memoryText;
        public final TextView processCountText;
        public final View rootView;
        public final TextView subtitleText;
        public final TextView tagText;
        public final TextView titleText;

        public ProcessGroupViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(IdRes.group_header);
            this.iconView = (ImageView) view.findViewById(IdRes.group_icon);
            this.titleText = (TextView) view.findViewById(IdRes.group_title);
            this.subtitleText = (TextView) view.findViewById(IdRes.group_subtitle);
            this.memoryText = (TextView) view.findViewById(IdRes.group_memory);
            // Optional in some layouts, so it may be null
            this.countText = (TextView) view.findViewById(IdRes.group_count_summary);
            this.tagText = (TextView) view.findViewById(IdRes.group_tag);
            this.badgeView = view.findViewById(IdRes.group_badge);
            this.processCountText = (TextView) view.findViewById(IdRes.group_process_count);
            this.expandIcon = (ImageView) view.findViewById(IdRes.group_expand_icon);
            this.childrenPanel = view.findViewById(IdRes.group_children_panel);
            this.childContainer = (ViewGroup) view.findViewById(IdRes.group_children_container);
        }

        public final View getBadgeView() {
            return this.badgeView;
        }

        public final ViewGroup getChildContainer() {
            return this.childContainer;
        }

        public final View getChildrenPanel() {
            return this.childrenPanel;
        }

        public final TextView getCountText() {
            return this.countText;
        }

        public final ImageView getExpandIcon() {
            return this.expandIcon;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getMemoryText() {
            return this.memoryText;
        }

        public final TextView getProcessCountText() {
            return this.processCountText;
        }

        public final View getRootView() {
            return this.rootView;
        }

        public final TextView getSubtitleText() {
            return this.subtitleText;
        }

        public final TextView getTagText() {
            return this.tagText;
        }

        public final TextView getTitleText() {
            return this.titleText;
        }
    }

    /**
     * Rows start with every group collapsed, because no package is expanded yet.
     */
    public ProcessListAdapter(List<? extends ProcessEntry> initialItems) {
        this.items = CollectionsKt.toMutableList(initialItems);
        this.rows = ProcessGrouper.buildItems(this.items, SetsKt.emptySet());
        this.expandedKeys = new LinkedHashSet<>();
    }

    public final void bindChildRow(ProcessChildViewHolder holder, ProcessListItem.ProcessItem item) {
        bindProcessRow(holder.getRowHolder(), item.getEntry(), item.getParentPackage());
    }

    /**
     * Recycled holders may still show another group, so every view is reset on each bind,
     * including the click listener and the child views.
     */
    public final void bindGroupRow(final ProcessGroupViewHolder holder, ProcessListItem.AppGroupItem item) {
        final ProcessAppGroup group = item.getGroup();
        holder.getTitleText().setText(group.getLabel());
        holder.getSubtitleText().setText(group.getPackageName());
        TextView memoryText = holder.getMemoryText();
        Long memoryKb = group.getMemoryKb();
        // Non-positive memory shows "-"; a positive value is formatted (2048 is passed as "2048").
        // A null result from the formatter also falls back to "-".
        String strFormatKilobytes = memoryKb.longValue() <= 0 ? null : AdbOutputParser.formatKilobytes(String.valueOf(memoryKb.longValue()));
        if (strFormatKilobytes == null) {
            strFormatKilobytes = "-";
        }
        memoryText.setText(strFormatKilobytes);
        holder.getTagText().setText("应用");
        holder.getTagText().setBackgroundResource(DrawableRes.bg_tag_accent);
        holder.getBadgeView().setVisibility(0);
        holder.getProcessCountText().setText(String.valueOf(group.getProcesses().size()));
        TextView countText = holder.getCountText();
        if (countText != null) {
            // More than one process gives the counted plural text, for example 3 gives the text
            // with 3 in it; otherwise the fixed single-process text is used.
            countText.setText(group.getProcesses().size() > 1 ? "共 " + group.getProcesses().size() + " 个进程" : "包含 1 个进程");
        }
        holder.getExpandIcon().setImageResource(item.isExpanded() ? DrawableRes.ic_collapse : DrawableRes.ic_expand);
        holder.getExpandIcon().setContentDescription(item.isExpanded() ? "收起进程" : "展开进程");
        if (group.getIcon() != null) {
            holder.getIconView().setImageDrawable(group.getIcon());
        } else {
            holder.getIconView().setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // Replaces any listener from an earlier bind and toggles by package name, which is also
        // the key stored in expandedKeys.
        holder.getRootView().setOnClickListener(view -> onGroupRowClick(this, group, view));
        holder.getChildrenPanel().setVisibility(item.isExpanded() ? 0 : 8);
        holder.getChildContainer().setVisibility(item.isExpanded() ? 0 : 8);
        // Removes child views from a previous bind before adding new ones; otherwise a recycled
        // header would show duplicates or another group's processes.
        holder.getChildContainer().removeAllViews();
        if (item.isExpanded()) {
            LayoutInflater inflater = LayoutInflater.from(holder.getChildContainer().getContext());
            int i = 0;
            for (Object obj : group.getProcesses()) {
                int i2 = i + 1;
                ProcessEntry processEntry = (ProcessEntry) obj;
                View childView = inflater.inflate(LayoutRes.item_process_child, holder.getChildContainer(), false);
                // Each child gets a fresh row holder and is bound with the group's package, so
                // labels are relative to it (main process or the ":suffix").
                ProcessRowHolder rowHolder = new ProcessRowHolder(childView);
                bindProcessRow(rowHolder, processEntry, group.getPackageName());
                // No divider below the last child process
                childView.findViewById(IdRes.process_divider).setVisibility(i == CollectionsKt.getLastIndex(group.getProcesses()) ? 8 : 0);
                holder.getChildContainer().addView(childView);
                i = i2;
            }
        }
    }

    /**
     * Tapping a group header toggles that group's expanded state.
     */
    public static final void onGroupRowClick(ProcessListAdapter adapter, ProcessAppGroup group, View view) {
        adapter.toggleGroup(group.getPackageName());
    }

    /**
     * A null parentPackage means a standalone top-level row; a non-null one means a child shown
     * inside that package's group.
     */
    public final void bindProcessRow(ProcessRowHolder holder, final ProcessEntry entry, String parentPackage) {
        String nameValue;
        String strDisplayName = displayName(entry, parentPackage);
        holder.getLabelText().setText(strDisplayName);
        holder.getMemoryText().setText(orDash(entry.getMemory()));
        holder.getPidText().setText(orDash(entry.getPid()));
        TextView nameText = holder.getNameText();
        if (parentPackage != null) {
            nameValue = orDash(entry.getName());
        } else {
            // Top-level rows show the package derived from the process name, or "-" when that is
            // blank.
            String strPackageOf = ProcessCounter.packageOf(entry.getName());
            if (!StringsKt.isBlank(strPackageOf)) {
                nameValue = strPackageOf;
            } else {
                nameValue = null;
            }
            if (nameValue == null) {
                nameValue = "-";
            }
        }
        nameText.setText(nameValue);
        holder.getPackageNameText().setText(orDash(entry.getName()));
        holder.getUserText().setText(orDash(entry.getUser()));
        holder.getPpidText().setText(orDash(entry.getPpid()));
        String strPackageOf2 = ProcessCounter.packageOf(entry.getName());
        // The marker view is shown on every row.
        holder.getMarkerView().setVisibility(0);
        // Hidden for top-level rows whose name already matches the label or package
        holder.getDuplicateMarker().setVisibility((parentPackage != null || (!Intrinsics.areEqual(entry.getName(), strDisplayName) && !Intrinsics.areEqual(entry.getName(), strPackageOf2))) ? 0 : 8);
        holder.getTagText().setText(roleLabel(entry, parentPackage));
        // App processes get the accent tag background; all others get the neutral one.
        holder.getTagText().setBackgroundResource(entry.isAppProcess() ? DrawableRes.bg_tag_accent : DrawableRes.bg_tag_neutral);
        ImageView iconView = holder.getIconView();
        // Checked because the icon view may be absent from the inflated layout.
        if (iconView != null) {
            if (entry.getIcon() != null) {
                iconView.setImageDrawable(entry.getIcon());
            } else {
                iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        }
        // Replaces the previous listener each bind so taps report this row's entry.
        holder.getRootView().setOnClickListener(view -> onProcessRowClick(this, entry, view));
    }

    /**
     * Forwards the tapped entry to the listener; with no listener set, nothing happens.
     */
    public static final void onProcessRowClick(ProcessListAdapter adapter, ProcessEntry entry, View view) {
        Function1 responseCallback = adapter.listener;
        if (responseCallback != null) {
            responseCallback.invoke(entry);
        }
    }

    public final String displayName(ProcessEntry entry, String parentPackage) {
        // Top-level rows prefer the label unless it is blank or equals the process name, otherwise
        // using shortName. For children of "com.a", "com.a" gives the main-process text and
        // "com.a:push" gives "push".
        if (parentPackage == null) {
            String label = entry.getLabel();
            if (StringsKt.isBlank(label) || Intrinsics.areEqual(label, entry.getName())) {
                label = null;
            }
            return label == null ? shortName(entry.getName()) : label;
        }
        if (Intrinsics.areEqual(entry.getName(), parentPackage)) {
            return "主进程";
        }
        if (StringsKt.startsWith(entry.getName(), parentPackage + ":", false)) {
            return entry.getName().substring(parentPackage.length() + 1);
        }
        return shortName(entry.getName());
    }

    public final String orDash(String value) {
        String result;
        // Blank values and a literal "-" both yield "-"; anything else is returned unchanged, so
        // "1234" stays "1234".
        if (StringsKt.isBlank(value)) {
            result = null;
        } else {
            result = value;
            if (Intrinsics.areEqual(value, "-")) {
                result = null;
            }
        }
        return result == null ? "-" : result;
    }

    /**
     * Children are labeled main or child by name. For top-level rows, app processes get the app
     * tag; otherwise user "system" gets the system tag, "root" gets "Root", and any other user
     * gets the generic process tag.
     */
    public final String roleLabel(ProcessEntry entry, String parentPackage) {
        String label;
        if (parentPackage != null) {
            String childLabel = "子进程";
            if (Intrinsics.areEqual(entry.getName(), parentPackage)) {
                childLabel = "主";
            }
            return childLabel;
        }
        if (!entry.isAppProcess()) {
            String userLabel = "系统";
            if (!Intrinsics.areEqual(entry.getUser(), "system")) {
                userLabel = "进程";
                if (Intrinsics.areEqual(entry.getUser(), "root")) {
                    userLabel = "Root";
                }
            }
            label = userLabel;
        } else {
            label = "应用";
        }
        return label;
    }

    /**
     * Falls back to the full name when the stripped tail is blank, as for "foo/".
     */
    public final String shortName(String name) {
        // Strip surrounding brackets and keep the part after the last '/'
        String tail = StringsKt.substringAfterLast(StringsKt.removeSuffix(StringsKt.removePrefix(name, "["), "]"), '/', StringsKt.removeSuffix(StringsKt.removePrefix(name, "["), "]"));
        return StringsKt.isBlank(tail) ? name : tail;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public final List getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Group headers are view type 0 and process items are type 1; any other row class throws.
        Object obj = this.rows.get(position);
        if (obj instanceof ProcessListItem.AppGroupItem) {
            return 0;
        }
        if (obj instanceof ProcessListItem.ProcessItem) {
            return 1;
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Rebuilds rows from the current items and expanded keys, then redraws everything, since the
     * row count may change.
     */
    public final void refreshRows() {
        this.rows = ProcessGrouper.buildItems(this.items, this.expandedKeys);
        notifyDataSetChanged();
    }

    public final void setListener(Function1<ProcessEntry, kotlin.Unit> listener) {
        this.listener = listener;
    }

    /**
     * Flips the package's expanded state, rebuilds rows, then searches for that package's header.
     */
    public final void toggleGroup(String packageName) {
        if (!this.expandedKeys.add(packageName)) {
            this.expandedKeys.remove(packageName);
        }
        this.rows = ProcessGrouper.buildItems(this.items, this.expandedKeys);
        Iterator it = this.rows.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            Object next = it.next();
            if ((next instanceof ProcessListItem.AppGroupItem) && Intrinsics.areEqual(((ProcessListItem.AppGroupItem) next).getGroup().getPackageName(), packageName)) {
                break;
            } else {
                i++;
            }
        }
        // Children are drawn inside the header, so redrawing just that header is enough when it is
        // found. If no header has this package (index -1), everything is refreshed.
        if (i >= 0) {
            notifyItemChanged(i);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the entries and keeps only expanded keys that still match an app group, then
     * rebuilds the rows.
     */
    public final void updateItems(List<? extends ProcessEntry> nextItems) {
        this.items = CollectionsKt.toMutableList(nextItems);
        Iterable groups = ProcessGrouper.groupByPackage(this.items).getAppGroups();
        Collection packageNames = new HashSet();
        for (ProcessAppGroup group : (Iterable<ProcessAppGroup>) groups) {
            packageNames.add(group.getPackageName());
        }
        // Forget expanded state of groups that disappeared
        this.expandedKeys.retainAll(packageNames);
        refreshRows();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = this.rows.get(position);
        if (obj instanceof ProcessListItem.AppGroupItem) {
            bindGroupRow((ProcessGroupViewHolder) holder, (ProcessListItem.AppGroupItem) obj);
        } else {
            if (!(obj instanceof ProcessListItem.ProcessItem)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            bindChildRow((ProcessChildViewHolder) holder, (ProcessListItem.ProcessItem) obj);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than 0 gets a process-row holder, matching getItemViewType's 1.
        if (viewType != 0) {
            View processView = inflater.inflate(LayoutRes.item_process, parent, false);
            return new ProcessChildViewHolder(processView);
        }
        View groupView = inflater.inflate(LayoutRes.item_process_group, parent, false);
        return new ProcessGroupViewHolder(groupView);
    }
}
