/*
 * Runs the app's UpdateChecker inside Robolectric activities against UpdateServerStandIn, an HTTP
 * server on the loopback address that offers one release file with a release note. Each test
 * builds real update packages with the host's keytool, aapt and jarsigner. serve then registers
 * each package's name and signing certificates with the shadow package manager under the download
 * path, and writes the server URL into the app's preferences. Background work is awaited by
 * polling while the main looper is drained, and results are read from the latest toast, the latest
 * showing dialog and the next started activity.
 */
package app.update

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.widget.TextView
import app.prefs.AppPreferences
import androidx.appcompat.app.AppCompatActivity
import com.bramerio.adbassist.standin.UpdateServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.jar.JarFile

/** The update check, download, signature check and install prompt against the update-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val prefs = AppPreferences.INSTANCE
    /**
     * Holds every activity built by open, so tearDown can pause, stop and destroy each one.
     */
    private val controllers = mutableListOf<ActivityController<AppCompatActivity>>()
    /**
     * Stays null until the first serve, and each serve closes the previous server before starting
     * the next.
     */
    private var server: UpdateServerStandIn? = null

    @After
    fun tearDown() {
        server?.close()
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun open(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).also { controllers += it }.setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls done every 20 ms for up to 10 seconds, draining the main looper after each sleep so
     * that work posted to it can run. On timeout check throws, with the latest toast text in the
     * message.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (toast: ${ShadowToast.getTextOfLatestToast()})" }
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Returns null once the latest dialog is dismissed, so a closed dialog does not satisfy a
     * later wait.
     */
    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun dialogMessage() = latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** An update package of this app with the given version, signed by the key in keystore. */
    private fun apk(name: String, versionCode: Int, keystore: File): File {
        val dir = tmp.newFolder()
        // The manifest alone is enough for aapt to build a package. versionName is "1." plus the
        // code, so version code 2 yields "1.2", the name the dialog assertion expects.
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.bramerio.adbassist"
               android:versionCode="$versionCode" android:versionName="1.$versionCode"><application /></manifest>"""
        )
        val out = File(dir, name)
        // aapt must be on the PATH and the framework resources must exist at this path. jarsigner
        // then signs with the alias and store password that keystore creates.
        run("aapt", "package", "-f", "-M", "$dir/AndroidManifest.xml", "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", out.path)
        run("jarsigner", "-keystore", keystore.path, "-storepass", "secret", out.path, "app")
        return out
    }

    private fun keystore(): File {
        // nanoTime keeps file names distinct, and each call generates a new RSA key pair, so
        // packages signed from two calls carry different certificates.
        val file = File(tmp.root, "key${System.nanoTime()}.p12")
        run("keytool", "-genkeypair", "-keystore", file.path, "-storetype", "PKCS12", "-storepass", "secret",
            "-alias", "app", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=adbassist", "-validity", "3650")
        return file
    }

    private fun run(vararg cmd: String) {
        output(*cmd)
    }

    private fun output(vararg cmd: String): String {
        // aapt is taken from the PATH, while keytool and jarsigner come from the running JDK's bin
        // directory.
        val tool = if (cmd[0] == "aapt") cmd[0] else File(System.getProperty("java.home"), "bin/${cmd[0]}").path
        // Standard error is merged into the output, which becomes the failure message when the
        // exit code is not zero.
        val p = ProcessBuilder(tool, *cmd.drop(1).toTypedArray()).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { out }
        return out
    }

    /**
     * Serves release as the latest version and points the app's update setting at the server. As the
     * device's package manager would, the host reads the release's package and signing certificates
     * for the path the app downloads it to (Robolectric parses no APK itself).
     */
    private fun serve(activity: Activity, release: File) {
        // With verify set to true, JarFile checks signatures, and JarEntry.getCertificates returns
        // certificates only after the entry has been read to its end, so each entry's bytes are
        // read first. META-INF entries hold the signature files themselves and are skipped.
        // distinct collapses the single signer's certificate, which repeats for every entry.
        val jar = JarFile(release, true)
        val certs = jar.entries().toList().filter { !it.isDirectory && !it.name.startsWith("META-INF/") }
            .flatMap { entry -> jar.getInputStream(entry).use { it.readBytes() }; entry.certificates.orEmpty().toList() }
            .distinct()
        val info = PackageInfo().apply {
            // The package name comes from aapt's badging output, the same name the manifest in apk
            // declares.
            packageName = Regex("package: name='([^']+)'").find(output("aapt", "dump", "badging", release.path))!!.groupValues[1]
            @Suppress("DEPRECATION")
            signatures = certs.map { Signature(it.encoded) }.toTypedArray()
        }
        // Must match where the checker saves the download: the external cache if there is one,
        // else the internal cache, under updates with the release's own file name.
        val target = File(File(activity.externalCacheDir ?: activity.cacheDir, "updates"), release.name)
        shadowOf(activity.packageManager).setPackageArchiveInfo(target.path, info)
        server?.close()
        // With port 0 the server picks a free port, which is read back through server.port for the
        // URL.
        server = UpdateServerStandIn.start(0, release.toPath(), "修复已知问题")
        prefs.getPreferences(activity).edit()
            .putString("update_server_url", "http://${InetAddress.getLoopbackAddress().hostAddress}:${server!!.port}")
            .apply()
    }

    private fun installedWith(activity: Activity, keystore: File) {
        // Loads the keystore that signed a package so the installed app can be given the same
        // certificate.
        val ks = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "secret".toCharArray()) } }
        // Once the installed signatures are set to this key, a package signed from the same
        // keystore matches and one from any other keystore does not.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).signatures =
            arrayOf(Signature(ks.getCertificate("app").encoded))
        // Makes the shadow package manager report that the app may request package installs.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
    }

    @Test
    fun checkShowsTheDialogOnlyWhenNewerAndReportsNoUpdateAndAStoppedServer() {
        val activity = open()
        val key = keystore()
        // Serves version code 1, with the release note the server sends.
        serve(activity, apk("same.apk", 1, key))
        // The silent check at start says nothing when the release is not newer.
        val silent = UpdateChecker(activity)
        silent.checkUpdate(false)
        // When the silent check shows nothing there is no event to wait for. The test therefore
        // sleeps a fixed half second and drains the looper before checking that neither a dialog
        // nor a toast appeared.
        Thread.sleep(500)
        idle()
        assertNull(latestDialog())
        assertNull(ShadowToast.getTextOfLatestToast())

        // What the settings row "检查更新" runs.
        val checker = UpdateChecker(activity)
        checker.checkUpdate(true)
        waitFor("no-update toast") { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }

        // The silent checker from before is reused, now that serve has replaced both the server
        // and the stored URL.
        serve(activity, apk("adbassist-2.apk", 2, key))
        silent.checkUpdate(false)
        waitFor("update dialog") { latestDialog() != null }
        // Version code 2 gives versionName 1.2, which starts the message; the release note given
        // to the server ends it.
        assertTrue(dialogMessage()!!.startsWith("发现新版本：1.2"))
        assertTrue(dialogMessage()!!.endsWith("修复已知问题"))
        // Dismissed so latestDialog is null again and cannot satisfy the next wait.
        latestDialog()!!.dismiss()

        // With the server closed, the manual check fails and the toast carries the failure prefix.
        server!!.close()
        checker.checkUpdate(true)
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast().toString().startsWith("检查更新失败：") }
    }

    @Test
    fun downloadRefusesAnotherSignatureAndOpensTheInstallerForAGoodOne() {
        val activity = open()
        val appKey = keystore()
        // The installed app now carries appKey's certificate.
        installedWith(activity, appKey)
        // What the settings row "检查更新" runs.
        val checker = UpdateChecker(activity)

        // other.apk is a newer version but is signed from a fresh keystore, so its certificate
        // differs from the installed app's.
        serve(activity, apk("other.apk", 2, keystore()))
        checker.checkUpdate(true)
        waitFor("update dialog") { latestDialog() != null }
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "下载更新失败：安装包签名校验失败" }
        // The refused download must be gone from the updates folder.
        assertFalse(File(activity.externalCacheDir ?: activity.cacheDir, "updates/other.apk").exists())

        serve(activity, apk("good.apk", 2, appKey))
        checker.checkUpdate(true)
        // Waits for the new-version message specifically, not for any showing dialog.
        waitFor("update dialog") { dialogMessage()?.startsWith("发现新版本") == true }
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        // nextStartedActivity is polled until the installer intent appears after the download.
        waitFor("installer") {
            install = shadowOf(activity).nextStartedActivity
            install != null
        }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The install URI comes from the app's file provider, and a non-null openInputStream shows
        // the provider resolves it to a readable file.
        assertEquals("com.bramerio.adbassist.fileprovider", install!!.data!!.authority)
        assertNotNull(activity.contentResolver.openInputStream(install!!.data!!))
    }
}
