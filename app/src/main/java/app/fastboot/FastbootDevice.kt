/*
 * Wraps one Android USB device as a fastboot target. open() finds the device by name, checks
 * permission, picks an interface with bulk IN and OUT endpoints, then opens and claims it, storing
 * the connection, interface and endpoints in mutable fields. Each command method builds a new
 * FastbootClient whose ByteTransfer reads those fields on every transfer, so commands work only
 * between open() and close(). Flashing validates the partition name, resolves slot handling
 * through getvar queries and hands the transfer to FlashWriter with a limit taken from
 * max-download-size. close() releases the interface and clears every field back to the unopened
 * state.
 */
package app.fastboot

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class FastbootDevice(
    context: Context,
    val deviceName: String,
) : Closeable {
    /**
     * The application context is kept so this object does not hold on to the caller's Activity or
     * Service.
     */
    private val context = context.applicationContext
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var inEndpoint: UsbEndpoint? = null
    private var outEndpoint: UsbEndpoint? = null

    override fun close() {
        // A failing releaseInterface is swallowed so the connection is still closed and all fields
        // are still cleared.
        runCatching {
            val intf = usbInterface
            val conn = connection
            if (intf != null && conn != null) {
                conn.releaseInterface(intf)
            }
        }
        connection?.close()
        connection = null
        usbInterface = null
        inEndpoint = null
        outEndpoint = null
    }

    fun open() {
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = manager.deviceList[deviceName]
            ?: throw IOException("Fastboot 设备不存在或已断开")
        if (!manager.hasPermission(device)) {
            throw IOException("Fastboot 设备未授权")
        }
        // Interface and endpoint selection runs before openDevice, so a device without a usable
        // fastboot interface fails before any connection is opened.
        selectInterface(device)
        val conn = manager.openDevice(device) ?: throw IOException("无法打开 Fastboot 设备")
        connection = conn
        val intf = usbInterface ?: throw IOException("Fastboot USB 接口未就绪")
        // Claiming is tried first without force, then with force, which detaches any kernel driver
        // bound to the interface. If both fail, close() releases the connection just opened.
        if (!conn.claimInterface(intf, false) && !conn.claimInterface(intf, true)) {
            close()
            throw IOException("无法占用 Fastboot USB 接口")
        }
    }

    fun getVar(name: String): String? = getVariable(name)

    /**
     * Any exception, a non-OKAY status or a blank message all yield null, so callers cannot tell
     * an unknown variable from a transport failure.
     */
    fun getVariable(name: String): String? = runCatching {
        val response = createProtocol().sendCommand("getvar:$name")
        response.message.takeIf { response.status == "OKAY" && it.isNotBlank() }
    }.getOrNull()

    /**
     * Each field costs its own getvar round trip, and any of them can be null on its own.
     */
    fun getDeviceInfo(): FastbootDeviceInfo {
        return FastbootDeviceInfo(
            getVariable("product"),
            getVariable("unlocked"),
            getVariable("current-slot"),
            getVariable("serialno"),
            getVariable("device-state"),
        )
    }

    fun reboot(progress: (FastbootProgress) -> Unit = {}) {
        val response = createProtocol().sendCommand("reboot", progress)
        if (response.status != "OKAY") {
            throw FastbootIoException("重启失败：${response.message}")
        }
    }

    /**
     * The raw response is returned unchecked, unlike reboot, so the caller must inspect its
     * status.
     */
    fun runCommand(command: FastbootCommand, progress: (FastbootProgress) -> Unit): FastbootResponse =
        createProtocol().sendCommand(command.wireCommand, progress)

    fun dumpPartition(partition: String, output: OutputStream, progress: (FastbootProgress) -> Unit): Long =
        createProtocol().readPartition(partition, output, progress)

    fun boot(input: InputStream, size: Long, progress: (FastbootProgress) -> Unit) {
        createProtocol().boot(input, size, progress)
    }

    fun download(input: InputStream, size: Long, progress: (FastbootProgress) -> Unit) {
        createProtocol().download(input, size, progress)
    }

    fun flashPartition(
        partition: String,
        input: InputStream,
        size: Long,
        progress: (FastbootProgress) -> Unit,
    ) {
        val normalized = FastbootCommandParser.validatePartitionName(partition)
            ?: throw IOException("刷入分区名称不正确")
        // The has-slot flag and current slot are queried before flashing. A null plan means the
        // partition is slotted but the slot could not be read.
        val plan = FastbootCommandParser.resolvePartition(
            partition = normalized,
            slotFlag = getVariable("has-slot:$normalized"),
            slotValue = getVariable("current-slot"),
        ) ?: throw IOException("设备分区 $normalized 使用槽位，但无法读取当前槽位")
        val client = createProtocol()
        // Fall back to 64 MiB when the device reports no usable max-download-size.
        val maxDownload = getVariable("max-download-size")
            ?.let(FastbootCommandParser::parseHex)
            ?.takeIf { it in 0x1040L..0xFFFF_FFFFL }
            ?: 0x400_0000L
        FlashWriter(client).flashImage(plan, input, size, maxDownload, progress)
        // This final progress event is sent only if FlashWriter returns without throwing.
        progress(FastbootProgress("Fastboot 刷入完成", null, null))
    }

    private fun selectInterface(device: UsbDevice) {
        val selected = UsbFastbootHelper.INSTANCE.findFastbootInterface(device) ?: throw IOException("未发现 Fastboot USB 接口")
        var input: UsbEndpoint? = null
        var output: UsbEndpoint? = null
        // Only bulk endpoints count. If several share a direction, the last one in index order
        // wins.
        for (index in 0 until selected.endpointCount) {
            val endpoint = selected.getEndpoint(index)
            if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                when (endpoint.direction) {
                    UsbConstants.USB_DIR_IN -> input = endpoint
                    UsbConstants.USB_DIR_OUT -> output = endpoint
                }
            }
        }
        usbInterface = selected
        inEndpoint = input ?: throw IOException("未发现 Fastboot 输入端点")
        outEndpoint = output ?: throw IOException("未发现 Fastboot 输出端点")
    }

    /**
     * A new client is built per call. The transfer reads connection and endpoints on each chunk,
     * so a close() mid-transfer surfaces as an IOException on the next chunk. bulkTransfer's byte
     * count, or its negative error value, is passed to the client unchanged.
     */
    private fun createProtocol(): FastbootClient {
        return FastbootClient(object : ByteTransfer {
            override fun readChunk(
                buffer: ByteArray,
                offset: Int,
                length: Int,
                timeoutMillis: Int,
            ): Int {
                val conn = connection ?: throw IOException("Fastboot 设备未连接")
                val endpoint = inEndpoint ?: throw IOException("Fastboot 输入端点未就绪")
                return conn.bulkTransfer(endpoint, buffer, offset, length, timeoutMillis)
            }

            override fun writeChunk(
                buffer: ByteArray,
                offset: Int,
                length: Int,
                timeoutMillis: Int,
            ): Int {
                val conn = connection ?: throw IOException("Fastboot 设备未连接")
                val endpoint = outEndpoint ?: throw IOException("Fastboot 输出端点未就绪")
                return conn.bulkTransfer(endpoint, buffer, offset, length, timeoutMillis)
            }
        })
    }

    companion object
}
