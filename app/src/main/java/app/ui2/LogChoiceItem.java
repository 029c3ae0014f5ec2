/*
 * Holds one log choice row as eight public final fields that the constructors set once and never
 * change. The plain constructor stores its arguments as given. The mask constructor first swaps in
 * defaults for the arguments whose bits are set and then delegates to the plain one. Getters,
 * equals, hashCode and toString only read the fields, so an item can serve as a map key as long as
 * its drawable's own equals and hashCode stay stable.
 */
package app.ui2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.Objects;


import res.ColorRes;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Choice item with title, subtitle, icon and badge.
 */
public final class LogChoiceItem {

    @NonNull
    public final String title;

    @NonNull
    public final String subtitle;

    @NonNull
    public final String trailingText;

    /**
     * Is title and subtitle joined by a newline when defaulted through bit 8.
     */
    @NonNull
    public final String searchText;

    public final Drawable icon;

    /**
     * A boxed Integer, so it can be null; equals and hashCode both handle that null.
     */
    public final Integer fallbackIconRes;

    @NonNull
    public final String badge;

    /**
     * Is ColorRes.defaultBadgeColor when bit 0x80 of the mask is set.
     */
    public final int badgeColorRes;

    public LogChoiceItem(
            @NonNull String title,
            @NonNull String subtitle,
            @NonNull String trailingText,
            @NonNull String searchText,
            Drawable icon,
            Integer fallbackIconRes,
            @NonNull String badge,
            int badgeColorRes
    ) {
        // Values are stored without null checks, so the @NonNull annotations are the only guard
        // before hashCode dereferences the Strings.
        this.title = title;
        this.subtitle = subtitle;
        this.trailingText = trailingText;
        this.searchText = searchText;
        this.icon = icon;
        this.fallbackIconRes = fallbackIconRes;
        this.badge = badge;
        this.badgeColorRes = badgeColorRes;
    }

    /**
     * Uses default values for the arguments whose bits are set in {@code defaultsMask}.
     */
    public LogChoiceItem(
            String title,
            String subtitle,
            String trailingText,
            String searchText,
            Drawable icon,
            Integer fallbackIconRes,
            String badge,
            int badgeColorRes,
            int defaultsMask,
            DefaultConstructorMarker marker
    ) {
        // Bits 2 through 0x80 each pick one default, and bit 1 has no effect since title is always
        // passed through. The default searchText reuses the subtitle after its own default is
        // applied. For example, title "Main" with mask 0x0A gives subtitle "" and searchText
        // "Main\n", whatever subtitle or searchText were passed.
        this(
                title,
                (defaultsMask & 2) != 0 ? "" : subtitle,
                (defaultsMask & 4) != 0 ? "" : trailingText,
                (defaultsMask & 8) != 0 ? title + "\n" + ((defaultsMask & 2) != 0 ? "" : subtitle) : searchText,
                (defaultsMask & 0x10) != 0 ? null : icon,
                (defaultsMask & 0x20) != 0 ? null : fallbackIconRes,
                (defaultsMask & 0x40) != 0 ? "" : badge,
                (defaultsMask & 0x80) != 0 ? ColorRes.defaultBadgeColor : badgeColorRes
        );
    }

    @NonNull
    public String getBadge() {
        return badge;
    }

    public int getBadgeColorRes() {
        return badgeColorRes;
    }

    public Integer getFallbackIconRes() {
        return fallbackIconRes;
    }

    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public String getSearchText() {
        return searchText;
    }

    /**
     * All eight fields take part, in the same order hashCode uses, so equal items hash alike.
     * Drawables are compared with their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also returns false for null.
        if (!(o instanceof LogChoiceItem)) {
            return false;
        }
        LogChoiceItem other = (LogChoiceItem) o;
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(subtitle, other.subtitle)) {
            return false;
        }
        if (!Objects.equals(trailingText, other.trailingText)) {
            return false;
        }
        if (!Objects.equals(searchText, other.searchText)) {
            return false;
        }
        if (!Objects.equals(icon, other.icon)) {
            return false;
        }
        if (!Objects.equals(fallbackIconRes, other.fallbackIconRes)) {
            return false;
        }
        if (!Objects.equals(badge, other.badge)) {
            return false;
        }
        return badgeColorRes == other.badgeColorRes;
    }

    @NonNull
    public String getSubtitle() {
        return subtitle;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getTrailingText() {
        return trailingText;
    }

    @Override
    public int hashCode() {
        // Only icon and fallbackIconRes are null-checked here. The other object fields are hashed
        // directly, so they must be non-null.
        int result = (((title.hashCode() * 31 + subtitle.hashCode()) * 31 + trailingText.hashCode()) * 31
                + searchText.hashCode()) * 31;
        result = (result + (icon == null ? 0 : icon.hashCode())) * 31;
        // badgeColorRes is added last without a further multiply, so it only shifts the low end of
        // the result.
        return ((result + (fallbackIconRes != null ? fallbackIconRes.hashCode() : 0)) * 31 + badge.hashCode()) * 31
                + badgeColorRes;
    }

    @NonNull
    @Override
    public String toString() {
        return "WorkbenchLogChoiceItem(title=" + title + ", subtitle=" + subtitle + ", trailingText=" + trailingText
                + ", searchText=" + searchText + ", icon=" + icon + ", fallbackIconRes=" + fallbackIconRes
                + ", badge=" + badge + ", badgeColorRes=" + badgeColorRes + ")";
    }
}
