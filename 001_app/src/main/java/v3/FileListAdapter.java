package v3;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.model.FileEntry;

import java.util.List;

import d2.BaseItemAdapter;
import h2.ItemViewHolder;

import t3.IdRes;
import t3.LayoutRes;

/**
 * File rows. Name, detail and icon all come from FileRowMapper.toPresentation, which holds the
 * directory and file rules.
 */
public final class FileListAdapter extends BaseItemAdapter {
    public FileListAdapter(List list) {
        super(list);
    }

    /**
     * A null item returns before any view is set.
     */
    public void bindFileRow(ItemViewHolder holder, int position, FileEntry item) {
        if (item == null) {
            return;
        }
        FileRowPresentation presentation = FileRowMapper.toPresentation(item);
        holder.setText(IdRes.file_name, presentation.getName());
        holder.setText(IdRes.file_detail, presentation.getDetail());
        holder.setImageResource(IdRes.file_icon, presentation.getIconRes());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object obj) {
        bindFileRow((ItemViewHolder) holder, i, (FileEntry) obj);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutRes.item_file, parent);
    }
}
