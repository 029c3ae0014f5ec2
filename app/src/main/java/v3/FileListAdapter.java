/*
 * Shows file entries as list rows: onCreateViewHolder gives each row the item_file layout, and
 * onBindViewHolder passes each item to bindFileRow, which fills the name, detail and icon views.
 */
package v3;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.model.FileEntry;

import java.util.List;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;

import t3.IdRes;
import t3.LayoutRes;

/**
 * File rows. Name, detail and icon all come from FileRowMapper.toPresentation, which holds the
 * directory and file rules.
 */
public final class FileListAdapter extends BaseQuickAdapter {
    public FileListAdapter(List list) {
        super(list);
    }

    /**
     * A null item returns before any view is set.
     */
    public void bindFileRow(QuickViewHolder holder, int position, FileEntry item) {
        if (item == null) {
            return;
        }
        // A new presentation is built on every bind, so a recycled holder never keeps an earlier
        // entry's text.
        FileRowPresentation presentation = FileRowMapper.toPresentation(item);
        holder.setText(IdRes.file_name, presentation.getName());
        holder.setText(IdRes.file_detail, presentation.getDetail());
        holder.setImageResource(IdRes.file_icon, presentation.getIconRes());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object obj) {
        // Every non-null item must be a FileEntry, or this cast throws ClassCastException.
        bindFileRow((QuickViewHolder) holder, i, (FileEntry) obj);
    }

    @Override
    public QuickViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        // viewType is ignored, because all rows share one layout.
        return new QuickViewHolder(LayoutRes.item_file, parent);
    }
}
