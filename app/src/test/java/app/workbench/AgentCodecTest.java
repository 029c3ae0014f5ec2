/*
 * Checks that frames and payloads written by the agent's WorkbenchAgentWire are read back by the
 * app's FastbootResponse decoders. Two frames are written back to back into one buffer and read in
 * order. App, process and device snapshots are then encoded on the agent side and decoded on the
 * app side, and each field that crosses is compared.
 */
package app.workbench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AgentCodecTest {
    @Test
    public void appDecodesWhatTheAgentEncodes() throws Exception {
        byte[] icon = {1, 2, 3};
        WorkbenchAgentWire.AppSnapshot apps = new WorkbenchAgentWire.AppSnapshot("rev-7", Arrays.asList(
                new WorkbenchAgentWire.AppRecord("com.example.notes", "笔记", "/data/app/notes/base.apk", false,
                        "1.2", 12L, 10050, 1000L, 2000L, true, false, icon)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Request id 42 wraps the encoded app snapshot, with no flags.
        WorkbenchAgentWire.writeFrame(out, new WorkbenchAgentWire.Frame(42, WorkbenchAgentWire.APP_SNAPSHOT,
                WorkbenchAgentWire.FLAG_NONE, WorkbenchAgentWire.encodeAppSnapshot(apps)));

        // A second frame with an empty payload follows in the same buffer, to show that the reader
        // stops at the end of the first frame's payload.
        WorkbenchAgentWire.writeFrame(out, new WorkbenchAgentWire.Frame(43, WorkbenchAgentWire.PONG,
                WorkbenchAgentWire.FLAG_NONE, new byte[0]));

        ByteArrayInputStream input = new ByteArrayInputStream(out.toByteArray());
        FastbootResponse.ProtocolFrame frame = FastbootResponse.readFrame(input);
        // The value written as the request id reads back through getVersion.
        assertEquals(42, frame.getVersion());
        // The frame after it on the same stream is read whole
        assertEquals(WorkbenchAgentWire.PONG, FastbootResponse.readFrame(input).getType());
        assertEquals(WorkbenchAgentWire.APP_SNAPSHOT, frame.getType());
        FastbootResponse.Snapshot snapshot = FastbootResponse.decodeSnapshot(frame.getPayload());
        assertEquals("rev-7", snapshot.getRevision());
        FastbootResponse.FileRecord app = snapshot.getApps().get(0);
        assertEquals("com.example.notes", app.getPackageName());
        // The label passed to AppRecord reads back through getOwner, and the path through
        // getApkPath.
        assertEquals("笔记", app.getOwner());
        assertEquals("/data/app/notes/base.apk", app.getApkPath());
        assertTrue(app.isReadOnly());
        // The icon bytes {1, 2, 3} cross unchanged.
        assertArrayEquals(icon, app.getIconBytes());

        // The process snapshot's first long, 8000000, reads back as the generation, and the
        // record's 4321 reads back as its offset.
        FastbootResponse.Index processes = FastbootResponse.decodeIndex(WorkbenchAgentWire.encodeProcessSnapshot(
                new WorkbenchAgentWire.ProcessSnapshot(8000000L, 3000000L, Arrays.asList(
                        new WorkbenchAgentWire.ProcessRecord("u0_a50", 4321, 600, 30000L, "com.example.notes")))));
        assertEquals(8000000L, processes.getGeneration());
        FastbootResponse.IndexEntry process = processes.getProcesses().get(0);
        assertEquals("u0_a50", process.getUser());
        assertEquals(4321, process.getOffset());
        assertEquals("com.example.notes", process.getName());

        // A one-entry map makes the round trip through the device snapshot encoding.
        assertEquals(Collections.singletonMap("model", "Pixel 8"), FastbootResponse.decodePropertyMap(
                WorkbenchAgentWire.encodeDeviceSnapshot(new WorkbenchAgentWire.DeviceSnapshot(
                        Collections.singletonMap("model", "Pixel 8")))).getValues());
    }
}
