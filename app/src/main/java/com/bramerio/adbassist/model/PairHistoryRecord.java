/*
 * Stores one pairing entry through LitePal's LitePalSupport base: host, port, code and update
 * time. host and code start empty, and port and updatedAt start at zero.
 */
package com.bramerio.adbassist.model;


import org.litepal.crud.LitePalSupport;
import kotlin.jvm.internal.Intrinsics;

public final class PairHistoryRecord extends LitePalSupport {
    private String host = "";
    private int port;
    private String code = "";
    private long updatedAt;

    public final String getCode() {
        return code;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final void setCode(String code) {
        // A null code throws before assignment, so the previous value stays. setHost checks its
        // argument the same way.
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final void setHost(String host) {
        Intrinsics.checkNotNullParameter(host, "<set-?>");
        this.host = host;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
