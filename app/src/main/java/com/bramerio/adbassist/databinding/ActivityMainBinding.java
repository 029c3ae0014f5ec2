package com.bramerio.adbassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bramerio.adbassist.R;

/** Binding for activity_main, the main screen of MainActivity. */
public final class ActivityMainBinding {
  private final LinearLayout rootView;
  public final View connectButton;
  public final TextView deviceCountText;
  public final RecyclerView deviceList;
  public final View fastbootButton;
  public final View helpButton;
  public final View historyButton;
  public final TextView historyCountText;
  public final EditText hostInput;
  public final LinearLayout pairHistoryContainer;
  public final LayoutPairPanelBinding pairPanel;
  public final View portScanButton;
  public final TextView portsLabel;
  public final View refreshButton;
  public final View scanButton;
  public final View settingsButton;
  public final View themeButton;
  public final ImageView themeIcon;
  public final TextView usbStatusText;
  public final View wirelessDebugButton;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull View connectButton,
      @NonNull TextView deviceCountText,
      @NonNull RecyclerView deviceList,
      @NonNull View fastbootButton,
      @NonNull View helpButton,
      @NonNull View historyButton,
      @NonNull TextView historyCountText,
      @NonNull EditText hostInput,
      @NonNull LinearLayout pairHistoryContainer,
      @NonNull LayoutPairPanelBinding pairPanel,
      @NonNull View portScanButton,
      @NonNull TextView portsLabel,
      @NonNull View refreshButton,
      @NonNull View scanButton,
      @NonNull View settingsButton,
      @NonNull View themeButton,
      @NonNull ImageView themeIcon,
      @NonNull TextView usbStatusText,
      @NonNull View wirelessDebugButton) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.deviceCountText = deviceCountText;
    this.deviceList = deviceList;
    this.fastbootButton = fastbootButton;
    this.helpButton = helpButton;
    this.historyButton = historyButton;
    this.historyCountText = historyCountText;
    this.hostInput = hostInput;
    this.pairHistoryContainer = pairHistoryContainer;
    this.pairPanel = pairPanel;
    this.portScanButton = portScanButton;
    this.portsLabel = portsLabel;
    this.refreshButton = refreshButton;
    this.scanButton = scanButton;
    this.settingsButton = settingsButton;
    this.themeButton = themeButton;
    this.themeIcon = themeIcon;
    this.usbStatusText = usbStatusText;
    this.wirelessDebugButton = wirelessDebugButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connect_button;
      View connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.device_count_text;
      TextView deviceCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceCountText == null) {
        break missingId;
      }

      id = R.id.device_list;
      RecyclerView deviceList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.fastboot_button;
      View fastbootButton = ViewBindings.findChildViewById(rootView, id);
      if (fastbootButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      View helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.history_button;
      View historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.history_count_text;
      TextView historyCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyCountText == null) {
        break missingId;
      }

      id = R.id.host_input;
      EditText hostInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (hostInput == null) {
        break missingId;
      }

      id = R.id.pair_history_container;
      LinearLayout pairHistoryContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pairHistoryContainer == null) {
        break missingId;
      }

      id = R.id.pair_panel;
      View pairPanelView = ViewBindings.findChildViewById(rootView, id);
      if (pairPanelView == null) {
        break missingId;
      }
      LayoutPairPanelBinding pairPanel = LayoutPairPanelBinding.bind(pairPanelView);

      id = R.id.port_scan_button;
      View portScanButton = ViewBindings.findChildViewById(rootView, id);
      if (portScanButton == null) {
        break missingId;
      }

      id = R.id.ports_label;
      TextView portsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (portsLabel == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      View refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.scan_button;
      View scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.settings_button;
      View settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.theme_button;
      View themeButton = ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      id = R.id.theme_icon;
      ImageView themeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (themeIcon == null) {
        break missingId;
      }

      id = R.id.usb_status_text;
      TextView usbStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (usbStatusText == null) {
        break missingId;
      }

      id = R.id.wireless_debug_button;
      View wirelessDebugButton = ViewBindings.findChildViewById(rootView, id);
      if (wirelessDebugButton == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, connectButton, deviceCountText, deviceList, fastbootButton, helpButton, historyButton, historyCountText, hostInput, pairHistoryContainer, pairPanel, portScanButton, portsLabel, refreshButton, scanButton, settingsButton, themeButton, themeIcon, usbStatusText, wirelessDebugButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
