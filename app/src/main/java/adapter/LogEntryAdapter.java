/*
 * The adapter keeps a list of LogEntry rows capped at MAX_ROWS, filled by replaceAll or
 * countAdded. Both methods call trim, which removes the oldest rows from the front. countAdded
 * reports a plain insert to the RecyclerView when nothing was dropped and a full change otherwise.
 * It returns the drop count, so the caller learns by how many positions the earlier rows moved up.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerio.adbassist.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import app.logcat.LogEntry;
import app.logcat.LogLevel;

/**
 * Rows of the log page: level badge, "time pid/tid tag" and the message. Holds at most MAX_ROWS
 * rows; the oldest are dropped first.
 */
public final class LogEntryAdapter extends RecyclerView.Adapter<LogEntryAdapter.Holder> {
    public static final int MAX_ROWS = 20000;
    /**
     * Rows are kept oldest first: index 0 is the oldest row.
     */
    private final List<LogEntry> entries = new ArrayList<>();
    /** The colour of a level's badge: the one of its chip on the log page. */
    private final ToIntFunction<LogLevel> levelColor;

    public LogEntryAdapter(ToIntFunction<LogLevel> levelColor) {
        this.levelColor = levelColor;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView level;
        final TextView header;
        final TextView message;

        Holder(View view) {
            super(view);
            level = view.findViewById(R.id.log_level);
            header = view.findViewById(R.id.log_header);
            message = view.findViewById(R.id.log_message);
        }
    }

    public void replaceAll(List<LogEntry> list) {
        entries.clear();
        entries.addAll(list);
        trim();
        // The whole list was replaced, so only a full refresh is correct.
        notifyDataSetChanged();
    }

    /** Appends a batch and returns how many rows were dropped from the top to stay under MAX_ROWS. */
    public int countAdded(List<LogEntry> list) {
        int start = entries.size();
        entries.addAll(list);
        int dropped = trim();
        // Dropping rows from the front shifts every remaining position, so an insert notice would
        // be wrong. For example, 19990 rows plus 20 gives 20010, so 10 are dropped and the full
        // refresh runs. 100 rows plus 20 drops none, and positions 100 to 119 are reported as
        // inserted.
        if (dropped > 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, list.size());
        }
        return dropped;
    }

    private int trim() {
        // For example, 20005 rows gives 5 to drop; at or under MAX_ROWS it gives 0.
        int dropped = Math.max(entries.size() - MAX_ROWS, 0);
        if (dropped > 0) {
            // Clearing the sublist removes the whole front range from the backing list in one
            // step.
            entries.subList(0, dropped).clear();
        }
        return dropped;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LogEntry entry = entries.get(position);
        LogLevel level = entry.getLevel();
        // A null level shows "-" but is still passed to levelColor, which must accept null.
        holder.level.setText(level == null ? "-" : String.valueOf(level.getBadge()));
        holder.level.setBackgroundColor(holder.itemView.getContext().getColor(levelColor.applyAsInt(level)));
        holder.header.setText(entry.getTimestamp() + "  " + entry.getPid() + "/" + entry.getTid() + "  " + entry.getTag());
        holder.message.setText(entry.getMessage());
    }
}
