package app.feedback;

import n5.k_2;

import n5.g_2;

/**
 * Value class whose equals, hashCode and toString each cover all ten fields. Adding a field means
 * updating all three and the map built in FeedbackMapper.
 */
public final class FeedbackRequest {
    public final String category;
    public final String contactCompany;
    public final String contactEmail;
    public final String contactName;
    public final String contactPhone;
    public final String content;
    public final String osVersion;
    public final String title;
    public final long versionCode;
    public final String versionName;

    /**
     * Every string argument is passed to k_2.e with its name before any field is set. versionCode
     * is a primitive long, so it has no such check.
     */
    public FeedbackRequest(String category, String title, String content, String contactName, String contactCompany, String contactPhone, String contactEmail, String osVersion, String versionName, long versionCode) {
        k_2.e(category, "category");
        k_2.e(title, "title");
        k_2.e(content, "content");
        k_2.e(contactName, "contactName");
        k_2.e(contactCompany, "contactCompany");
        k_2.e(contactPhone, "contactPhone");
        k_2.e(contactEmail, "contactEmail");
        k_2.e(osVersion, "osVersion");
        k_2.e(versionName, "versionName");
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
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedbackRequest)) {
            return false;
        }
        FeedbackRequest feedbackRequest = (FeedbackRequest) obj;
        // versionCode is compared by value, and the first mismatching field ends the check.
        if (!k_2.a(this.category, feedbackRequest.category) || !k_2.a(this.title, feedbackRequest.title) || !k_2.a(this.content, feedbackRequest.content) || !k_2.a(this.contactName, feedbackRequest.contactName) || !k_2.a(this.contactCompany, feedbackRequest.contactCompany) || !k_2.a(this.contactPhone, feedbackRequest.contactPhone) || !k_2.a(this.contactEmail, feedbackRequest.contactEmail) || !k_2.a(this.osVersion, feedbackRequest.osVersion) || !k_2.a(this.versionName, feedbackRequest.versionName) || this.versionCode != feedbackRequest.versionCode) {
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
        // Each string field is dereferenced directly, so a null field would throw here. The
        // 31-multiplier sum overflows and wraps silently in int arithmetic, which is harmless for
        // hashing.
        return (((((((((((((((((this.category.hashCode() * 31) + this.title.hashCode()) * 31) + this.content.hashCode()) * 31) + this.contactName.hashCode()) * 31) + this.contactCompany.hashCode()) * 31) + this.contactPhone.hashCode()) * 31) + this.contactEmail.hashCode()) * 31) + this.osVersion.hashCode()) * 31) + this.versionName.hashCode()) * 31) + Long.hashCode(this.versionCode);
    }

    @Override
    public String toString() {
        // Name, company, phone and email appear verbatim, so logging this object logs those
        // contact details.
        return "FeedbackRequest(category=" + this.category + ", title=" + this.title + ", content=" + this.content + ", contactName=" + this.contactName + ", contactCompany=" + this.contactCompany + ", contactPhone=" + this.contactPhone + ", contactEmail=" + this.contactEmail + ", osVersion=" + this.osVersion + ", versionName=" + this.versionName + ", versionCode=" + this.versionCode + ")";
    }

    // Uses "1" as the category when bit 0 of the mask is set.
    public FeedbackRequest(String category, String title, String content, String contactName, String contactCompany, String contactPhone, String contactEmail, String osVersion, String versionName, long versionCode, int mask, g_2 marker) {
    // Only bit 0 of mask is read, and the passed category is ignored when it is set. For example,
    // mask 3 still gives "1" and mask 2 keeps category. marker is never read.
    this((mask & 1) != 0 ? "1" : category, title, content, contactName, contactCompany, contactPhone, contactEmail, osVersion, versionName, versionCode);
    }
}
