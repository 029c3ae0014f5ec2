/*
 * Shows a remote file list and a local file list in one layout and forwards user actions to a
 * FileActionListener taken from the host context. currentSide records which list is active;
 * touches, scrolls, item clicks and the two side tabs change it through selectSide, and the
 * toolbar actions (refresh, parent, new folder, new file, path entry, sort) are sent for the side
 * that is active at click time. The host pushes state back through the set and update methods.
 * These store path, summary, loading and authorization values in fields and redraw only while a
 * view binding exists, so they may be called before onCreateView or after onDestroyView.
 * bindSummaries replays the stored fields whenever a new view is created. Dialogs for file
 * actions, path entry and sort order are built here and report the user's choice to the listener.
 */
package com.bramerio.adbassist.workbench.page;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

import v3.FileListAdapter;

import app.ui.binding.ButtonListBinding;

import local.files.FileSide;
import local.files.FileSortOrder;
import local.files.StoragePrompts;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import res.ColorRes;
import res.DrawableRes;

import app.ui2.ButtonViews;
import app.ui2.FileActionListener;

import app.ui.UiUtils;
import kotlin.jvm.internal.Intrinsics;

public final class WorkbenchFileFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; code that can run outside that window
     * reads this field and checks for null, while getBinding throws instead.
     */
    public ButtonListBinding binding;

    /**
     * Not final because setRemoteAdapter can replace it; both adapters are fields, so their
     * entries survive view destruction and are reattached to the new RecyclerViews in
     * onViewCreated.
     */
    public FileListAdapter remoteAdapter = new FileListAdapter(CollectionsKt.emptyList());

    public final FileListAdapter localAdapter = new FileListAdapter(CollectionsKt.emptyList());

    /**
     * Starts empty, so the path text on the remote side is blank until the host supplies a path.
     */
    public String remotePath = "";
    /**
     * setLocalUnauthorized(true) resets the path back to this same default.
     */
    public String localPath = "/sdcard";
    /**
     * setRemoteEntries rebuilds this text from the list size with the same suffix, e.g. 12 entries
     * give "12" followed by that suffix.
     */
    public String remoteSummary = "0 \u9879";
    /**
     * setLocalUnauthorized(true) writes this same text back.
     */
    public String localSummary = "\u672a\u6388\u6743";

    /**
     * Starts on REMOTE; selectSide notifies the listener on a change, setCurrentSide does not.
     */
    public FileSide currentSide = FileSide.REMOTE;

    /**
     * Every use copies this to a local and null-checks it, so actions are silently dropped while
     * no listener is attached.
     */
    public FileActionListener listener;

    /**
     * Per-side loading flags; updateSideState reads only the flag of the current side to swap the
     * progress bar and the refresh frame.
     */
    public boolean remoteLoading;
    public boolean localLoading;
    /**
     * Starts true, so the local list stays hidden and the prompt text is shown until
     * setLocalListing or setLocalUnauthorized(false) runs.
     */
    public boolean localUnauthorized = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that does not implement the interface leaves listener null rather than failing
        // the cast.
        listener = (context instanceof FileActionListener) ? (FileActionListener) context : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ButtonListBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getBinding().rvRemoteFiles.setAdapter(remoteAdapter);
        getBinding().rvLocalFiles.setAdapter(localAdapter);

        bindAdapter(remoteAdapter, FileSide.REMOTE);
        bindAdapter(localAdapter, FileSide.LOCAL);

        // Each toolbar action reads currentSide at click time, so it targets whichever list was
        // touched last.
        getBinding().frameFour.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            FileActionListener l = listener;
            if (l != null) l.onRefreshRequested(currentSide);
        }});
        getBinding().frameOne.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            FileActionListener l = listener;
            if (l != null) l.onParentRequested(currentSide);
        }});
        getBinding().btnActiveNewFolder.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            FileActionListener l = listener;
            if (l != null) l.onNewFolderRequested(currentSide);
        }});
        getBinding().btnActiveNewFile.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            FileActionListener l = listener;
            if (l != null) l.onNewFileRequested(currentSide);
        }});
        // Both the path text and frameTwo open the same path dialog.
        getBinding().textOne.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            showPathDialog();
        }});
        getBinding().frameTwo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            showPathDialog();
        }});
        // Returning false for an empty trimmed path leaves the long press unconsumed; for
        // instance, the remote side before any listing has path "" and shows nothing.
        getBinding().textOne.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View it) {
            String path = StringsKt.trim(getBinding().textOne.getText().toString()).toString();
            if (path.length() == 0) return false;
            FileActionListener l = listener;
            if (l != null) l.showMessage(path);
            return true;
        }});
        getBinding().frameFive.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            showSortDialog(FileSide.REMOTE);
        }});
        getBinding().frameThree.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            showSortDialog(FileSide.LOCAL);
        }});
        getBinding().textSix.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            selectSide(FileSide.REMOTE);
        }});
        getBinding().textFour.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            selectSide(FileSide.LOCAL);
        }});

        // Touching either list makes it the current side before any item click is handled.
        bindTouchListeners(getBinding().rvRemoteFiles, FileSide.REMOTE);
        bindTouchListeners(getBinding().rvLocalFiles, FileSide.LOCAL);

        // textTwo is visible only while local access is unauthorized; clicking it switches to the
        // local side and asks the host to reload local files.
        getBinding().textTwo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View it) {
            selectSide(FileSide.LOCAL);
            FileActionListener l = listener;
            if (l != null) l.onLocalRefreshRequested();
        }});
        // The prompt label is chosen from the running SDK level by StoragePrompts.
        getBinding().textTwo.setText(StoragePrompts.promptForLevel(Build.VERSION.SDK_INT).label());

        // The setters only update fields while no view exists, so the stored summaries, paths and
        // flags must be pushed into the new views here.
        tintActionButtons();
        bindSummaries();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes every setter skip UI work, and makes getBinding throw, until
        // the next onCreateView.
        binding = null;
    }

    /**
     * The touch listener covers finger input; the generic motion listener covers ACTION_SCROLL
     * events, which arrive through generic motion rather than touch. Both return false, so
     * scrolling and item clicks still reach the RecyclerView.
     */
    public final void bindTouchListeners(RecyclerView list, final FileSide side) {
        list.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View it, MotionEvent event) {
            return handleTouch(side, event);
        }});
        list.setOnGenericMotionListener(new View.OnGenericMotionListener() { @Override public boolean onGenericMotion(View it, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                selectSide(side);
            }
            return false;
        }});
    }

    /**
     * DOWN, MOVE and SCROLL select the side, while UP and CANCEL do not; the result is always
     * false so the RecyclerView still handles the event.
     */
    public final boolean handleTouch(FileSide side, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_SCROLL) {
            selectSide(side);
        }
        return false;
    }

    public final void selectSide(FileSide side) {
        // Runs only on an actual change, so the stream of DOWN and MOVE events produces one
        // onSideSelected call per switch rather than one per event.
        if (currentSide != side) {
            currentSide = side;
            // selectSide can run from listeners or host calls while no view exists; the field is
            // checked here instead of calling getBinding.
            ButtonListBinding b = binding;
            if (b != null) {
                updateSideState(b);
            }
            FileActionListener l = listener;
            if (l != null) l.onSideSelected(side);
        }
    }

    /**
     * Intrinsics.checkNotNull throws when the view is absent, so callers must be inside the view
     * lifecycle.
     */
    public final ButtonListBinding getBinding() {
        ButtonListBinding b = binding;
        Intrinsics.checkNotNull(b);
        return b;
    }

    /**
     * The listeners capture the adapter parameter rather than the field, so items are read from
     * the adapter the click came from.
     */
    public final void bindAdapter(final FileListAdapter adapter, final FileSide side) {
        adapter.setOnItemClickListener((parent, itemView, position) -> {
            // The side is selected before the lookup, so even a click that finds no entry still
            // switches sides.
            selectSide(side);
            // getOrNull returns null for a position outside the list, such as -1 or a position
            // past a list replaced mid-click, and the click is then ignored.
            FileEntry entry = (FileEntry) CollectionsKt.getOrNull(adapter.getItems(), position);
            if (entry != null) {
                FileActionListener l = listener;
                if (l != null) l.onFileSelected(side, entry);
            }
        });
        adapter.setOnItemLongClickListener((parent, itemView, position) -> {
            selectSide(side);
            FileEntry entry = (FileEntry) CollectionsKt.getOrNull(adapter.getItems(), position);
            if (entry == null) return false;
            FileActionListener l = listener;
            // The long click is consumed only when a listener exists and shows the entry's menu.
            // Otherwise it passes through.
            return l != null && l.onFileLongPressed(side, entry);
        });
    }

    private void tintActionButtons() {
        // The same accent color marks the selected side tab in updateSideState.
        int accentColor = ContextCompat.getColor(requireContext(), ColorRes.colorAccent);
        ButtonViews.applyChipIcon(getBinding().btnActiveNewFolder, DrawableRes.newFolderIcon, accentColor);
        ButtonViews.applyChipIcon(getBinding().btnActiveNewFile, DrawableRes.newFileIcon, accentColor);
    }

    private void bindSummaries() {
        getBinding().textFive.setText(remoteSummary);
        getBinding().textThree.setText(localSummary);
        updateSideState(getBinding());
        refreshSideState(getBinding());
        updateLocalState(getBinding());
    }

    /**
     * The parent, new folder and new file controls are disabled only when the local side is active
     * and unauthorized; on the remote side they stay enabled. For example, LOCAL with
     * localUnauthorized true disables all three, and switching to REMOTE enables them again.
     */
    public final void updateSideState(ButtonListBinding b) {
        boolean localMode = currentSide == FileSide.LOCAL;
        boolean dark = localUnauthorized;
        boolean loading = localMode ? localLoading : remoteLoading;

        b.textOne.setText(localMode ? localPath : remotePath);
        // While the current side loads, the progress bar replaces the refresh frame, so refresh
        // cannot be clicked again mid-load.
        b.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        b.frameFour.setVisibility(loading ? View.GONE : View.VISIBLE);
        b.frameOne.setEnabled(!localMode || !dark);
        b.btnActiveNewFolder.setEnabled(!localMode || !dark);
        b.btnActiveNewFile.setEnabled(!localMode || !dark);
        // separator and divider take opposite visibilities; INVISIBLE keeps their layout space so
        // switching sides does not shift the views.
        b.separator.setVisibility(currentSide == FileSide.REMOTE ? View.VISIBLE : View.INVISIBLE);
        b.divider.setVisibility(currentSide == FileSide.REMOTE ? View.INVISIBLE : View.VISIBLE);

        int selected = ContextCompat.getColor(requireContext(), ColorRes.colorAccent);
        int other = ContextCompat.getColor(requireContext(), ColorRes.colorTextSecondary);
        // The active side's tab gets the accent color and the other tab the secondary text color.
        b.textSix.setTextColor(localMode ? other : selected);
        b.textFour.setTextColor(localMode ? selected : other);
    }

    /**
     * Delegates to updateSideState; the loading setters call it after changing a flag.
     */
    public final void refreshSideState(ButtonListBinding b) {
        updateSideState(b);
    }

    /**
     * Unauthorized swaps the local list for the prompt text; side state is reapplied because the
     * enabled state of the toolbar depends on localUnauthorized.
     */
    public final void updateLocalState(ButtonListBinding b) {
        b.textTwo.setVisibility(localUnauthorized ? View.VISIBLE : View.GONE);
        b.rvLocalFiles.setVisibility(localUnauthorized ? View.GONE : View.VISIBLE);
        b.textThree.setText(localSummary);
        updateSideState(b);
    }

    /**
     * Stores the path first so a later bindSummaries still shows it when no view exists now.
     */
    public final void setRemotePath(@NonNull String path) {
        remotePath = path;
        ButtonListBinding b = binding;
        if (b != null) {
            updateSideState(b);
        }
    }

    /**
     * Updates only the summary text, leaving path, list and loading state as they are.
     */
    public final void setRemoteSummary(@NonNull String summary) {
        remoteSummary = summary;
        ButtonListBinding b = binding;
        if (b != null && b.textFive != null) {
            b.textFive.setText(summary);
        }
    }

    /**
     * Same effect as setRemoteLoading.
     */
    public final void updateRemoteLoading(boolean loading) {
        setRemoteLoading(loading);
    }

    /**
     * The adapter is updated even without a view because it outlives the view; the loading flag is
     * left unchanged, so the host clears it separately.
     */
    public final void setRemoteListing(@NonNull String path, @NonNull String summary, @NonNull List<FileEntry> files) {
        remotePath = path;
        remoteSummary = summary;
        remoteAdapter.submitList(files);
        ButtonListBinding b = binding;
        if (b != null) {
            b.textFive.setText(summary);
            updateSideState(b);
        }
    }

    /**
     * The new adapter gets its click listeners from bindAdapter whether or not a view exists, and
     * an existing list switches to it immediately.
     */
    public final void setRemoteAdapter(@NonNull FileListAdapter a) {
        remoteAdapter = a;
        ButtonListBinding b = binding;
        if (b != null && b.rvRemoteFiles != null) {
            b.rvRemoteFiles.setAdapter(a);
        }
        bindAdapter(a, FileSide.REMOTE);
    }

    /**
     * The summary is derived from the count and replaces any summary from setRemoteListing, e.g. 3
     * files give "3" plus the suffix; the remote path is not touched.
     */
    public final void setRemoteEntries(@NonNull List<FileEntry> files) {
        remoteAdapter.submitList(files);
        remoteSummary = "" + files.size() + " \u9879";
        ButtonListBinding b = binding;
        if (b != null && b.textFive != null) {
            b.textFive.setText(remoteSummary);
        }
    }

    public final void setLocalLoading(boolean loading) {
        localLoading = loading;
        ButtonListBinding b = binding;
        if (b != null) {
            refreshSideState(b);
        }
    }

    /**
     * A listing marks local access as authorized, so updateLocalState shows the list and hides the
     * prompt.
     */
    public final void setLocalListing(@NonNull String path, @NonNull String summary, @NonNull List<FileEntry> files) {
        localPath = path;
        localSummary = summary;
        localUnauthorized = false;
        localAdapter.submitList(files);
        ButtonListBinding b = binding;
        if (b != null) {
            b.textThree.setText(summary);
            updateLocalState(b);
        }
    }

    /**
     * true resets path, summary and entries to their defaults; false only flips the flag and keeps
     * the previous path, summary and entries until the next listing.
     */
    public final void setLocalUnauthorized(boolean unauthorized) {
        localUnauthorized = unauthorized;
        if (unauthorized) {
            localPath = "/sdcard";
            localSummary = "\u672a\u6388\u6743";
            localAdapter.submitList(CollectionsKt.emptyList());
        }
        ButtonListBinding b = binding;
        if (b != null) {
            updateLocalState(b);
        }
    }

    /**
     * Builds the menu for the current side, which a long press on the entry has just selected.
     */
    public final void showFileMenu(@NonNull FileEntry file) {
        // Uses currentSide at call time, so the menu targets whichever side was selected last.
        buildFileMenu(currentSide, file);
    }

    public final void buildFileMenu(@NonNull final FileSide side, @NonNull final FileEntry file) {
        // The arrow suffix differs by side, so the copy and cut labels differ between remote and
        // local entries.
        String arrow = side == FileSide.REMOTE ? "\u2192" : "\u2190";
        // Each action captures side and file and reads the listener only when chosen, so a choice
        // made after detach is dropped; the callbacks, in list order, are copy, move, rename,
        // delete, permissions and details.
        List<Pair<String, Function0<Unit>>> actions = CollectionsKt.listOf(
                TuplesKt.to("\u590d\u5236 " + arrow, new Function0<Unit>() {
                    @Override public Unit invoke() {
                        FileActionListener l = listener;
                        if (l != null) l.onFileCopyRequested(side, file);
                        return Unit.INSTANCE;
                    }
                }),
                TuplesKt.to("\u526a\u5207 " + arrow, new Function0<Unit>() {
                    @Override public Unit invoke() {
                        FileActionListener l = listener;
                        if (l != null) l.onFileMoveRequested(side, file);
                        return Unit.INSTANCE;
                    }
                }),
                TuplesKt.to("\u91cd\u547d\u540d", new Function0<Unit>() {
                    @Override public Unit invoke() {
                        FileActionListener l = listener;
                        if (l != null) l.onFileRenameRequested(side, file);
                        return Unit.INSTANCE;
                    }
                }),
                TuplesKt.to("\u5220\u9664", new Function0<Unit>() {
                    @Override public Unit invoke() {
                        FileActionListener l = listener;
                        if (l != null) l.onFileDeleteRequested(side, file);
                        return Unit.INSTANCE;
                    }
                }),
                TuplesKt.to("\u6743\u9650", new Function0<Unit>() {
                    @Override public Unit invoke() {
                        FileActionListener l = listener;
                        if (l != null) l.onFilePermissionsRequested(side, file);
                        return Unit.INSTANCE;
                    }
                }),
                TuplesKt.to("\u6587\u4ef6\u8be6\u60c5", new Function0<Unit>() {
                    @Override public Unit invoke() {
                        FileActionListener l = listener;
                        if (l != null) l.onFileDetailsRequested(side, file);
                        return Unit.INSTANCE;
                    }
                })
        );
        // The dialog title is the entry's name.
        showActionDialog(file.getName(), actions);
    }

    /**
     * isAdded guards requireContext, which throws when the fragment is not attached.
     */
    public final void showActionDialog(@NonNull String title, @NonNull List<Pair<String, Function0<Unit>>> actions) {
        if (!isAdded()) return;
        // The dialog reference exists only after show() returns, so the item callback reaches it
        // through this holder to dismiss it.
        final Ref.ObjectRef<AlertDialog> holder = new Ref.ObjectRef<>();
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(requireContext()).setTitle(title);
        holder.element = builder.setView(ButtonViews.createGroupedView(requireContext(), actions, new Function1<Function0<Unit>, Unit>() {
            @Override public Unit invoke(Function0<Unit> action) {
                return runDialogAction(holder, action);
            }
        })).show();
    }

    public final void showPathDialog() {
        if (!isAdded()) return;
        // The side is captured when the dialog opens, so a side switch while it is open does not
        // redirect the entered path.
        final FileSide side = currentSide;
        boolean remote = side == FileSide.REMOTE;
        String currentPath = remote ? remotePath : localPath;
        String sideName = remote ? "\u8bbe\u5907\u7aef" : "\u672c\u673a\u7aef";
        final EditText input = UiUtils.createInputField$default(
                requireContext(), remote ? "/sdcard/..." : "/storage/emulated/0/...", currentPath, 0, 4, null);
        CharSequence text = input.getText();
        // Puts the cursor after the prefilled path so typing appends to it.
        input.setSelection(text != null ? text.length() : 0);
        UiUtils.createDialogBuilder(requireContext())
                .setTitle("\u8df3\u8f6c\u8def\u5f84 (" + sideName + ")")
                .setView(input)
                .setPositiveButton("\u8df3\u8f6c", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Editable editable = input.getText();
                        // Input is trimmed and blank input is not sent; for example "   " sends
                        // nothing, and a null editable is treated as "".
                        String value = editable != null ? StringsKt.trim(editable.toString()).toString() : null;
                        if (value == null) value = "";
                        if (!StringsKt.isBlank(value)) {
                            FileActionListener l = listener;
                            if (l != null) l.onPathEntered(side, value);
                        }
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    /**
     * Falls back to NAME_ASC when there is no listener or it returns null; indexOf gives -1 for an
     * order not among the entries, and max turns that into 0, the first option.
     */
    public final void showSortDialog(final FileSide side) {
        if (!isAdded()) return;
        FileSortOrder current = null;
        FileActionListener l = listener;
        if (l != null) current = l.getSortOrder(side);
        if (current == null) current = FileSortOrder.NAME_ASC;
        String sideName = side == FileSide.REMOTE ? "\u8bbe\u5907\u7aef" : "\u672c\u673a\u7aef";
        // Labels are built in entry order, so the index passed to onClick maps straight to
        // options.get(which).
        final List<FileSortOrder> options = FileSortOrder.getEntries();
        final String[] labels = new String[options.size()];
        ArrayList<String> labelList = new ArrayList<String>();
        for (FileSortOrder m : options) labelList.add(m.label());
        labelList.toArray(labels);
        int checked = Math.max(options.indexOf(current), 0);
        final Ref.ObjectRef<AlertDialog> holder = new Ref.ObjectRef<>();
        // The holder lets the choice callback dismiss the dialog; the range check drops any index
        // outside the option list.
        holder.element = UiUtils.createDialogBuilder(requireContext())
                .setTitle(sideName + "\u6587\u4ef6\u6392\u5e8f")
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        AppCompatDialog d = holder.element;
                        if (d != null) d.dismiss();
                        if (which >= 0 && which < options.size()) {
                            FileActionListener l2 = listener;
                            if (l2 != null) l2.onSortOrderChanged(side, options.get(which));
                        }
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    @Override
    public void onDetach() {
        // Cleared before super so no action reaches a host the fragment is leaving.
        listener = null;
        super.onDetach();
    }

    public final void setRemoteLoading(boolean loading) {
        remoteLoading = loading;
        ButtonListBinding b = binding;
        if (b != null) {
            refreshSideState(b);
        }
    }

    /**
     * Unlike selectSide, this skips the change check and never calls onSideSelected, so the host
     * can set the side without getting a callback.
     */
    public final void setCurrentSide(@NonNull FileSide side) {
        currentSide = side;
        ButtonListBinding b = binding;
        if (b != null) {
            updateSideState(b);
        }
    }

    // Closes the action dialog before running the chosen entry.
    private static Unit runDialogAction(Ref.ObjectRef<AlertDialog> holder, Function0<Unit> action) {
        // If the entry is chosen before show() has returned, holder.element is still null and the
        // action runs without a dismiss.
        AppCompatDialog d = holder.element;
        if (d != null) d.dismiss();
        action.invoke();
        return Unit.INSTANCE;
    }
}
