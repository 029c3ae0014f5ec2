/*
 * Checks that a file list built from ProgressListBinding and FileListAdapter draws one row per
 * FileEntry after a real measure and layout. Folder rows trim their detail text, and file rows
 * show it unchanged.
 */
package v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ProgressListBinding;

import com.bramerio.adbassist.R;
import com.bramerio.adbassist.model.FileEntry;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** File rows shown through the project's binding and BRVAH adapter, as the file page joins them. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    @Test
    public void showsFileRowsInTheBoundList() {
        // Inflating the layout needs the app theme, so the views are built with a themed context.
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(ctx);
        ProgressListBinding binding = ProgressListBinding.inflate(LayoutInflater.from(ctx), parent, true);
        // Attaching during inflate makes the binding root the parent's only child.
        assertSame(binding.getRoot(), parent.getChildAt(0));

        RecyclerView list = binding.recyclerView;
        list.setAdapter(new FileListAdapter(Arrays.asList(
                new FileEntry("Download", "文件夹 · 3 项", "/sdcard/Download", true, -1, 0),
                new FileEntry("a.txt", "12 B", "/sdcard/a.txt", false, 12, 0))));
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480x800 pass lets the RecyclerView lay out rows, and both entries fit.
        parent.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("Download", text(list.getChildAt(0), R.id.file_name));
        // The folder detail "文件夹 · 3 项" loses its leading label and separator, leaving "3 项".
        assertEquals("3 项", text(list.getChildAt(0), R.id.file_detail)); // folder label dropped
        assertEquals("12 B", text(list.getChildAt(1), R.id.file_detail));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
