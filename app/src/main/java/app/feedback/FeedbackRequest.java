/*
 * Holds one immutable feedback submission: category, title, body text, four contact strings, OS
 * version, and the app version name and code. The constructor rejects any null string. equals,
 * hashCode and toString all read the same ten fields in the same order, so two instances built
 * from identical values are equal and hash alike. A second constructor takes a bit mask so a
 * caller can leave out the category and get a default in its place.
 */
package app.feedback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;



public final class FeedbackRequest {
    public final String category;
    public final String contactCompany;
    public final String contactEmail;
    public final String contactName;
    public final String contactPhone;
    public final String content;
    public final String osVersion;
    public final String title;
    /**
     * versionCode is the only primitive field, so it is compared with != and hashed with
     * Long.hashCode rather than through Intrinsics.
     */
    public final long versionCode;
    public final String versionName;

    /**
     * Every string argument is passed to Intrinsics.checkNotNullParameter with its name before any field is set. versionCode
     * is a primitive long, so it has no such check.
     */
    public FeedbackRequest(String category, String title, String content, String contactName, String contactCompany, String contactPhone, String contactEmail, String osVersion, String versionName, long versionCode) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(contactName, "contactName");
        Intrinsics.checkNotNullParameter(contactCompany, "contactCompany");
        Intrinsics.checkNotNullParameter(contactPhone, "contactPhone");
        Intrinsics.checkNotNullParameter(contactEmail, "contactEmail");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        this.category = category;
        this.title = title;
        this.content = content;
        this.contactName = contactName;
        this.contactCompany = contactCompany;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
        this.osVersion = osVersion;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check skips all ten field comparisons when an instance is compared with
        // itself.
        if (this == obj) {
            return true;
        }
        // instanceof is false for a null obj, so null needs no separate branch. The class is
        // final, so no subclass can make equality asymmetric.
        if (!(obj instanceof FeedbackRequest)) {
            return false;
        }
        FeedbackRequest feedbackRequest = (FeedbackRequest) obj;
        // Intrinsics.areEqual compares the strings by value, and the first field that differs ends
        // the check. The field order matches hashCode, so equal objects always produce equal
        // hashes.
        if (!Intrinsics.areEqual(this.category, feedbackRequest.category) || !Intrinsics.areEqual(this.title, feedbackRequest.title) || !Intrinsics.areEqual(this.content, feedbackRequest.content) || !Intrinsics.areEqual(this.contactName, feedbackRequest.contactName) || !Intrinsics.areEqual(this.contactCompany, feedbackRequest.contactCompany) || !Intrinsics.areEqual(this.contactPhone, feedbackRequest.contactPhone) || !Intrinsics.areEqual(this.contactEmail, feedbackRequest.contactEmail) || !Intrinsics.areEqual(this.osVersion, feedbackRequest.osVersion) || !Intrinsics.areEqual(this.versionName, feedbackRequest.versionName) || this.versionCode != feedbackRequest.versionCode) {
            return false;
        }
        return true;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getContactCompany() {
        return this.contactCompany;
    }

    public final String getContactEmail() {
        return this.contactEmail;
    }

    public final String getContactName() {
        return this.contactName;
    }

    public final String getContactPhone() {
        return this.contactPhone;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31 in constructor-argument order. With just
        // category hash a and title hash b, the first step gives a*31+b, and each later field
        // multiplies the running total by 31 again before adding its own hash. No null guard is
        // needed because the constructor forbids null strings. Int overflow simply wraps, and
        // reordering the terms changes every hash.
        return (((((((((((((((((this.category.hashCode() * 31) + this.title.hashCode()) * 31) + this.content.hashCode()) * 31) + this.contactName.hashCode()) * 31) + this.contactCompany.hashCode()) * 31) + this.contactPhone.hashCode()) * 31) + this.contactEmail.hashCode()) * 31) + this.osVersion.hashCode()) * 31) + this.versionName.hashCode()) * 31) + Long.hashCode(this.versionCode);
    }

    @Override
    public String toString() {
        // Prints every field, including contact name, phone and email, so the full contact details
        // appear wherever this string is logged.
        return "FeedbackRequest(category=" + this.category + ", title=" + this.title + ", content=" + this.content + ", contactName=" + this.contactName + ", contactCompany=" + this.contactCompany + ", contactPhone=" + this.contactPhone + ", contactEmail=" + this.contactEmail + ", osVersion=" + this.osVersion + ", versionName=" + this.versionName + ", versionCode=" + this.versionCode + ")";
    }

    // Uses "1" as the category when bit 0 of the mask is set.
    public FeedbackRequest(String category, String title, String content, String contactName, String contactCompany, String contactPhone, String contactEmail, String osVersion, String versionName, long versionCode, int mask, DefaultConstructorMarker marker) {
    // With mask 1 or any odd mask, the passed category is replaced by "1". With mask 0 the given
    // category is kept. Higher bits have no effect. The marker argument is never read and only
    // makes this signature distinct.
    this((mask & 1) != 0 ? "1" : category, title, content, contactName, contactCompany, contactPhone, contactEmail, osVersion, versionName, versionCode);
    }
}
