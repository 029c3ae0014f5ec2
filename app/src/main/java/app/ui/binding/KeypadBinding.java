/*
 * Gives typed access to the keypad layout: eighteen ShapeButton keys, three row layouts and a
 * custom-controls container below a ShapeLinearLayout root. inflate builds the layout and passes
 * its root to bind, and bind can also be used alone on a tree inflated elsewhere. bind looks up
 * twenty-two children by id, all keys before the containers, and throws as soon as one is absent,
 * naming that id. The resulting object only stores the views in final fields, so every reference
 * is fixed for its lifetime and getRoot returns the view that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeLinearLayout;

import app.R;
import androidx.viewbinding.ViewBindings;

/**
 * Each bind or inflate call creates a new instance; nothing is cached or shared between instances.
 */
public final class KeypadBinding {

    /**
     * The root view itself, which bind casts rather than finding by id.
     */
    @NonNull
    public final ShapeLinearLayout rootLayout;

    @NonNull
    public final LinearLayout rowLayout1;

    @NonNull
    public final LinearLayout rowLayout2;

    @NonNull
    public final LinearLayout rowLayout3;

    @NonNull
    public final LinearLayout gridCustomControls;

    @NonNull
    public final ShapeButton btnVolumeDown;

    @NonNull
    public final ShapeButton btnMute;

    @NonNull
    public final ShapeButton btnScreenPower;

    @NonNull
    public final ShapeButton btnRotate;

    @NonNull
    public final ShapeButton btnWirelessDebug;

    @NonNull
    public final ShapeButton btnScreenshot;

    @NonNull
    public final ShapeButton btnReboot;

    @NonNull
    public final ShapeButton btnAnimSpeed;

    @NonNull
    public final ShapeButton btnDpi;

    @NonNull
    public final ShapeButton btnResolution;

    @NonNull
    public final ShapeButton btnVibrate;

    @NonNull
    public final ShapeButton btnBrightness;

    @NonNull
    public final ShapeButton btnAddCustomControl;

    @NonNull
    public final ShapeButton btnPowerKey;

    @NonNull
    public final ShapeButton btnVolumeUp;

    @NonNull
    public final ShapeButton btnHome;

    @NonNull
    public final ShapeButton btnBack;

    @NonNull
    public final ShapeButton btnRecentTasks;

    /**
     * bind calls this by position, with btnHome to btnAddCustomControl first, then rowLayout1 to
     * gridCustomControls. All eighteen keys share the type ShapeButton, so any reordering compiles and
     * silently swaps keys. The field declaration order differs and does not matter, since fields
     * are set by name.
     */
    public KeypadBinding(@NonNull ShapeLinearLayout rootLayout,
                         @NonNull ShapeButton btnHome,
                         @NonNull ShapeButton btnBack,
                         @NonNull ShapeButton btnRecentTasks,
                         @NonNull ShapeButton btnPowerKey,
                         @NonNull ShapeButton btnVolumeUp,
                         @NonNull ShapeButton btnVolumeDown,
                         @NonNull ShapeButton btnMute,
                         @NonNull ShapeButton btnScreenPower,
                         @NonNull ShapeButton btnRotate,
                         @NonNull ShapeButton btnWirelessDebug,
                         @NonNull ShapeButton btnScreenshot,
                         @NonNull ShapeButton btnReboot,
                         @NonNull ShapeButton btnAnimSpeed,
                         @NonNull ShapeButton btnDpi,
                         @NonNull ShapeButton btnResolution,
                         @NonNull ShapeButton btnVibrate,
                         @NonNull ShapeButton btnBrightness,
                         @NonNull ShapeButton btnAddCustomControl,
                         @NonNull LinearLayout rowLayout1,
                         @NonNull LinearLayout rowLayout2,
                         @NonNull LinearLayout rowLayout3,
                         @NonNull LinearLayout gridCustomControls) {
        // No argument is checked. bind passes only views whose lookup returned non-null, so nulls
        // can arrive only through a direct call.
        this.rootLayout = rootLayout;
        this.rowLayout1 = rowLayout1;
        this.rowLayout2 = rowLayout2;
        this.rowLayout3 = rowLayout3;
        this.gridCustomControls = gridCustomControls;
        this.btnVolumeDown = btnVolumeDown;
        this.btnMute = btnMute;
        this.btnScreenPower = btnScreenPower;
        this.btnRotate = btnRotate;
        this.btnWirelessDebug = btnWirelessDebug;
        this.btnScreenshot = btnScreenshot;
        this.btnReboot = btnReboot;
        this.btnAnimSpeed = btnAnimSpeed;
        this.btnDpi = btnDpi;
        this.btnResolution = btnResolution;
        this.btnVibrate = btnVibrate;
        this.btnBrightness = btnBrightness;
        this.btnAddCustomControl = btnAddCustomControl;
        this.btnPowerKey = btnPowerKey;
        this.btnVolumeUp = btnVolumeUp;
        this.btnHome = btnHome;
        this.btnBack = btnBack;
        this.btnRecentTasks = btnRecentTasks;
    }

    @NonNull
    public static KeypadBinding bind(@NonNull View root) {
        // Holds the id being searched; after a break it is still the id of the first missing view,
        // used to build the exception message.
        int id;
        // Any missing view leaves the block with its id set for the error message.
        missingId:
        {
            // Lookups stop at the first null, so one id is reported per failure. With both
            // btnReboot and rowLayout2 absent, btnReboot is named because it is the twelfth
            // lookup, and rowLayout2 is never searched.
            id = R.id.btnHome;
            // findChildViewById searches the children of root, not root itself, and returns null
            // when nothing below root has this id. The cast throws ClassCastException if the view
            // exists but is not a ShapeButton.
            ShapeButton btnHome = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnHome == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ShapeButton btnBack = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnRecentTasks;
            ShapeButton btnRecentTasks = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnRecentTasks == null) {
                break missingId;
            }

            id = R.id.btnPowerKey;
            ShapeButton btnPowerKey = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnPowerKey == null) {
                break missingId;
            }

            id = R.id.btnVolumeUp;
            ShapeButton btnVolumeUp = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnVolumeUp == null) {
                break missingId;
            }

            id = R.id.btnVolumeDown;
            ShapeButton btnVolumeDown = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnVolumeDown == null) {
                break missingId;
            }

            id = R.id.btnMute;
            ShapeButton btnMute = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnMute == null) {
                break missingId;
            }

            id = R.id.btnScreenPower;
            ShapeButton btnScreenPower = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnScreenPower == null) {
                break missingId;
            }

            id = R.id.btnRotate;
            ShapeButton btnRotate = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnRotate == null) {
                break missingId;
            }

            id = R.id.btnWirelessDebug;
            ShapeButton btnWirelessDebug = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnWirelessDebug == null) {
                break missingId;
            }

            id = R.id.btnScreenshot;
            ShapeButton btnScreenshot = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnScreenshot == null) {
                break missingId;
            }

            id = R.id.btnReboot;
            ShapeButton btnReboot = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnReboot == null) {
                break missingId;
            }

            id = R.id.btnAnimSpeed;
            ShapeButton btnAnimSpeed = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnAnimSpeed == null) {
                break missingId;
            }

            id = R.id.btnDpi;
            ShapeButton btnDpi = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnDpi == null) {
                break missingId;
            }

            id = R.id.btnResolution;
            ShapeButton btnResolution = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnResolution == null) {
                break missingId;
            }

            id = R.id.btnVibrate;
            ShapeButton btnVibrate = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnVibrate == null) {
                break missingId;
            }

            id = R.id.btnBrightness;
            ShapeButton btnBrightness = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnBrightness == null) {
                break missingId;
            }

            id = R.id.btnAddCustomControl;
            ShapeButton btnAddCustomControl = (ShapeButton) ViewBindings.findChildViewById(root, id);
            if (btnAddCustomControl == null) {
                break missingId;
            }

            // Keys are found by id anywhere below root, not through their rows, so moving a key
            // from one row layout to another in the layout needs no change here.
            id = R.id.rowLayout1;
            LinearLayout rowLayout1 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout1 == null) {
                break missingId;
            }

            id = R.id.rowLayout2;
            LinearLayout rowLayout2 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout2 == null) {
                break missingId;
            }

            id = R.id.rowLayout3;
            LinearLayout rowLayout3 = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (rowLayout3 == null) {
                break missingId;
            }

            // gridCustomControls is cast to LinearLayout, so the layout must declare it as
            // LinearLayout or a subclass of it.
            id = R.id.gridCustomControls;
            LinearLayout gridCustomControls = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (gridCustomControls == null) {
                break missingId;
            }

            // Reached only after all twenty-two lookups returned non-null. root is cast rather
            // than looked up, so a root that is not a ShapeLinearLayout throws ClassCastException
            // here instead of the missing-view message.
            return new KeypadBinding((ShapeLinearLayout) root, btnHome, btnBack, btnRecentTasks,
                    btnPowerKey, btnVolumeUp, btnVolumeDown, btnMute,
                    btnScreenPower, btnRotate, btnWirelessDebug, btnScreenshot,
                    btnReboot, btnAnimSpeed, btnDpi, btnResolution,
                    btnVibrate, btnBrightness, btnAddCustomControl, rowLayout1,
                    rowLayout2, rowLayout3, gridCustomControls);
        }
        // getResourceName gives the name as package:type/entry; a tree lacking btnMute, for
        // example, yields a message ending in :id/btnMute.
        String missingId = root.getResources().getResourceName(id);
        // Throwing instead of returning null keeps bind's @NonNull result true for every call that
        // returns normally.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static KeypadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the keypad root rather than parent, while
        // parent still shapes the root's LayoutParams.
        View root = inflater.inflate(R.layout.keypad, parent, false);
        // Requires a non-null parent when attachToParent is true, because addView is called on
        // parent directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the view is attached, so a missing-view exception leaves the keypad root
        // inside parent.
        return bind(root);
    }

    /**
     * Returns the root passed to bind; no lookup takes place.
     */
    @NonNull
    public ShapeLinearLayout getRoot() {
        return rootLayout;
    }

}
