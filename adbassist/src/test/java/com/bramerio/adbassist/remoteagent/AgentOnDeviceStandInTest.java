package com.bramerio.adbassist.remoteagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramerio.adbassist.standin.DeviceStandIn;
import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent on the device stand-in: its app_process runs the agent asset and PackageLabelDumper
 * from CLASSPATH, as the app's shell: commands start them.
 */
public class AgentOnDeviceStandInTest {
  private static final String AGENT = "com.bramerio.adbassist.remoteagent.WorkbenchAgent";
  /**
   * The path is made absolute because the shell command uses it. The asset must already be
   * generated under target before these tests run.
   */
  private static final Path ASSET = Paths.get("target/generated-assets/workbench-agent.dat").toAbsolutePath();

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private DeviceStandIn device;
  /**
   * This is only a path; nothing in this class creates the directory.
   */
  private String cacheDir;

  @Before
  public void startDevice() throws IOException {
    device = DeviceStandIn.start(0, tmp.newFolder("device").toPath());
    cacheDir = tmp.getRoot() + "/cache";
  }

  @After
  public void stopDevice() {
    device.close();
  }

  @Test
  public void onceAppsListsTheDevicesPackages() throws Exception {
    // The command sends the agent's stderr to /dev/null, so stdout carries nothing but the frame
    // read below.
    Process agent = shell("CLASSPATH=" + ASSET + " app_process / " + AGENT + " --once=apps --cache-dir="
        + cacheDir + " 2>/dev/null");
    // The frame is read before waitFor so the agent cannot stall on a full stdout pipe while the
    // test waits for it to exit.
    WorkbenchAgentWire.Frame frame = WorkbenchAgentWire.readFrame(agent.getInputStream());
    assertEquals(0, agent.waitFor());

    List<String> apps = new ArrayList<>();
    for (WorkbenchAgentWire.AppRecord app : WorkbenchAgentWire.decodeAppSnapshot(frame.getPayload()).getApps()) {
      // Each app becomes the text "package apk label enabled" so it can be compared with the
      // file's rows.
      apps.add(app.getPackageName() + " " + app.getApkPath() + " " + app.getLabel() + " " + app.isEnabled());
      // Every icon must decode as an image exactly 48 pixels wide.
      assertEquals(48, ImageIO.read(new ByteArrayInputStream(app.getIconBytes())).getWidth());
    }
    List<String> packages = new ArrayList<>();
    for (String[] f : packageLines()) {
      // Field 8 is the label, which keeps any spaces because of the split limit of 9; field 3
      // gives the enabled flag by comparison with "enabled".
      packages.add(f[0] + " " + f[1] + " " + f[8] + " " + f[3].equals("enabled"));
    }
    // Both lists are sorted so the order of apps plays no part in the comparison.
    Collections.sort(apps);
    Collections.sort(packages);
    assertEquals(packages, apps);
  }

  @Test
  public void serverAnswersPingAndAppsThenStops() throws Exception {
    String name = "adbassist_workbench_test";
    Process agent = shell("CLASSPATH=" + ASSET + " app_process / " + AGENT + " --socket=" + name
        + " --cache-dir=" + cacheDir);
    BufferedReader lines = new BufferedReader(new InputStreamReader(agent.getInputStream(), StandardCharsets.UTF_8));
    // The agent writes a tab-separated READY line before the socket is used; waiting for it keeps
    // the first connect from running ahead of the server.
    assertEquals("READY\t1\t" + name, lines.readLine());

    // Requests use ids 1 to 4, and request asserts that each reply echoes its id.
    assertEquals(WorkbenchAgentWire.PONG, request(name, 1, WorkbenchAgentWire.PING, new byte[0]).getType());
    WorkbenchAgentWire.Frame full = request(name, 2, WorkbenchAgentWire.APP_SNAPSHOT, new byte[0]);
    assertEquals(WorkbenchAgentWire.FLAG_NONE, full.getFlags());
    String revision = WorkbenchAgentWire.decodeAppSnapshot(full.getPayload()).getRevision();
    // Sending back the revision just received yields a NOT_MODIFIED reply whose payload is that
    // same revision rather than a snapshot.
    WorkbenchAgentWire.Frame same = request(name, 3, WorkbenchAgentWire.APP_SNAPSHOT,
        WorkbenchAgentWire.encodeStrings(Collections.singletonList(revision)));
    assertEquals(WorkbenchAgentWire.FLAG_NOT_MODIFIED, same.getFlags());
    assertEquals(Collections.singletonList(revision), WorkbenchAgentWire.decodeStrings(same.getPayload()));

    // STOP is answered with a STOP frame; the process must then exit within 10 seconds and remove
    // its socket file.
    assertEquals(WorkbenchAgentWire.STOP, request(name, 4, WorkbenchAgentWire.STOP, new byte[0]).getType());
    assertTrue(agent.waitFor(10, TimeUnit.SECONDS));
    assertFalse(Files.exists(socket(name)));
  }

  @Test
  public void labelDumperPrintsOneLinePerPackage() throws Exception {
    Path classes = tmp.newFolder("dumper").toPath();
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), "-cp",
        device.getDataDir().resolve("framework/device-runtime.jar").toString(),
        "../app/src/main/java/com/bramerio/adbassist/remote/PackageLabelDumper.java"));
    Process dumper = shell("CLASSPATH=" + classes + " app_process / com.bramerio.adbassist.remote.PackageLabelDumper");
    List<String> rows = new ArrayList<>();
    BufferedReader lines = new BufferedReader(new InputStreamReader(dumper.getInputStream(), StandardCharsets.UTF_8));
    for (String line; (line = lines.readLine()) != null; ) {
      // The limit of -1 keeps trailing empty fields, so the count of 12 holds even when the last
      // columns are empty.
      String[] f = line.split("\t", -1);
      assertEquals(line, 12, f.length);
      // Fields 1 and 3 are base64 and are decoded; field 7 is left out of the comparison.
      rows.add(String.join("\t", f[0], decode(f[1]), f[2], decode(f[3]), f[4], f[5], f[6], f[8], f[9], f[10], f[11]));
    }
    assertEquals(0, dumper.waitFor());

    List<String> packages = new ArrayList<>();
    for (String[] f : packageLines()) {
      // The expected row follows the dumper's column order, with an empty third column and
      // "active" last. The lists are compared unsorted, so the dumper must print packages in file
      // order.
      packages.add(String.join("\t", f[0], f[8], "", f[1], f[2], f[5], f[4], f[6], f[7], f[3], "active"));
    }
    assertEquals(packages, rows);
  }

  /** A command of the device's shell: /bin/sh -c with the device's commands first on PATH. */
  private Process shell(String command) throws IOException {
    ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command).redirectError(ProcessBuilder.Redirect.INHERIT);
    builder.environment().put("PATH", device.getDataDir().resolve("bin") + ":" + System.getenv("PATH"));
    builder.environment().put("STANDIN_DATA", device.getDataDir().toString());
    builder.environment().put("STANDIN_JAVA", Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    return builder.start();
  }

  private WorkbenchAgentWire.Frame request(String name, int id, byte type, byte[] payload) throws IOException {
    // Each request opens a new connection, and try-with-resources closes it after one reply.
    try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(socket(name)))) {
      WorkbenchAgentWire.writeFrame(Channels.newOutputStream(channel),
          new WorkbenchAgentWire.Frame(id, type, (byte) 0, payload));
      WorkbenchAgentWire.Frame reply = WorkbenchAgentWire.readFrame(Channels.newInputStream(channel));
      assertEquals(id, reply.getRequestId());
      return reply;
    }
  }

  private Path socket(String name) {
    // A socket name maps to a file of the same name under the device's "abstract" directory.
    return device.getDataDir().resolve("abstract").resolve(name);
  }

  private List<String[]> packageLines() throws IOException {
    List<String[]> packages = new ArrayList<>();
    for (String line : Files.readAllLines(device.getDataDir().resolve("packages"))) {
      // The limit of 9 makes field 8 hold the rest of the line, spaces included.
      packages.add(line.split(" ", 9));
    }
    return packages;
  }

  private static String decode(String base64) {
    // The decoded bytes are read as UTF-8 text.
    return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
  }
}
