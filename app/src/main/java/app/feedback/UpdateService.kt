/*
 * Blocking network call on the calling thread: builds the check URL from the saved server address
 * and the caller's version code, then maps the JSON reply to a VersionCheckResult. A blank address
 * or a non-2xx status throws IllegalStateException.
 */
package app.feedback

import app.prefs.AppPreferences
import com.bramerio.adbassist.APP
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * 版本接口：向更新服务器查询当前版本之后是否有新版本。
 * 服务器地址取自设置文件中的 update_server_url（不含路径），未设置时检查失败。
 */
object UpdateService {

    fun checkVersion(currentVersionCode: Long): VersionCheckResult {
        val baseUrl = AppPreferences.INSTANCE.getPreferences(APP.getInstance())
            .getString("update_server_url", "").orEmpty().trimEnd('/')
        check(baseUrl.isNotBlank()) { "未设置更新服务器地址" }
        val connection = URL("$baseUrl/api/version/check?versionCode=$currentVersionCode")
            .openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            check(connection.responseCode in 200..299) { "HTTP ${connection.responseCode}" }
            val body = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            // A missing latestVersion gives null; missing fields inside it read as empty strings.
            val latest = body.optJSONObject("latestVersion")?.let {
                LatestVersion(
                    it.optString("versionName"),
                    it.optString("versionCode"),
                    it.optString("downloadUrl"),
                    it.optString("fileName"),
                    it.optString("releaseNote"),
                    it.optString("createdAt")
                )
            }
            // If the reply omits currentVersionCode, the code that was sent is used.
            return VersionCheckResult(
                body.optString("currentVersionCode", currentVersionCode.toString()),
                body.optBoolean("hasUpdate"),
                latest
            )
        } finally {
            // Runs after success and after any exception.
            connection.disconnect()
        }
    }
}
