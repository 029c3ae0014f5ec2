/*
 * Runs one screen-mirroring session over an ADB connection. start pushes the server jar and
 * launches it on a long-lived shell stream whose output a reader thread collects. It then connects
 * the video, optional audio and control sockets and gives each read loop its own daemon thread.
 * Video packets reach the decoder under the session's monitor, which setSurface and frameSize
 * share, while touch and clipboard messages run on one sender thread in call order. The closed
 * flag, set under the streams lock, ends the loops, drops new sends and silences errors that
 * closing provokes.
 */
package app.control;

import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adb.AdbStream;
import app.adb.AdbClient;
import kotlin.Pair;

/**
 * 一次投屏会话：把 scrcpy server 推到设备、用 app_process 在长连接 shell 上启动，
 * 依次打开 localabstract:scrcpy_<scid> 的视频、音频（开启时）与控制 socket；
 * 视频送 VideoDecoder、音频送 AudioPlayer，触摸与剪贴板经 ControlWriter 发出，设备剪贴板经 ControlReader 回到 Listener。
 * start 会阻塞到连接建立，须在后台线程调用。
 */
public final class ScrcpySession implements Closeable {
    /** 与 server jar 的版本一致，server 拒绝其他版本。 */
    public static final String SERVER_VERSION = "2.4";
    public static final String SERVER_ASSET = "scrcpy-server.jar";
    /**
     * The jar is pushed here and the same path is the server's CLASSPATH.
     */
    public static final String SERVER_PATH = "/data/local/tmp/scrcpy-server.jar";

    private final AdbClient client;
    private final Listener listener;
    private final PointerTracker pointerTracker = new PointerTracker();
    /**
     * One thread keeps control messages in call order and off the caller's thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Every stream open() returned; its monitor also guards setting closed, so a stream opened
     * during close() is closed by one side or the other.
     */
    private final List<AdbStream> streams = new ArrayList<>();
    /**
     * The server's whole output so far, used as the message when connecting fails.
     */
    private final StringBuilder serverOutput = new StringBuilder();
    private volatile AdbStream server;
    private volatile Thread serverReader;
    private String decoderName = "";
    /**
     * surface, decoder and the video size change under this, apart from the first Surface set in
     * start.
     */
    private Surface surface;
    private VideoDecoder decoder;
    private AudioPlayer audioPlayer;
    private ControlWriter controlWriter;
    private int videoWidth;
    private int videoHeight;
    /**
     * Only the sender thread increments it, so the first clipboard message carries 1.
     */
    private long clipboardSequence;
    private volatile boolean closed;

    public ScrcpySession(AdbClient client, Listener listener) {
        this.client = client;
        this.listener = listener;
    }

    public void start(byte[] serverJar, ScrcpyOptions options, Surface surface) throws IOException, InterruptedException {
        this.surface = surface;
        decoderName = options.getVideoDecoderName().trim().isEmpty() ? CodecList.instance.findDecoder() : options.getVideoDecoderName();
        client.pushBytes(serverJar, SERVER_PATH, 0644);
        // A random 31-bit value as eight hex digits, e.g. 0x7f gives 0000007f; it ties the socket
        // name to this server run.
        String scid = String.format(Locale.US, "%08x", new Random().nextInt() & 0x7fffffff);
        StringBuilder command = new StringBuilder("shell:CLASSPATH=" + SERVER_PATH + " app_process / com.genymobile.scrcpy.Server " + SERVER_VERSION
                + " scid=" + scid + " log_level=info tunnel_forward=true video_codec=h264 max_size=" + options.getMaxSize()
                + " video_bit_rate=" + options.getBitRate() + " max_fps=" + options.getMaxFps() + " audio=" + options.isAudioEnabled()
                + " audio_codec=raw control=true " + ClipboardArgs.clipboardAutosyncArg(true));
        if (!options.getCrop().trim().isEmpty()) {
            command.append(" crop=").append(options.getCrop());
        }
        server = open(command.toString());
        serverReader = thread("scrcpy-server", () -> drain(server.openInputStream()));

        String socket = "localabstract:scrcpy_" + scid;
        // Only this first socket is retried while the server starts; audio and control are then
        // opened once each, in this order.
        AdbStream video = connect(socket, server);
        DataInputStream videoIn = new DataInputStream(video.openInputStream());
        videoIn.readUnsignedByte(); // 正向隧道的占位字节
        AdbStream audio = options.isAudioEnabled() ? open(socket) : null;
        AdbStream control = open(socket);
        // A fixed 64-byte zero-padded name; the loop stops at the first zero byte, or takes all 64
        // when there is none.
        byte[] name = new byte[64];
        videoIn.readFully(name);
        int end = 0;
        while (end < name.length && name[end] != 0) end++;
        listener.onDeviceName(new String(name, 0, end, StandardCharsets.UTF_8));

        controlWriter = new ControlWriter(control.openOutputStream());
        ControlReader reader = new ControlReader(control.openInputStream());
        // Forwards clipboard text only; a read error ends the loop and reaches onError unless the
        // session is closed.
        thread("scrcpy-control", () -> {
            while (!closed) {
                ClipboardMessage message = reader.readMessage();
                if (message instanceof ClipboardMessage.ClipboardText) {
                    listener.onClipboard(((ClipboardMessage.ClipboardText) message).getText());
                }
            }
        });
        if (audio != null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.start();
            DataInputStream audioIn = new DataInputStream(audio.openInputStream());
            thread("scrcpy-audio", () -> {
                audioIn.readInt(); // codec id: raw
                while (!closed) {
                    // Each audio packet is an 8-byte timestamp, which is skipped, a 4-byte length,
                    // then that many PCM bytes.
                    audioIn.readLong();
                    byte[] pcm = new byte[audioIn.readInt()];
                    audioIn.readFully(pcm);
                    audioPlayer.write(pcm);
                }
            });
        }
        // After the name, the header is codec id, width and height, 4 bytes each.
        videoIn.readInt(); // codec id: h264
        int width = videoIn.readInt();
        int height = videoIn.readInt();
        // setSurface can run on another thread, so size and decoder are set together under this.
        synchronized (this) {
            videoWidth = width;
            videoHeight = height;
            configureDecoder();
        }
        listener.onVideoSize(width, height);
        listener.onReady();
        thread("scrcpy-video", () -> {
            while (!closed) {
                long ptsAndFlags = videoIn.readLong();
                byte[] packet = new byte[videoIn.readInt()];
                videoIn.readFully(packet);
                // The two top bits are masked off the timestamp; a set top bit makes the long
                // negative, which the third argument receives: 0x8000000000000010 gives pts 16 and
                // true.
                long pts = ptsAndFlags & 0x3FFFFFFFFFFFFFFFL;
                synchronized (this) {
                    // With no decoder the packet is read and dropped, yet onTimestamp still fires.
                    if (decoder != null) decoder.decode(packet, pts, ptsAndFlags < 0);
                }
                listener.onTimestamp(pts);
            }
        });
    }

    /** 画面所在的 Surface 变了（TextureView 重建或销毁）：解码器随之重建或释放。 */
    public synchronized void setSurface(Surface surface) {
        // Either the decoder is closed or, without one, the old Surface is released, never both;
        // close() follows the same rule.
        if (decoder != null) {
            decoder.close();
            decoder = null;
        } else if (this.surface != null) {
            this.surface.release();
        }
        this.surface = surface;
        configureDecoder();
    }

    /** 当前视频帧的尺寸（触摸坐标所在的坐标系），未知时为 null。 */
    public synchronized int[] frameSize() {
        // The decoder's own size wins; before the video header the result is null.
        Pair size = decoder != null ? decoder.getFrameSize() : null;
        if (size != null) return new int[] {(Integer) size.getFirst(), (Integer) size.getSecond()};
        return videoWidth > 0 ? new int[] {videoWidth, videoHeight} : null;
    }

    /** pointers 已换算到视频帧坐标。 */
    public void sendTouch(int actionMasked, int actionIndex, List<PointerTracker.Pointer> pointers) {
        // The size is taken now and used later on the sender thread, with coordinates truncated to
        // int.
        int[] size = frameSize();
        if (size == null || controlWriter == null) return;
        List<?> touches = pointerTracker.dispatchPointers(actionMasked, actionIndex, pointers);
        send(() -> {
            for (Object item : touches) {
                PointerTracker.Touch touch = (PointerTracker.Touch) item;
                controlWriter.sendTouchEvent(touch.getAction(), touch.getPointerId(), (int) touch.getX(), (int) touch.getY(), size[0], size[1], touch.getPressure());
            }
        });
    }

    public void sendClipboard(String text) {
        if (controlWriter == null) return;
        send(() -> controlWriter.sendClipboardText(text, false, ++clipboardSequence));
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Pairs with open(), which checks closed under the same lock.
        synchronized (streams) {
            if (closed) return;
            closed = true;
        }
        // Queued control messages that have not run yet are discarded.
        sender.shutdownNow();
        synchronized (streams) {
            for (AdbStream stream : streams) {
                // The shell stream is skipped here and closed last, after its reader ends or 3000
                // ms pass.
                if (stream != server) closeQuietly(stream);
            }
        }
        synchronized (this) {
            if (decoder != null) {
                decoder.close();
            } else if (surface != null) {
                surface.release();
            }
            decoder = null;
            surface = null;
        }
        if (audioPlayer != null) audioPlayer.close();
        // socket 断开后 server 自行退出；等它的输出结束再关 shell 流
        if (server != null) {
            try {
                if (serverReader != null) serverReader.join(3000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that the throwing join cleared.
                Thread.currentThread().interrupt();
            }
            closeQuietly(server);
        }
    }

    private static void closeQuietly(AdbStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
            // 已断开
        }
    }

    private void configureDecoder() {
        if (surface == null || videoWidth <= 0 || decoder != null) return;
        VideoDecoder created = new VideoDecoder(surface, decoderName);
        try {
            created.configure(videoWidth, videoHeight);
            decoder = created;
        } catch (IOException | RuntimeException e) {
            // 没有可用的解码器：只是不出画面，控制照常
            created.releaseCodec();
            listener.onError(e);
        }
    }

    private AdbStream open(String destination) throws IOException {
        AdbStream stream = client.openStream(destination);
        synchronized (streams) {
            if (!closed) {
                streams.add(stream);
                return stream;
            }
        }
        // A stream opened after close() is closed here and reported as stopped.
        closeQuietly(stream);
        throw new IOException("已停止");
    }

    /** server 起来之前 socket 还不存在：重试，server 退出则带上它的输出报错。 */
    private AdbStream connect(String socket, AdbStream server) throws IOException, InterruptedException {
        // Retries every 100 ms; gives up after 100 failed attempts, or as soon as the shell stream
        // has closed.
        for (int attempt = 0; ; attempt++) {
            try {
                return open(socket);
            } catch (Exception e) {
                if (closed) throw new IOException("已停止");
                if (server.isClosed() || attempt >= 100) {
                    // The pause lets drain collect the server's last output before it becomes the
                    // error message.
                    Thread.sleep(200);
                    synchronized (serverOutput) {
                        throw new IOException(serverOutput.toString().trim().isEmpty() ? e.getMessage() : serverOutput.toString().trim());
                    }
                }
                Thread.sleep(100);
            }
        }
    }

    private void drain(InputStream input) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int n; (n = input.read(buffer)) > 0; ) {
            line.write(buffer, 0, n);
            synchronized (serverOutput) {
                // Every read re-decodes all bytes so far, so a UTF-8 character split across two
                // reads still comes out whole.
                serverOutput.setLength(0);
                serverOutput.append(line.toString("UTF-8"));
            }
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private void send(Job job) {
        if (closed) return;
        sender.execute(() -> run(job));
    }

    private Thread thread(String name, Job job) {
        Thread thread = new Thread(() -> run(job), name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void run(Job job) {
        try {
            job.run();
        } catch (Exception e) {
            // Errors raised after close() are not reported.
            if (!closed) listener.onError(e);
        }
    }
}
