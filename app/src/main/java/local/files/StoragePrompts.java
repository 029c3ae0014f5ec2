package local.files;

public abstract class StoragePrompts {
    // API level 30 and above needs the all-files access setting instead of the runtime storage permission.
    public static final StorageAccessPrompt promptForLevel(int apiLevel) {
        if (apiLevel >= 30) {
            return new StorageAccessPrompt("需要所有文件访问权限", "用于浏览和管理本机存储中的文件。请在系统页面打开“授予管理所有文件的权限”开关，然后返回本应用。", "去授权", "授予所有文件访问权限");
        }
        // Below API level 30, the texts point the user at the runtime permission dialog.
        return new StorageAccessPrompt("需要存储读写权限", "用于浏览、复制和管理本机存储中的文件。请在接下来的系统弹窗中允许存储权限。", "允许", "授予存储读写权限");
    }
}
