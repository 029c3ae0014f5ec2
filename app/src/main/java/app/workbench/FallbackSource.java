/*
 * route wraps each call as a Request that can be replayed on either source and registers a state
 * listener on manager. Each time that listener is called, the Route issues the request to client
 * when the state is READY and to fallback otherwise. The Route keeps the handle of the delegate
 * now running and a cancelled flag. The handle that route returns is shared across the client
 * attempt and the fallback retry. Only client callbacks are wrapped, so a fallback result, success
 * or failure, goes straight to the caller.
 */
package app.workbench;

import java.io.Closeable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Routes each request to the server-mode agent while the connection is READY, and to the one-shot
 * WorkbenchClient otherwise. While the agent is STARTING a request waits for the next state. A
 * failed agent request is reported to the connection (which restarts a broken agent) and retried
 * once on the fallback.
 */
public final class FallbackSource implements AgentApi {
    public final AgentConnection manager;
    public final AgentClient client;
    public final WorkbenchClient fallback;
    /**
     * Numbers the handles that route returns, apart from the delegates' own ids.
     */
    public final AtomicInteger nextId = new AtomicInteger(1);

    public FallbackSource(AgentConnection manager, AgentClient client, WorkbenchClient fallback) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(fallback, "fallback");
        this.manager = manager;
        this.client = client;
        this.fallback = fallback;
    }

    @Override
    public final RequestHandle usbDevices(long timeoutMillis, Function1 callback) {
        // The lambda captures the arguments so the same call can be sent again to fallback.
        return route((api, routed) -> api.usbDevices(timeoutMillis, routed), callback);
    }

    @Override
    public final RequestHandle apps(String knownRevision, long timeoutMillis, Function1 callback) {
        return route((api, routed) -> api.apps(knownRevision, timeoutMillis, routed), callback);
    }

    @Override
    public final RequestHandle systemInfo(long timeoutMillis, Function1 callback) {
        return route((api, routed) -> api.systemInfo(timeoutMillis, routed), callback);
    }

    @Override
    public final RequestHandle processes(long timeoutMillis, Function1 callback) {
        return route((api, routed) -> api.processes(timeoutMillis, routed), callback);
    }

    @Override
    public final RequestHandle systemInfoBasic(long timeoutMillis, Function1 callback) {
        return route((api, routed) -> api.systemInfoBasic(timeoutMillis, routed), callback);
    }

    /** One AgentApi call, sent to the given source with the given callback. */
    public interface Request {
        RequestHandle send(AgentApi api, Function1 callback);
    }

    public final RequestHandle route(Request request, Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Route route = new Route(request, callback);
        // Stored on the route so cancel can close the listener. READY picks client; any other
        // state picks fallback.
        route.listener = this.manager.addListener(state -> {
            route.issue(state == AgentState.READY ? this.client : this.fallback);
            return kotlin.Unit.INSTANCE;
        });
        // Cancelling goes through the Route, so it reaches whichever delegate is current,
        // including a fallback retry.
        return new RequestHandle(this.nextId.getAndIncrement(), () -> {
            route.cancel();
            return kotlin.Unit.INSTANCE;
        });
    }

    /** One routed request: the delegate currently running it, and whether it was cancelled. */
    public final class Route {
        public final Request request;
        public final Function1 callback;
        public final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * The latest delegate handle; after a retry it is the fallback's handle.
         */
        public final AtomicReference<RequestHandle> current = new AtomicReference<>();
        /**
         * Volatile because it is set after addListener returns and cancel may read it on another
         * thread.
         */
        public volatile Closeable listener;

        public Route(Request request, Function1 callback) {
            this.request = request;
            this.callback = callback;
        }

        public final void issue(AgentApi api) {
            // A cancelled route sends nothing, and its callback is not called.
            if (this.cancelled.get()) {
                return;
            }
            RequestHandle handle = this.request.send(api, callbackFor(api));
            this.current.set(handle);
            // A cancel that raced with the issue must still reach the new delegate.
            if (this.cancelled.get()) {
                handle.cancel();
            }
        }

        /**
         * The fallback gets the caller's callback unchanged, so a fallback failure is final and
         * the retry happens at most once.
         */
        public final Function1 callbackFor(AgentApi api) {
            if (api != FallbackSource.this.client) {
                return this.callback;
            }
            return result -> {
                // Only real client failures are retried. For example, a TimeoutException is
                // reported to manager and the request is sent to fallback, while a success or a
                // CancellationException from a cancel or a closed client goes straight to the
                // caller.
                if (result instanceof CallResult.Failure && !this.cancelled.get()
                        && !(((CallResult.Failure) result).error instanceof CancellationException)) {
                    FallbackSource.this.manager.handleError(((CallResult.Failure) result).error);
                    issue(FallbackSource.this.fallback);
                } else {
                    this.callback.invoke(result);
                }
                return kotlin.Unit.INSTANCE;
            };
        }

        public final void cancel() {
            // Set first, so a concurrent issue either sees it or cancels its own new handle.
            this.cancelled.set(true);
            RequestHandle handle = this.current.get();
            if (handle != null) {
                handle.cancel();
            }
            Closeable listener = this.listener;
            if (listener != null) {
                // Closing the listener stops any later state from issuing the request again;
                // errors on close are ignored.
                try {
                    listener.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
