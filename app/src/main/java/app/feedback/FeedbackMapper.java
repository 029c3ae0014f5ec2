/*
 * Flattens an app key and a feedback request into one map of eleven named entries, one for each
 * request field plus the app key.
 */
package app.feedback;

import java.util.Map;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;



public abstract class FeedbackMapper {
    /**
     * The map comes from Kotlin's mapOf over pairs, which keeps the entries in the order listed.
     * All keys are distinct, so no entry overwrites another.
     */
    public static final Map toMap(String appKey, FeedbackRequest feedbackRequest) {
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        // The check reports a null argument under the name request, not feedbackRequest.
        Intrinsics.checkNotNullParameter(feedbackRequest, "request");
    // appKey goes into the same flat map as the request fields. versionCode is boxed to Long so
    // the map holds only objects.
    return MapsKt.mapOf(kotlin.TuplesKt.to("appKey", appKey), kotlin.TuplesKt.to("category", feedbackRequest.getCategory()), kotlin.TuplesKt.to("title", feedbackRequest.getTitle()), kotlin.TuplesKt.to("content", feedbackRequest.getContent()), kotlin.TuplesKt.to("contactName", feedbackRequest.getContactName()), kotlin.TuplesKt.to("contactCompany", feedbackRequest.getContactCompany()), kotlin.TuplesKt.to("contactPhone", feedbackRequest.getContactPhone()), kotlin.TuplesKt.to("contactEmail", feedbackRequest.getContactEmail()), kotlin.TuplesKt.to("osVersion", feedbackRequest.getOsVersion()), kotlin.TuplesKt.to("versionName", feedbackRequest.getVersionName()), kotlin.TuplesKt.to("versionCode", Long.valueOf(feedbackRequest.getVersionCode())));
    }
}
