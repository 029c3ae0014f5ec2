/*
 * Gathers view ids from R.id for callers' findViewById lookups; every field but one has the same
 * name as its id. The values are resource ids, not views.
 */
package t3;

import com.bramerio.adbassist.R;

/**
 * The id resources its callers name here, as ids of the generated R. device_open_button is the row button MainActivity listens on as btn_open.
 */
public final class IdRes {
    /**
     * Private constructor; the class holds constants only.
     */
    private IdRes() {
    }

    /**
     * Removing an id from every layout drops it from R and breaks compilation here, so layouts
     * must keep each name below.
     */
    public static final int actionButton = R.id.actionButton;
    /**
     * snake_case and camelCase ids are mixed; each field copies its id's spelling, so search for
     * the exact name when tracing a view.
     */
    public static final int app_check = R.id.app_check;
    public static final int app_icon = R.id.app_icon;
    public static final int app_label = R.id.app_label;
    public static final int app_package = R.id.app_package;
    public static final int app_status = R.id.app_status;
    public static final int app_type_tag = R.id.app_type_tag;
    public static final int bottomFrame = R.id.bottomFrame;
    public static final int contentRow = R.id.contentRow;
    public static final int counterText = R.id.counterText;
    public static final int detailText = R.id.detailText;
    public static final int device_address = R.id.device_address;
    public static final int device_connection_type = R.id.device_connection_type;
    /**
     * The field name and the id name differ here, so a search for either name alone finds only
     * part of the uses.
     */
    public static final int device_open_button = R.id.btn_open;
    public static final int editInput = R.id.editInput;
    public static final int extraFrame = R.id.extraFrame;
    public static final int file_detail = R.id.file_detail;
    public static final int file_icon = R.id.file_icon;
    public static final int file_name = R.id.file_name;
    public static final int firstShapeRow = R.id.firstShapeRow;
    public static final int footerText = R.id.footerText;
    /**
     * frame, frameBody, frameExtra and frameSide are four ids, distinct from extraFrame, leftFrame
     * and the other names ending in Frame.
     */
    public static final int frame = R.id.frame;
    public static final int frameBody = R.id.frameBody;
    public static final int frameExtra = R.id.frameExtra;
    public static final int frameSide = R.id.frameSide;
    public static final int group_badge = R.id.group_badge;
    public static final int group_children_container = R.id.group_children_container;
    public static final int group_children_panel = R.id.group_children_panel;
    public static final int group_count_summary = R.id.group_count_summary;
    public static final int group_expand_icon = R.id.group_expand_icon;
    public static final int group_header = R.id.group_header;
    public static final int group_icon = R.id.group_icon;
    public static final int group_memory = R.id.group_memory;
    public static final int group_process_count = R.id.group_process_count;
    public static final int group_subtitle = R.id.group_subtitle;
    public static final int group_tag = R.id.group_tag;
    public static final int group_title = R.id.group_title;
    public static final int headerLayout = R.id.headerLayout;
    public static final int hintText = R.id.hintText;
    /**
     * iconA to iconD, rowA to rowD, textA to textH and shapeRowA to shapeRowH are distinct ids;
     * each letter is its own id, and nothing here ties a letter to a position.
     */
    public static final int iconA = R.id.iconA;
    public static final int iconB = R.id.iconB;
    public static final int iconC = R.id.iconC;
    public static final int iconD = R.id.iconD;
    public static final int itemBar = R.id.itemBar;
    public static final int leftFrame = R.id.leftFrame;
    public static final int midFrame = R.id.midFrame;
    /**
     * panelRecyclerList and recyclerList, like panelScrollContainer and scrollContainer, are
     * different ids; the panel prefix is part of the name.
     */
    public static final int panelRecyclerList = R.id.panelRecyclerList;
    public static final int panelScrollContainer = R.id.panelScrollContainer;
    public static final int process_divider = R.id.process_divider;
    /**
     * process_duplicate_marker and process_marker are two ids, so a lookup with one never returns
     * the view holding the other.
     */
    public static final int process_duplicate_marker = R.id.process_duplicate_marker;
    public static final int process_icon = R.id.process_icon;
    public static final int process_label = R.id.process_label;
    public static final int process_marker = R.id.process_marker;
    public static final int process_memory = R.id.process_memory;
    public static final int process_name = R.id.process_name;
    public static final int process_package = R.id.process_package;
    public static final int process_pid = R.id.process_pid;
    public static final int process_ppid = R.id.process_ppid;
    public static final int process_tag = R.id.process_tag;
    public static final int process_user = R.id.process_user;
    public static final int recyclerList = R.id.recyclerList;
    public static final int rightFrame = R.id.rightFrame;
    public static final int rowA = R.id.rowA;
    public static final int rowB = R.id.rowB;
    public static final int rowC = R.id.rowC;
    public static final int rowD = R.id.rowD;
    public static final int scrollContainer = R.id.scrollContainer;
    /**
     * searchInput and editInput are separate ids.
     */
    public static final int searchInput = R.id.searchInput;
    public static final int secondShapeRow = R.id.secondShapeRow;
    /**
     * shapeFrameA to shapeFrameC and shapeFrameTop are ids apart from the shapeRow ids.
     */
    public static final int shapeFrameA = R.id.shapeFrameA;
    public static final int shapeFrameB = R.id.shapeFrameB;
    public static final int shapeFrameC = R.id.shapeFrameC;
    public static final int shapeFrameTop = R.id.shapeFrameTop;
    public static final int shapeLabel = R.id.shapeLabel;
    public static final int shapeRowA = R.id.shapeRowA;
    public static final int shapeRowB = R.id.shapeRowB;
    public static final int shapeRowC = R.id.shapeRowC;
    public static final int shapeRowD = R.id.shapeRowD;
    public static final int shapeRowE = R.id.shapeRowE;
    public static final int shapeRowF = R.id.shapeRowF;
    public static final int shapeRowG = R.id.shapeRowG;
    public static final int shapeRowH = R.id.shapeRowH;
    /**
     * An id can be reused across layouts; findViewById returns the first matching view in the tree
     * it searches, so lookups must start from the right root.
     */
    public static final int statusText = R.id.statusText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int textA = R.id.textA;
    public static final int textB = R.id.textB;
    public static final int textC = R.id.textC;
    public static final int textD = R.id.textD;
    public static final int textE = R.id.textE;
    public static final int textF = R.id.textF;
    public static final int textG = R.id.textG;
    public static final int textH = R.id.textH;
    public static final int titleText = R.id.titleText;
    /**
     * topFrame, like bottomFrame, midFrame, leftFrame and rightFrame, is a separate id.
     */
    public static final int topFrame = R.id.topFrame;
}
