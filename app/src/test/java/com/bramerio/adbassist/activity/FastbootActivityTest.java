/*
 * Drives FastbootActivity in Robolectric with FastbootStandIn attached through the StandInUsb
 * manager and connection shadows. Tests type commands into the search field, press the action
 * button, confirm dialogs and answer file pickers. They then check the footer log, the device's
 * own log file and the bytes of its partition files. connect attaches the device, grants
 * permission and waits for its variables to show; each later step waits until the action button is
 * enabled again. Images are built in the temporary folder from seeded random bytes, so the
 * expected contents are exact.
 */
package com.bramerio.adbassist.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramerio.adbassist.R;
import com.bramerio.adbassist.standin.fastboot.FastbootStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The fastboot console through FastbootActivity, with the fastboot stand-in plugged in over the USB shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.ManagerShadow.class, StandInUsb.ConnectionShadow.class})
public class FastbootActivityTest {
    // Used as the attached device's name, and expected in the devices listing.
    private static final String USB_NAME = "/dev/bus/usb/001/002";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FastbootStandIn standIn;
    private Activity activity;

    @Test
    public void findsDeviceAsksPermissionAndShowsInfoAndLockState() throws Exception {
        standIn = new FastbootStandIn(tmp.newFolder("device"));
        // With unlocked set to no, the lock hint is expected to read locked.
        standIn.setVar("unlocked", "no");
        StandInUsb.attach(app, USB_NAME, "Fastboot", 3, standIn);
        activity = Robolectric.buildActivity(FastbootActivity.class).setup().get();
        idle();
        // The status of a device awaiting permission is blank but for the count.
        assertEquals("1", text(R.id.statusText));

        // A denial must be reported in the status line.
        assertTrue(StandInUsb.answerPermission(app, false));
        idle();
        assertEquals("Fastboot 设备授权被拒绝", text(R.id.statusText));

        // Plugged in again: asked again, and this time allowed.
        StandInUsb.detach(app, USB_NAME);
        StandInUsb.attach(app, USB_NAME, "Fastboot", 3, standIn);
        idle();
        assertTrue(StandInUsb.answerPermission(app, true));
        // Waits for any hint text before checking the status, the details and the lock hint.
        waitFor(() -> text(R.id.hintText).length() > 0);
        assertEquals("已授权，可以选择镜像刷入", text(R.id.statusText));
        // The product and serial values come from FastbootStandIn's variables.
        assertTrue(text(R.id.detailText), text(R.id.detailText).contains("product=standin"));
        assertTrue(text(R.id.detailText).contains("serial=FBSTANDIN01"));
        assertEquals("Bootloader 已锁定", text(R.id.hintText));
    }

    @Test
    public void consoleRunsCommandsConfirmsRiskyOnesAndRejectsMalformedInput() throws Exception {
        connect();
        run("getvar product");
        // Each command is echoed after "> " and followed by the device's reply.
        assertTrue(log(), log().contains("> getvar product\nOKAY standin"));

        // A leading fastboot word is accepted. The slot change needs confirmation, and the slot
        // then reads back as b.
        run("fastboot set_active b");
        confirm();
        waitDone();
        run("getvar current-slot");
        assertTrue(log(), log().contains("OKAY b"));

        run("reboot bootloader");
        confirm();
        waitDone();
        // The two words reach the device as one reboot-bootloader command.
        assertTrue(deviceLog().contains("reboot-bootloader"));

        run("oem no-such-thing");
        confirm();
        waitDone();
        // An unknown oem command is still confirmed and sent, and the device's failure shows up as
        // an error line.
        assertTrue(log(), log().contains("错误：unknown command"));

        run("getvar 'product");
        // An unclosed quote is rejected, so the log ends with the quoting error directly after the
        // echo.
        assertTrue(log(), log().endsWith("> getvar 'product\nFastboot 命令引号不完整\n"));
        run("devices");
        assertTrue(log(), log().contains(USB_NAME + "\tfastboot"));
    }

    @Test
    public void flashesRawSparseSplitAndVbmetaImages() throws Exception {
        connect();
        byte[] small = random(6000, 1);
        // A plain image flashed to slot a leaves the partition equal to its 6000 bytes.
        run("flash dtbo " + file("dtbo.img", small));
        waitDone();
        assertArrayEquals(small, partition("dtbo_a"));

        // 0x1040 is 4160 bytes, just over one 4096-byte block, so a 10000-byte image is larger
        // than one download.
        standIn.setVar("max-download-size", "0x1040");
        byte[] raw = random(10000, 2);
        run("flash init_boot " + file("init_boot.img", raw));
        waitDone();
        // The expected contents are the 10000 bytes followed by zeros up to 12288, which is three
        // whole 4096-byte blocks.
        assertArrayEquals(Arrays.copyOf(raw, 12288), partition("init_boot_a"));

        // The sparse image comes through the system picker: "flash boot" has no file.
        byte[] before = new byte[6 * 4096];
        // Six blocks of 0x11 as old contents reveal which block the DONT_CARE chunk leaves
        // untouched.
        Arrays.fill(before, (byte) 0x11);
        Files.write(standIn.partition("boot_a").toPath(), before);
        byte[] first = random(8192, 3);
        byte[] second = random(8192, 4);
        run("flash boot");
        // flash boot without a path opens the picker, and pick answers it with the sparse file.
        pick(new File(file("boot.img", sparse(first, second))));
        waitDone();
        // Block by block: blocks 0 and 1 come from first, and block 2 is the fill word 0xaabbccdd
        // written little-endian as dd cc bb aa. Block 3 keeps the old 0x11 under DONT_CARE, and
        // blocks 4 and 5 come from second.
        byte[] expected = new byte[6 * 4096];
        System.arraycopy(first, 0, expected, 0, 8192);
        for (int i = 0; i < 4096; i++) {
            expected[8192 + i] = new byte[]{(byte) 0xdd, (byte) 0xcc, (byte) 0xbb, (byte) 0xaa}[i % 4];
            expected[12288 + i] = 0x11;
        }
        System.arraycopy(second, 0, expected, 16384, 8192);
        assertArrayEquals(log(), expected, partition("boot_a"));

        byte[] vbmeta = new byte[4096];
        // The image is zeros after the AVB0 magic, so the flags word at offset 120 starts at 0.
        System.arraycopy("AVB0".getBytes(StandardCharsets.US_ASCII), 0, vbmeta, 0, 4);
        run("--disable-verity --disable-verification flash vbmeta " + file("vbmeta.img", vbmeta));
        waitDone();
        // The two disable options together give flags 3, which is 1 for verity plus 2 for
        // verification. The value is read big-endian, as the AVB header stores it.
        assertEquals(3, ByteBuffer.wrap(partition("vbmeta_a")).getInt(120));
    }

    @Test
    public void bootsDownloadsAndFetches() throws Exception {
        connect();
        byte[] kernel = random(9000, 5);
        run("boot " + file("boot.img", kernel));
        waitDone();
        // boot downloads the image, and the device keeps it in a file named downloaded.
        assertArrayEquals(kernel, Files.readAllBytes(new File(standIn.getDir(), "downloaded").toPath()));
        // 9000 bytes is 0x2328, sent as eight hex digits in the download command before boot.
        assertTrue(deviceLog().endsWith("download:00002328\nboot\n"));

        byte[] blob = random(3000, 6);
        run("download " + file("blob.bin", blob));
        waitDone();
        assertArrayEquals(blob, Files.readAllBytes(new File(standIn.getDir(), "downloaded").toPath()));

        byte[] content = random(20000, 7);
        Files.write(standIn.partition("misc").toPath(), content);
        // The saved directory does not exist beforehand, so fetch has to create it.
        File out = new File(tmp.getRoot(), "saved/misc.img");
        run("fetch misc " + out.getPath());
        waitDone();
        assertArrayEquals(log(), content, Files.readAllBytes(out.toPath()));
        run("fetch userdata " + new File(tmp.getRoot(), "saved/userdata.img").getPath());
        waitDone();
        // Fetching an empty partition ends with the device's error.
        assertTrue(log(), log().endsWith("错误：partition is empty\n"));
    }

    @Test
    public void updateFlashesWhatTheChecksAllowAndReportsTheRest() throws Exception {
        connect();
        byte[] boot = random(5000, 8);
        byte[] initBoot = random(7000, 9);
        // zip takes alternating names and contents. system.img is in the package but is expected
        // to stay unflashed.
        File zip = zip("update.zip", "boot.img", boot, "init_boot.img", initBoot, "system.img", random(100, 10));
        run("update");
        pick(zip);
        waitDone();
        assertArrayEquals(boot, partition("boot_a"));
        assertArrayEquals(initBoot, partition("init_boot_a"));
        // boot and init_boot are written to slot a, and the leftover system image is listed as not
        // flashed.
        assertTrue(log(), log().endsWith("未刷入：system\n"));

        // Given a path, the picker is skipped, and a radio image makes the update report an error
        // naming radio.img.
        run("update " + zip("radio.zip", "boot.img", boot, "radio.img", boot));
        waitDone();
        assertTrue(log(), log().endsWith("错误：该刷机包包含当前不支持的更新流程：radio.img\n"));
    }

    // ---------------------------------------------------------------------------------------

    private void connect() throws Exception {
        standIn = new FastbootStandIn(tmp.newFolder("device"));
        StandInUsb.attach(app, USB_NAME, "Fastboot", 3, standIn);
        activity = Robolectric.buildActivity(FastbootActivity.class).setup().get();
        idle();
        StandInUsb.answerPermission(app, true);
        // Waits until the detail text shows device variables, then for the action button.
        waitFor(() -> text(R.id.detailText).contains("product="));
        waitDone();
    }

    private void run(String command) {
        ((EditText) activity.findViewById(R.id.searchInput)).setText(command);
        // The command in searchInput is run by actionButton, and the waitDone below returns once
        // the button is enabled again.
        activity.findViewById(R.id.actionButton).performClick();
        idle();
        waitDone();
    }

    private void confirm() {
        // The latest dialog is the confirmation raised by the last run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.performClick();
        idle();
    }

    private void pick(File file) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only a document-open request is accepted. The file comes back as a file URI with
        // RESULT_OK.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private void waitDone() {
        // An enabled action button is taken as the sign that the last command finished.
        waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
    }

    private void waitFor(BooleanSupplier condition) {
        // Waits up to 20 seconds, draining the main looper before each check and sleeping 10 ms
        // between checks. On timeout the failure message carries the console log.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; log:\n" + log());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // String.valueOf turns the CharSequence into a String.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private String log() {
        return text(R.id.footerText);
    }

    private String deviceLog() throws Exception {
        // The device's log of received commands, as written by FastbootStandIn.
        return new String(Files.readAllBytes(new File(standIn.getDir(), "log").toPath()), StandardCharsets.UTF_8);
    }

    private byte[] partition(String name) throws Exception {
        return Files.readAllBytes(standIn.partition(name).toPath());
    }

    private String file(String name, byte[] content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    private File zip(String name, Object... entries) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // entries alternate a name and its content, so an odd count fails on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return file;
    }

    private static byte[] random(int size, long seed) {
        byte[] bytes = new byte[size];
        // A fixed seed gives the same bytes on every run.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    /** 6 blocks of 4096: RAW 2, FILL 1 (0xaabbccdd), DONT_CARE 1, RAW 2, CRC32. */
    private static byte[] sparse(byte[] first, byte[] second) {
        // Size: the 28-byte file header, then each chunk's 12-byte header plus its data. That data
        // is 8192 bytes for each raw chunk, 4 for the fill word, none for DONT_CARE and 4 for the
        // CRC value, 16480 bytes in all.
        ByteBuffer out = ByteBuffer.allocate(28 + 12 + 8192 + 16 + 12 + 12 + 8192 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the magic, version 1.0, header sizes 28 and 12, block size 4096, 6
        // blocks, 5 chunks and no checksum.
        out.putInt(0xED26FF3A).putShort((short) 1).putShort((short) 0).putShort((short) 28).putShort((short) 12)
                .putInt(4096).putInt(6).putInt(5).putInt(0);
        // Each chunk header gives its type, a reserved zero, its block count and its total size
        // including the 12-byte header.
        out.putShort((short) 0xCAC1).putShort((short) 0).putInt(2).putInt(12 + 8192).put(first);
        out.putShort((short) 0xCAC2).putShort((short) 0).putInt(1).putInt(16).putInt(0xaabbccdd);
        out.putShort((short) 0xCAC3).putShort((short) 0).putInt(1).putInt(12);
        out.putShort((short) 0xCAC1).putShort((short) 0).putInt(2).putInt(12 + 8192).put(second);
        // The closing CRC32 chunk covers no blocks and carries a zero checksum.
        out.putShort((short) 0xCAC4).putShort((short) 0).putInt(0).putInt(16).putInt(0);
        return out.array();
    }
}
