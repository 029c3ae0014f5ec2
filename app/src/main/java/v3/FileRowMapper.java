/*
 * Converts a FileEntry into the name, detail text and folder or file icon that a file-list row
 * displays.
 */
package v3;

import com.bramerio.adbassist.model.FileEntry;

import t3.DrawableRes;
import kotlin.text.StringsKt;


public abstract class FileRowMapper {
    public static FileRowPresentation toPresentation(FileEntry item) {
        // Directory details drop the leading folder label and separators
        return new FileRowPresentation(item.getName(), item.isDirectory() ? StringsKt.trimStart(StringsKt.removePrefix(item.getDetail(), "文件夹"), ' ', (char) 183) : item.getDetail(), item.isDirectory() ? DrawableRes.ic_folder : DrawableRes.ic_file);
    }
}
