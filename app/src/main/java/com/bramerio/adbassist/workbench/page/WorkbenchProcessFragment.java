/*
 * A process-list screen that shows process counts, two storage text values, a process list and a
 * per-process action dialog. Counts, storage text and the loading flag are cached in fields, so
 * they survive view destruction. Each setter updates those fields and then updates the view only
 * while a binding exists; onViewCreated reapplies the whole cached state through refreshView. Row
 * clicks, clicks on the shapeFrame and dialog choices are forwarded to the host context when that
 * host implements ProcessListener; otherwise they are dropped. The list adapter is supplied from
 * outside and may arrive before or after the view exists, because bindAdapter attaches it whenever
 * both are present.
 */
package com.bramerio.adbassist.workbench.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.shape.ShapeLinearLayout;
import com.bramerio.adbassist.model.ProcessEntry;

import v3.ProcessListAdapter;

import app.ui.binding.ProgressListBinding;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import adb.parse.ProcessCounter;
import adb.parse.ProcessCounts;

import res.ColorRes;
import res.DrawableRes;

import app.ui.UiUtils;

import app.ui2.ProcessListener;

import java.util.List;

public final class WorkbenchProcessFragment extends Fragment {
    /**
     * Non-null only between onCreateView and onDestroyView. Setters null-check it, and getBinding
     * throws outside that window.
     */
    public ProgressListBinding binding;
    /**
     * Taken from the host context in onAttach and cleared in onDetach. While it is null, every
     * forwarding helper silently does nothing.
     */
    public ProcessListener listener;
    /**
     * Injected through setProcessAdapter; the fragment never creates one itself.
     */
    public ProcessListAdapter adapter;
    /**
     * The fields from here on hold the last values pushed in, so refreshView can redraw them onto
     * a recreated view.
     */
    public boolean loading;
    public int totalCount;
    public int appCount;
    public int systemCount;
    /**
     * Placeholder text stays until setStorageInfo supplies real values.
     */
    public String totalText = "-";
    public String availableText = "-";

    public WorkbenchProcessFragment() {
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        ProcessListener processListener;
        // A host that does not implement ProcessListener leaves listener null instead of failing.
        if (context instanceof ProcessListener) {
            processListener = (ProcessListener) context;
        } else {
            processListener = null;
        }
        this.listener = processListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passes false because the fragment manager attaches the returned root to the container
        // itself.
        this.binding = ProgressListBinding.inflate(inflater, container, false);
        ShapeLinearLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // A click on the shapeFrame is forwarded to the listener's onClose.
        getBinding().shapeFrame.setOnClickListener(v -> onRefreshClick(this, v));
        // Runs bindAdapter here so an adapter set before the view existed is finally attached to
        // the RecyclerView. refreshView then restores the cached counts, text and loading state.
        bindAdapter();
        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops the destroyed view from being held. From then on, setters
        // only update the cached fields.
        this.binding = null;
    }

    @Override
    public void onDetach() {
        // The adapter's click lambda captures this fragment, so it is cleared to keep row clicks
        // from reaching the fragment after detach.
        ProcessListAdapter processListAdapter = this.adapter;
        if (processListAdapter != null) {
            processListAdapter.setListener(null);
        }
        this.listener = null;
        super.onDetach();
    }

    public final void setProcessAdapter(ProcessListAdapter adapter) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        this.adapter = adapter;
        // If the view does not exist yet, only the adapter's listener is set here; the
        // RecyclerView gets the adapter in onViewCreated.
        bindAdapter();
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        ProgressListBinding progressListBinding = this.binding;
        if (progressListBinding != null) {
            // While loading, the progress bar is shown and the shapeFrame is hidden and disabled,
            // so its click handler cannot fire until loading ends.
            progressListBinding.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressListBinding.shapeFrame.setVisibility(loading ? View.GONE : View.VISIBLE);
            progressListBinding.shapeFrame.setEnabled(!loading);
        }
    }

    public final void setStorageInfo(String total, String available) {
        Intrinsics.checkNotNullParameter(total, "total");
        Intrinsics.checkNotNullParameter(available, "available");
        this.totalText = total;
        this.availableText = available;
        ProgressListBinding progressListBinding = this.binding;
        if (progressListBinding != null) {
            // textTwo carries the total value and textOne the available value, the same mapping
            // refreshView uses.
            progressListBinding.textTwo.setText(total);
        }
        ProgressListBinding progressListBinding2 = this.binding;
        if (progressListBinding2 != null) {
            progressListBinding2.textOne.setText(available);
        }
    }

    public final void updateCounts(List<ProcessEntry> processes) {
        Intrinsics.checkNotNullParameter(processes, "processes");
        // The counts are stored in fields as well as drawn, so bindCounts can repeat them on a
        // later view.
        ProcessCounts counts = ProcessCounter.count(processes);
        this.totalCount = counts.getTotal();
        this.appCount = counts.getApp();
        this.systemCount = counts.getSystem();
        ProgressListBinding progressListBinding = this.binding;
        if (progressListBinding != null) {
            bindCounts(progressListBinding);
        }
    }

    public final void showProcessMenu(ProcessEntry process) {
        Intrinsics.checkNotNullParameter(process, "process");
        String displayName = process.getLabel();
        // The label becomes the title only if it is non-blank and differs from the name. For
        // example, a blank label or a label equal to the name makes the dialog fall back to
        // process.getName().
        if (StringsKt.isBlank(displayName) || Intrinsics.areEqual(displayName, process.getName())) {
            displayName = null;
        }
        // Three actions, each a pair of button text and callback. Every callback receives this
        // fragment and the process and forwards to the listener.
        showActionDialog(displayName == null ? process.getName() : displayName, CollectionsKt.listOf(TuplesKt.to("终止进程", (Function0<Unit>) () -> terminateProcess(this, process)), TuplesKt.to("强制终止", (Function0<Unit>) () -> forceStopProcess(this, process)), TuplesKt.to("复制 PID", (Function0<Unit>) () -> copyPid(this, process))));
    }

    /**
     * Reapplies every cached field to the current binding, doing the work of updateCounts,
     * setStorageInfo and setLoading together.
     */
    private final void refreshView() {
        ProgressListBinding progressListBinding = this.binding;
        if (progressListBinding != null) {
            bindCounts(progressListBinding);
        }
        ProgressListBinding progressListBinding2 = this.binding;
        if (progressListBinding2 != null) {
            progressListBinding2.textTwo.setText(this.totalText);
        }
        ProgressListBinding progressListBinding3 = this.binding;
        if (progressListBinding3 != null) {
            progressListBinding3.textOne.setText(this.availableText);
        }
        ProgressListBinding progressListBinding4 = this.binding;
        if (progressListBinding4 != null) {
            progressListBinding4.progressBar.setVisibility(this.loading ? View.VISIBLE : View.GONE);
            progressListBinding4.shapeFrame.setVisibility(this.loading ? View.GONE : View.VISIBLE);
            progressListBinding4.shapeFrame.setEnabled(!this.loading);
        }
    }

    public final void bindAdapter() {
        RecyclerView recyclerView;
        ProcessListAdapter processListAdapter = this.adapter;
        // Without an adapter there is nothing to attach or route.
        if (processListAdapter == null) {
            return;
        }
        ProgressListBinding progressListBinding = this.binding;
        // The RecyclerView is reachable only while the view exists. Before that, only the click
        // listener below is wired.
        if (progressListBinding != null && (recyclerView = progressListBinding.recyclerView) != null) {
            recyclerView.setAdapter(processListAdapter);
        }
        // Set even when no view exists, so row clicks route to the listener once the adapter is
        // displayed.
        processListAdapter.setListener(process -> dispatchProcessClick(this, process));
    }

    public final ProgressListBinding getBinding() {
        var binding = this.binding;
        // Throws when called outside the view's lifetime; onCreateView calls it right after
        // assigning the binding.
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    public final void bindCounts(ProgressListBinding binding) {
        // Each label is a fixed prefix, a space, then the count; for example, totalCount 12 puts
        // the prefix followed by " 12" in textFive.
        binding.textFive.setText("全部 " + this.totalCount);
        binding.textThree.setText("应用 " + this.appCount);
        binding.textFour.setText("系统 " + this.systemCount);
    }

    /**
     * The static helpers take the fragment explicitly and are invoked from the lambdas above.
     */
    public static final void onRefreshClick(WorkbenchProcessFragment fragment, View view) {
        ProcessListener processListener = fragment.listener;
        if (processListener != null) {
            processListener.onClose();
        }

    }

    /**
     * Returns Unit so it fits the Function0<Unit> slot in the action list.
     */
    public static final Unit terminateProcess(WorkbenchProcessFragment fragment, ProcessEntry process) {
        ProcessListener processListener = fragment.listener;
        if (processListener != null) {
            // The two termination actions differ only in the string passed as onProcessAction's
            // second argument.
            processListener.onProcessAction(process, "-15");
        }

        return Unit.INSTANCE;
    }

    public static final Unit forceStopProcess(WorkbenchProcessFragment fragment, ProcessEntry process) {
        ProcessListener processListener = fragment.listener;
        if (processListener != null) {
            processListener.onProcessAction(process, "-9");
        }

        return Unit.INSTANCE;
    }

    public static final Unit copyPid(WorkbenchProcessFragment fragment, ProcessEntry process) {
        ProcessListener processListener = fragment.listener;
        if (processListener != null) {
            // Passes the process PID to the listener's onSearch.
            processListener.onSearch(process.getPid());
        }

        return Unit.INSTANCE;
    }

    public final void showActionDialog(String title, List<Pair<String, Function0<Unit>>> actions) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(actions, "actions");
        // requireContext below would throw on an unattached fragment, so the dialog is skipped in
        // that case.
        if (!isAdded()) {
            return;
        }
        // The holder lets button callbacks built before create() reach the dialog afterwards. Its
        // element is assigned before show(), so it is set by the time a button can be clicked.
        var dialogRef = new Ref.ObjectRef<AlertDialog>();
        var context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        AlertDialog.Builder dialogBuilder = UiUtils.createDialogBuilder(context);
        AlertDialog.Builder builder = dialogBuilder.setTitle(title);
        // Each button's callback dismisses the dialog first and then runs its action.
        builder = builder.setView(buildActionList(actions, action -> dismissAndRun(dialogRef, action)));
        dialogRef.element = builder.create();
        dialogRef.element.show();
    }

    /**
     * Lays out the actions as a vertical column inside a scroll view. Each one becomes a
     * full-width button 44dp tall, with an 8dp gap above every button except the first. Clicking a
     * button passes its callback to the given callback function.
     */
    public final View buildActionList(List<Pair<String, Function0<Unit>>> actions, Function1<Function0<Unit>, Unit> callback) {
        var scrollView = new NestedScrollView(requireContext());
        scrollView.setFillViewport(true);
        var layout = new LinearLayoutCompat(requireContext());
        layout.setOrientation(LinearLayoutCompat.VERTICAL);
        int index = 0;
        layout.setPadding(0, 0, 0, 0);

        for (Pair<String, Function0<Unit>> item : actions) {
            int position = index++;
            // Index-overflow guard: position would turn negative only after Integer.MAX_VALUE
            // items.
            if (position < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            var button = createActionButton(item.getFirst(), () -> invokeAction(callback, item));
            // -1 is MATCH_PARENT, so each button spans the column's width.
            LinearLayout.LayoutParams params = new LinearLayoutCompat.LayoutParams(-1, this.dpToPx(44));
            if (position > 0) {
                params.topMargin = this.dpToPx(8);
            }

            layout.addView(button, params);
        }

        scrollView.addView(layout);
        return scrollView;
    }

    public final TextView createActionButton(String title, Function0<Unit> action) {
        var button = new TextView(requireContext());
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(false);
        button.setTextSize(14.0F);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.buttonText));
        button.setBackground(ContextCompat.getDrawable(requireContext(), DrawableRes.buttonBackground));
        button.setClickable(true);
        button.setFocusable(true);
        // The listener ignores the clicked view and just invokes the action.
        button.setOnClickListener(v -> runAction(action, v));
        return button;
    }

    private final int dpToPx(int dp) {
        Resources resources = this.getResources();
        var density = resources.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 44dp at density 2.625 gives 115.5 + 0.5 = 116.0, which becomes 116; 8dp gives
        // 21.0 + 0.5, which becomes 21.
        return (int) ((float) dp * density + 0.5F);
    }

    public static final void runAction(Function0<Unit> action, View view) {
        action.invoke();
    }

    /**
     * Dismissing before invoking means the action runs with the dialog already closing. The null
     * check covers a holder whose element was never assigned.
     */
    private static final Unit dismissAndRun(Ref.ObjectRef<AlertDialog> dialogRef, Function0<Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        AlertDialog dialog = dialogRef.element;
        if (dialog != null) {
            dialog.dismiss();
        }

        action.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Connects a button click to the list-level callback by handing it the pair's function.
     */
    public static final Unit invokeAction(Function1<Function0<Unit>, Unit> callback, Pair<String, Function0<Unit>> item) {
        callback.invoke(item.getSecond());
        return Unit.INSTANCE;
    }

    /**
     * Receives row clicks from the adapter and forwards them to the listener only while one is
     * attached.
     */
    public static final Unit dispatchProcessClick(WorkbenchProcessFragment fragment, ProcessEntry process) {
        Intrinsics.checkNotNullParameter(process, "process");
        ProcessListener processListener = fragment.listener;
        if (processListener != null) {
            processListener.onProcessClick(process);
        }

        return Unit.INSTANCE;
    }
}
