/*
 * Callbacks for an app list screen: query and search input, package filtering, refresh and paging,
 * clearing selection, actions on a single AppEntry, and delivery of a loaded entry list.
 */
package app.ui2;

import com.bramerio.adbassist.model.AppEntry;

import java.util.List;

public interface AppActionListener {
    void onQueryChanged(String query);
    void onSearchSubmitted(String query);
    void onPackageFilterChanged(String packageName);
    void onRefreshApps();
    void onLoadMore();

    void onSelectionCleared();
    void onAppLaunch(AppEntry entry);
    void onAppInfo(AppEntry entry);
    void onAppForceStop(AppEntry entry);
    void onAppClear(AppEntry entry);
    void onAppDisable(AppEntry entry);
    void onAppUninstall(AppEntry entry);

    void onAppsLoaded(List<AppEntry> entries);
}
