/*
 * Shows log entries in a list with a toolbar for picking a source app, a buffer and a level limit,
 * plus a search box, and sends each resulting filter to the host. The host is the attaching
 * context when it implements ScreenCallbacks. The fragment calls it for filter changes, saving,
 * play, clearing and source loading. The host pushes entries, sources, file state and stream state
 * back through the public setters. Each picker stores its choice in selectedSourceId,
 * selectedBuffer or selectedLevel, then calls refreshHeader to update the labels and applyFilters
 * to rebuild the LogFilter. Code that touches the view checks binding, which is null before
 * onCreateView and after onDestroyView.
 */
package com.bramerio.adbassist.workbench.page;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.shape.ShapeLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import adapter.LogEntryAdapter;
import app.ui.binding.SwitchEditBinding;
import app.logcat.LogFileNames;
import app.logcat.LogFilter;
import app.logcat.LogGrouper;
import app.logcat.LogLevel;
import app.logcat.LogSource;
import app.logcat.StreamState;
import res.ColorRes;
import res.DrawableRes;
import app.ui2.AppListViews;
import app.ui2.LogChoiceItem;
import app.ui2.ScreenCallbacks;
import app.ui.UiUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class WorkbenchLogFragment extends Fragment {
    /**
     * bufferNames and bufferLabels are parallel lists: the buffer dialog, onBufferPicked and
     * refreshHeader all map between them by index, so both must keep the same length and order.
     * Index 0 pairs the blank name, meaning no buffer restriction, with the label for all buffers.
     */
    public static final List<String> bufferNames = CollectionsKt.listOf(new String[]{"", "main", "system", "crash"});
    public static final List<String> bufferLabels = CollectionsKt.listOf(new String[]{"全部", "main", "system", "crash"});

    public static final Companion Companion = new Companion(null);
    /**
     * The adapter colours rows through levelLabelRes. It is a field, so it outlives each view and
     * is detached from the RecyclerView in onDestroyView.
     */
    public final LogEntryAdapter adapter = new LogEntryAdapter(this::levelLabelRes);
    /**
     * Starts as the default name built in the constructor and is replaced by setActiveFile.
     * onSaveChanged sends it to the host with the switch state.
     */
    public String activeFileName;
    public SwitchEditBinding binding;
    /**
     * True while a source load started by loadSources is waiting for the host. It blocks repeated
     * loads and is cleared in onTaskFinished or onDestroyView.
     */
    public boolean busy;
    public ScreenCallbacks host;
    /**
     * Null means no level limit. It is passed unchanged to LogGrouper.levelsUpTo and shown as the
     * all label in the header.
     */
    public LogLevel selectedLevel;
    public String selectedBuffer = "";
    public List<LogSource> sources = CollectionsKt.emptyList();
    /**
     * Holds a LogSource process name, matched against getProcessName. A blank value, or one that
     * matches no source, means all apps.
     */
    public String selectedSourceId = "";
    /**
     * Set only while setActiveFile changes the save switch, so that onSaveChanged does not send
     * host-driven changes back to the host.
     */
    public boolean suppressListener;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }
    }

    public WorkbenchLogFragment() {
        // The starting file name comes from LogFileNames with no explicit arguments. onViewCreated
        // shows it until the host calls setActiveFile.
        String buildFileName$default = LogFileNames.buildFileName$default(null, null, 3, null);
        this.activeFileName = buildFileName$default;
    }

    /**
     * Rebuilds the full LogFilter from the current selections and sends it to the host, or does
     * nothing without a host. The source becomes its pid set, or an empty set when no source
     * matches (as when all apps is selected). The buffer becomes a one-element set, or an empty
     * set when blank. The level becomes the set from levelsUpTo. The query is the search text, or
     * "" when the view is gone.
     */
    public final void applyFilters() {
        Object obj;
        Set set;
        // Linear search for the first source whose process name equals selectedSourceId. The same
        // lookup appears in refreshHeader and showSourceDialog.
        Iterator it = this.sources.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            if (Intrinsics.areEqual(((LogSource) next).getProcessName(), this.selectedSourceId)) {
                obj = next;
                break;
            }
        }
        LogSource logSource = (LogSource) obj;
        ScreenCallbacks screenCallbacks = this.host;
        if (screenCallbacks != null) {
            if (logSource == null || (set = logSource.getPids()) == null) {
                set = SetsKt.emptySet();
            }
            // A blank buffer name means no buffer restriction.
            String buffer = this.selectedBuffer;
            if (buffer == null || StringsKt.isBlank(buffer)) {
                buffer = null;
            }
            Set bufferSet = buffer != null ? SetsKt.setOf(buffer) : null;
            if (bufferSet == null) {
                bufferSet = SetsKt.emptySet();
            }
            Set levels = LogGrouper.levelsUpTo(this.selectedLevel);
            String query = null;
            SwitchEditBinding switchEditBinding = this.binding;
            if (switchEditBinding != null) {
                EditText editText = switchEditBinding.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        query = text.toString();
                    }
                }
            }
            screenCallbacks.onFilterChanged(new LogFilter(set, bufferSet, levels, query == null ? "" : query));
        }
    }

    /**
     * Throws when the view does not exist. Methods that can run outside the view lifetime read
     * binding and check it for null instead.
     */
    public final SwitchEditBinding requireBinding() {
        SwitchEditBinding switchEditBinding = this.binding;
        Intrinsics.checkNotNull(switchEditBinding);
        return switchEditBinding;
    }

    /**
     * Maps a level to the colour used for its row and its chip. Null, the all-levels entry, gets
     * colorAll, and ERROR and FATAL share colorError.
     */
    public final int levelLabelRes(LogLevel logLevel) {
        if (logLevel == null) {
            return ColorRes.colorAll;
        }
        switch (logLevel) {
            case VERBOSE:
                return ColorRes.colorVerbose;
            case DEBUG:
                return ColorRes.colorDebug;
            case INFO:
                return ColorRes.colorInfo;
            case WARN:
                return ColorRes.colorWarn;
            case ERROR:
            case FATAL:
                return ColorRes.colorError;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Chip position i counts the all entry at 0, so i - 1 indexes the level list. For i = 0,
     * getOrNull(-1) gives null (no limit); for i = 3, it picks list element 2. The dialog is read
     * from the holder because the holder is filled only after show() returns.
     */
    public static final kotlin.Unit onLevelPicked(WorkbenchLogFragment workbenchLogFragment, List<? extends LogLevel> list, Ref.ObjectRef dialogHolder, int i) {
        workbenchLogFragment.selectedLevel = (LogLevel) CollectionsKt.getOrNull(list, i - 1);
        workbenchLogFragment.refreshHeader();
        workbenchLogFragment.applyFilters();
        AppCompatDialog appCompatDialog = (AlertDialog) dialogHolder.element;
        if (appCompatDialog != null) {
            appCompatDialog.dismiss();
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Uses the same position offset as onLevelPicked: position 0, the all-apps entry, gives
     * getOrNull(-1) = null and stores "". Position k stores the process name of sources[k - 1].
     */
    public static final kotlin.Unit onSourcePicked(WorkbenchLogFragment workbenchLogFragment, Ref.ObjectRef dialogHolder, int i) {
        String processName;
        LogSource logSource = (LogSource) CollectionsKt.getOrNull(workbenchLogFragment.sources, i - 1);
        if (logSource != null) {
            processName = logSource.getProcessName();
        } else {
            processName = null;
        }
        if (processName == null) {
            processName = "";
        }
        workbenchLogFragment.selectedSourceId = processName;
        workbenchLogFragment.refreshHeader();
        workbenchLogFragment.applyFilters();
        AppCompatDialog appCompatDialog = (AlertDialog) dialogHolder.element;
        if (appCompatDialog != null) {
            appCompatDialog.dismiss();
        }
        return kotlin.Unit.INSTANCE;
    }

    public static final void onSearchTextChanged(WorkbenchLogFragment workbenchLogFragment) {
        workbenchLogFragment.applyFilters();
    }

    /**
     * Runs when the host finishes the task started by loadSources. It clears busy and
     * re-enables the 应用 button. If the view is gone it returns without re-enabling or opening a
     * dialog, and the source dialog opens only while the fragment is still added.
     */
    public static final kotlin.Unit onTaskFinished(WorkbenchLogFragment workbenchLogFragment) {
        // Cleared first so another load is allowed even when the view is gone and the method
        // returns early.
        workbenchLogFragment.busy = false;
        SwitchEditBinding switchEditBinding = workbenchLogFragment.binding;
        if (switchEditBinding == null) {
            return kotlin.Unit.INSTANCE;
        }
        switchEditBinding.shapeFive.setEnabled(true);
        if (workbenchLogFragment.isAdded()) {
            workbenchLogFragment.showSourceDialog();
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Runs after being posted. It returns if the view was recreated or destroyed after posting,
     * which makes binding differ from the captured one. It checks the auto-scroll switch again
     * because it may have been turned off in between. Then it scrolls to the last adapter
     * position.
     */
    public static final void scrollToBottom(WorkbenchLogFragment workbenchLogFragment, SwitchEditBinding switchEditBinding) {
        RecyclerView.LayoutManager layoutManager;
        if (workbenchLogFragment.binding != switchEditBinding) {
            return;
        }
        if (switchEditBinding.switchFirst.isChecked() && (layoutManager = switchEditBinding.recyclerView.getLayoutManager()) != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPosition(workbenchLogFragment.adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Tapping the container toggles the save switch, and the switch's checked-change listener then
     * calls onSaveChanged.
     */
    public static final void onSaveClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        workbenchLogFragment.requireBinding().switchSecond.toggle();
    }

    public static final void onAutoScrollClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        workbenchLogFragment.requireBinding().switchFirst.toggle();
    }

    /**
     * Forwards user changes of the save switch to the host with the current file name. Changes
     * made inside setActiveFile are dropped through suppressListener.
     */
    public static final void onSaveChanged(WorkbenchLogFragment workbenchLogFragment, CompoundButton compoundButton, boolean z) {
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        if (!workbenchLogFragment.suppressListener) {
            ScreenCallbacks screenCallbacks = workbenchLogFragment.host;
            if (screenCallbacks != null) {
                screenCallbacks.onSaveChanged(z, workbenchLogFragment.activeFileName);
            }
        }
    }

    public static final void onPlayClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        ScreenCallbacks screenCallbacks = workbenchLogFragment.host;
        if (screenCallbacks != null) {
            screenCallbacks.onPlay();
        }
    }

    /**
     * Empties the local list at once, then asks the host to clear its own log.
     */
    public static final void onClearClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        workbenchLogFragment.adapter.replaceAll(CollectionsKt.emptyList());
        ScreenCallbacks screenCallbacks = workbenchLogFragment.host;
        if (screenCallbacks != null) {
            screenCallbacks.onClearLog();
        }
    }

    public static final void onAppsClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        workbenchLogFragment.loadSources();
    }

    public static final void onBufferClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        workbenchLogFragment.showBufferDialog();
    }

    public static final void onLevelClick(WorkbenchLogFragment workbenchLogFragment, View view) {
        workbenchLogFragment.showLevelDialog();
    }

    /**
     * i indexes bufferNames directly, because the dialog lists bufferLabels in the same order.
     */
    public static final void onBufferPicked(WorkbenchLogFragment workbenchLogFragment, DialogInterface dialogInterface, int i) {
        workbenchLogFragment.selectedBuffer = bufferNames.get(i);
        workbenchLogFragment.refreshHeader();
        workbenchLogFragment.applyFilters();
        dialogInterface.dismiss();
    }

    /**
     * Updates the three header labels from the selections. The source falls back to the all-apps
     * text when nothing matches, and the level falls back to the all text when it is null. Returns
     * early without a view, so it is safe to call from host callbacks.
     */
    public final void refreshHeader() {
        Object obj;
        Object obj2;
        if (this.binding == null) {
            return;
        }
        TextView textView = requireBinding().textFive;
        Iterator it = this.sources.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            if (Intrinsics.areEqual(((LogSource) next).getProcessName(), this.selectedSourceId)) {
                obj = next;
                break;
            }
        }
        LogSource logSource = (LogSource) obj;
        if (logSource == null || (obj2 = logSource.getDisplayLabel()) == null) {
            obj2 = "全部应用";
        }
        textView.setText((CharSequence) obj2);
        // An unknown buffer gives indexOf -1, which is raised to 0. Example: "system" gives index
        // 2 and that label, while any value not in bufferNames shows the all-buffers label.
        requireBinding().textOne.setText(bufferLabels.get(RangesKt.coerceAtLeast(bufferNames.indexOf(this.selectedBuffer), 0)));
        TextView textView2 = requireBinding().textThree;
        LogLevel logLevel = this.selectedLevel;
        if (logLevel == null || (obj2 = logLevel.getLabel()) == null) {
            obj2 = "全部";
        }
        textView2.setText((CharSequence) obj2);
    }

    /**
     * Scrolls only when there is a view, auto-scroll is on and the list has rows. The scroll is
     * posted to the RecyclerView so it runs after the adapter change has been handled, and the
     * captured binding lets scrollToBottom detect a view that was replaced.
     */
    public final void scrollToBottomIfNeeded() {
        final SwitchEditBinding switchEditBinding = this.binding;
        if (switchEditBinding != null && switchEditBinding.switchFirst.isChecked() && this.adapter.getItemCount() != 0) {
            switchEditBinding.recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    scrollToBottom(WorkbenchLogFragment.this, switchEditBinding);
                }
            });
        }
    }

    public final void showBufferDialog() {
        // Preselects the current buffer. A value not in bufferNames preselects entry 0.
        final int coerceAtLeast = RangesKt.coerceAtLeast(bufferNames.indexOf(this.selectedBuffer), 0);
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        UiUtils.createDialogBuilder(requireContext).setTitle("选择缓冲区").setSingleChoiceItems((CharSequence[]) bufferLabels.toArray(new String[0]), coerceAtLeast, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                onBufferPicked(WorkbenchLogFragment.this, dialogInterface, i);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Shows the level picker as a chip list: entry 0 for all levels, then
     * LogGrouper.nonFatalLevels in order. The preselected chip is the selected level's index plus
     * one. A null level, or one not in that list, preselects chip 0. Example: a level at index 2
     * of the list preselects chip 3.
     */
    public final void showLevelDialog() {
        String label;
        String valueOf;
        List levels = LogGrouper.nonFatalLevels();
        LogLevel logLevel = this.selectedLevel;
        int i = 0;
        if (logLevel != null) {
            Integer num = levels.indexOf(logLevel);
            if (num.intValue() < 0) {
                num = null;
            }
            if (num != null) {
                i = num.intValue() + 1;
            } else {
                i = 0;
            }
        }
        // Index 0 is the entry for all levels.
        List plus = CollectionsKt.plus(CollectionsKt.listOf((Object) null), (Iterable) levels);
        Iterable iterable = plus;
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Object next : iterable) {
            LogLevel logLevel2 = (LogLevel) next;
            if (logLevel2 == null || (label = logLevel2.getTitle()) == null) {
                label = "全部级别";
            }
            if (logLevel2 == null || (valueOf = String.valueOf(logLevel2.getBadge())) == null) {
                valueOf = "ALL";
            }
            // Each chip carries a title, badge text and the colour from levelLabelRes. The null
            // entry gets the all-levels texts and colorAll.
            arrayList.add(new LogChoiceItem(label, null, null, null, null, null, valueOf, levelLabelRes(logLevel2), 62, null));
        }
        final List list = (List) arrayList;
        // Filled only after show() returns; the chip callback reads it at click time to dismiss
        // the dialog.
        final Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        View createChipList = AppListViews.createChipList(requireContext, list, i, position -> onLevelPicked(this, levels, dialogHolder, (Integer) position));
        Context requireContext2 = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext(...)");
        dialogHolder.element = UiUtils.createDialogBuilder(requireContext2).setTitle("选择日志级别").setView(createChipList).setNegativeButton("取消", null).show();
    }

    /**
     * Shows the source picker with a fixed all-apps entry followed by one entry per source. The
     * search for the selected source yields -1 when it is absent, and i + 1 raised to at least 0
     * turns that into entry 0. Example: a selected source at index 4 preselects entry 5, and a
     * missing one preselects entry 0.
     */
    public final void showSourceDialog() {
        List arrayList;
        Iterable iterable = this.sources;
        int i = 0;
        Iterator it = iterable.iterator();
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(((LogSource) it.next()).getProcessName(), this.selectedSourceId)) {
                break;
            } else {
                i++;
            }
        }
        final int coerceAtLeast = RangesKt.coerceAtLeast(i + 1, 0);
        List listOf = CollectionsKt.listOf(new LogChoiceItem("全部应用", "当前全部应用进程", null, null, null, Integer.valueOf(DrawableRes.icApp), null, 0, 220, null));
        iterable = this.sources;
        arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Object next : iterable) {
            LogSource logSource = (LogSource) next;
            // Each source entry shows its label, process tag, pid summary, description and icon.
            arrayList.add(new LogChoiceItem(logSource.getDisplayLabel(), logSource.getProcessTag(), logSource.pidSummary(), logSource.describe(), logSource.getIcon(), Integer.valueOf(DrawableRes.icApp), null, 0, 192, null));
        }
        final List plus = CollectionsKt.plus(listOf, (Iterable) arrayList);
        final Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        final View createFilterableList = AppListViews.createFilterableList(requireContext, plus, coerceAtLeast, position -> onSourcePicked(this, dialogHolder, (Integer) position));
        Context requireContext2 = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext(...)");
        dialogHolder.element = UiUtils.createDialogBuilder(requireContext2).setTitle("选择应用").setView(createFilterableList).setNegativeButton("取消", null).show();
    }

    /**
     * Ignores taps while a load is pending. Without a host it opens the dialog with the sources it
     * already has. Otherwise it marks busy, disables the button and asks the host to load, and
     * onTaskFinished reopens the dialog when the host reports completion.
     */
    public final void loadSources() {
        if (this.busy) {
            return;
        }
        ScreenCallbacks screenCallbacks = this.host;
        if (screenCallbacks == null) {
            showSourceDialog();
            return;
        }
        // The 应用 button stays disabled until onTaskFinished re-enables it.
        this.busy = true;
        SwitchEditBinding switchEditBinding = this.binding;
        if (switchEditBinding != null) {
            View view = switchEditBinding.shapeFive;
            if (view != null) {
                view.setEnabled(false);
            }
        }
        screenCallbacks.onLoadSources(() -> onTaskFinished(this));
    }

    /**
     * Wires the save row to the save switch, the auto-scroll row to the auto-scroll switch, the
     * save switch to onSaveChanged, and the play and clear buttons to the host actions.
     */
    public final void bindClickListeners() {
        requireBinding().shapeSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSaveClick(WorkbenchLogFragment.this, view);
            }
        });
        requireBinding().shapeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAutoScrollClick(WorkbenchLogFragment.this, view);
            }
        });
        requireBinding().switchSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                onSaveChanged(WorkbenchLogFragment.this, compoundButton, z);
            }
        });
        requireBinding().shapeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPlayClick(WorkbenchLogFragment.this, view);
            }
        });
        requireBinding().shapeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onClearClick(WorkbenchLogFragment.this, view);
            }
        });
    }

    /**
     * Each edit of the search text rebuilds and resends the filter. Only afterTextChanged does any
     * work.
     */
    public final void bindSearchWatcher() {
        requireBinding().editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                onSearchTextChanged(WorkbenchLogFragment.this);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
    }

    /**
     * Wires the source, buffer and level buttons to their pickers. Source goes through loadSources
     * so the host can refresh the list first.
     */
    public final void bindToolbarListeners() {
        requireBinding().shapeFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAppsClick(WorkbenchLogFragment.this, view);
            }
        });
        requireBinding().shapeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBufferClick(WorkbenchLogFragment.this, view);
            }
        });
        requireBinding().shapeFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onLevelClick(WorkbenchLogFragment.this, view);
            }
        });
    }

    /**
     * Called with new entries; an empty list does nothing. When auto-scroll is off and a row is
     * visible, it records the first visible position and that row's top offset. It then gets a
     * count from adapter.countAdded and scrolls back by that count. Example: first visible 10 at
     * top -20 with a count of 3 scrolls to position 7 at offset -20. With auto-scroll on, or
     * nothing visible, it falls back to scrollToBottomIfNeeded.
     */
    public final void keepScrollPosition(List list) {
        Intrinsics.checkNotNullParameter(list, "entries");
        if (!list.isEmpty()) {
            SwitchEditBinding switchEditBinding = this.binding;
            if (switchEditBinding == null) {
                return;
            }
            LinearLayoutManager linearLayoutManager;
            int top;
            RecyclerView.LayoutManager layoutManager = switchEditBinding.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                linearLayoutManager = (LinearLayoutManager) layoutManager;
            } else {
                linearLayoutManager = null;
            }
            // Position is -1 when auto-scroll is on, the layout manager is not a
            // LinearLayoutManager, or no row is visible.
            int i = switchEditBinding.switchFirst.isChecked() ^ true ? linearLayoutManager != null ? linearLayoutManager.findFirstVisibleItemPosition() : -1 : -1;
            View findViewByPosition;
            if (i != -1 && linearLayoutManager != null && (findViewByPosition = linearLayoutManager.findViewByPosition(i)) != null) {
                top = findViewByPosition.getTop();
            } else {
                top = 0;
            }
            final int countAdded = this.adapter.countAdded(list);
            if (switchEditBinding.switchFirst.isChecked() || i == -1) {
                scrollToBottomIfNeeded();
            } else if (linearLayoutManager != null) {
                // Keep the first visible row at the same offset.
                linearLayoutManager.scrollToPositionWithOffset(RangesKt.coerceAtLeast(i - countAdded, 0), top);
            }
        }
    }

    /**
     * Called by the host. The name is stored even without a view, so onViewCreated can show it
     * later. suppressListener is set around setChecked so the change does not come back through
     * onSaveChanged.
     */
    public final void setActiveFile(boolean z, String str) {
        Intrinsics.checkNotNullParameter(str, "activeFileName");
        this.activeFileName = str;
        SwitchEditBinding switchEditBinding = this.binding;
        if (switchEditBinding != null) {
            this.suppressListener = true;
            switchEditBinding.textTwo.setText(str);
            switchEditBinding.switchSecond.setChecked(z);
            this.suppressListener = false;
        }
    }

    /**
     * Replaces every row, then scrolls to the end if auto-scroll is on.
     */
    public final void setEntries(List list) {
        Intrinsics.checkNotNullParameter(list, "entries");
        this.adapter.replaceAll(list);
        scrollToBottomIfNeeded();
    }

    /**
     * Stores the new list and clears a selection whose process name is no longer present. With a
     * view, it refreshes the header and resends the filter, because the pid set for the same
     * source may have changed.
     */
    public final void setSources(List<LogSource> list) {
        Intrinsics.checkNotNullParameter(list, "newSources");
        this.sources = list;
        // Clear the selection when the selected source is no longer listed.
        if (!StringsKt.isBlank(this.selectedSourceId)) {
            List list2 = this.sources;
            boolean found = false;
            if (!Objects.nonNull(list2) || !list2.isEmpty()) {
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    if (Intrinsics.areEqual(((LogSource) it.next()).getProcessName(), this.selectedSourceId)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                this.selectedSourceId = "";
            }
        }
        if (this.binding != null) {
            refreshHeader();
            applyFilters();
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The host is kept only when the context implements ScreenCallbacks. Otherwise it is null,
        // and every host call in the fragment is skipped.
        this.host = context instanceof ScreenCallbacks ? (ScreenCallbacks) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned root itself.
        this.binding = SwitchEditBinding.inflate(layoutInflater, viewGroup, false);
        ShapeLinearLayout shapeLinearLayout = requireBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(shapeLinearLayout, "getRoot(...)");
        return shapeLinearLayout;
    }

    @Override
    public void onDestroyView() {
        // Resets busy so a new view can load sources again. A late onTaskFinished then finds
        // binding null and returns. The adapter is detached because it is a field that outlives
        // this RecyclerView.
        this.busy = false;
        requireBinding().recyclerView.setAdapter(null);
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so host calls made after detach are skipped.
        this.host = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Attaches the shared adapter with item animations off, shows the file name, and wires all
        // listeners. It then shows the host's stream state, or IDLE without a host, and fills the
        // header from the selections kept across views.
        StreamState streamState;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        requireBinding().recyclerView.setAdapter(this.adapter);
        requireBinding().recyclerView.setItemAnimator(null);
        requireBinding().textTwo.setText(this.activeFileName);
        bindSearchWatcher();
        bindToolbarListeners();
        bindClickListeners();
        ScreenCallbacks screenCallbacks = this.host;
        if (screenCallbacks != null) {
            streamState = screenCallbacks.getStreamState();
        } else {
            streamState = null;
        }
        if (streamState == null) {
            streamState = StreamState.IDLE;
        }
        updatePlayState(streamState);
        refreshHeader();
    }

    /**
     * Shows the pause icon only while the stream is RUNNING and the play icon otherwise. It sets a
     * matching content description on the play button for each of the three states, and does
     * nothing without a view.
     */
    public final void updatePlayState(StreamState streamState) {
        Intrinsics.checkNotNullParameter(streamState, "state");
        SwitchEditBinding switchEditBinding = this.binding;
        if (switchEditBinding != null) {
            switchEditBinding.imageView.setImageResource(streamState == StreamState.RUNNING ? DrawableRes.icPause : DrawableRes.icPlay);
            View view = switchEditBinding.shapeFrame;
            switch (streamState) {
                case IDLE:
                    view.setContentDescription("开始日志");
                    return;
                case RUNNING:
                    view.setContentDescription("暂停日志");
                    return;
                case PAUSED:
                    view.setContentDescription("继续日志");
                    return;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }
}
