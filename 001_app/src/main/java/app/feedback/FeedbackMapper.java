package app.feedback;

import java.util.Map;

import n5.k_2;

import y4.g0_2;

public abstract class FeedbackMapper {
    public static final Map toMap(String appKey, FeedbackRequest feedbackRequest) {
        k_2.e(appKey, "appKey");
        k_2.e(feedbackRequest, "request");
    // appKey goes into the same flat map as the request fields. versionCode is boxed to Long so
    // the map holds only objects.
    return g0_2.f(x4.k_2.a("appKey", appKey), x4.k_2.a("category", feedbackRequest.getCategory()), x4.k_2.a("title", feedbackRequest.getTitle()), x4.k_2.a("content", feedbackRequest.getContent()), x4.k_2.a("contactName", feedbackRequest.getContactName()), x4.k_2.a("contactCompany", feedbackRequest.getContactCompany()), x4.k_2.a("contactPhone", feedbackRequest.getContactPhone()), x4.k_2.a("contactEmail", feedbackRequest.getContactEmail()), x4.k_2.a("osVersion", feedbackRequest.getOsVersion()), x4.k_2.a("versionName", feedbackRequest.getVersionName()), x4.k_2.a("versionCode", Long.valueOf(feedbackRequest.getVersionCode())));
    }
}
