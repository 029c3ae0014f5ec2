/*
 * These tests call WorkbenchAgent.main in-process under Robolectric, with System.out and
 * System.err swapped for byte buffers by capture. The frame written by --once=processes can then
 * be decoded, and the error text of a call without --cache-dir can be checked. restore puts the
 * real streams back after each test so later tests print normally.
 */
package com.bramerio.adbassist.remoteagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one-shot modes of the agent, run as app_process runs its main. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchAgentOnceTest {
  /**
   * The real streams are kept so restore can reinstate them.
   */
  private final PrintStream realOut = System.out;
  private final PrintStream realErr = System.err;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();

  @Before
  public void capture() {
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
  }

  @After
  public void restore() {
    System.setOut(realOut);
    System.setErr(realErr);
  }

  @Test
  public void onceProcessesWritesOneFrameOfThisMachinesProcesses() throws Exception {
    // The cache directory is a child that does not exist yet, so the last assertion shows the
    // agent creates it.
    File cacheDir = new File(Files.createTempDirectory("agent-cache").toFile(), "cache");
    WorkbenchAgent.main(new String[] {"--once=processes", "--cache-dir=" + cacheDir});

    ByteArrayInputStream input = new ByteArrayInputStream(out.toByteArray());
    WorkbenchAgentWire.Frame frame = WorkbenchAgentWire.readFrame(input);
    // Exactly one frame is written; nothing may follow it.
    assertEquals(0, input.available());
    // One-shot frames carry request id 0.
    assertEquals(0, frame.getRequestId());
    assertEquals(WorkbenchAgentWire.PROCESS_SNAPSHOT, frame.getType());
    WorkbenchAgentWire.ProcessSnapshot snapshot =
        WorkbenchAgentWire.decodeProcessSnapshot(frame.getPayload());
    assertTrue(snapshot.getMemoryTotalKb() > 0);
    long self = ProcessHandle.current().pid();
    boolean found = false;
    for (WorkbenchAgentWire.ProcessRecord record : snapshot.getProcesses()) {
      // The JVM running this test must appear in the snapshot with a nonzero resident size.
      found |= record.getPid() == self && record.getRssKb() > 0;
    }
    assertTrue("own pid " + self + " listed", found);
    assertTrue(cacheDir.isDirectory());
  }

  @Test
  public void missingCacheDirIsReportedWithoutAFrame() {
    WorkbenchAgent.main(new String[] {"--once=processes"});

    // Without --cache-dir, nothing is written to stdout and a single line goes to stderr.
    assertEquals(0, out.size());
    assertEquals("WorkbenchAgent requires --cache-dir", err.toString().trim());
  }
}
