/*
 * Stores one connection entry (host, port and update time) as a row through LitePal's
 * LitePalSupport base class. host starts as an empty string and setHost rejects null. port and
 * updatedAt start at zero.
 */
package com.bramerio.adbassist.model;


import org.litepal.crud.LitePalSupport;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectHistoryRecord extends LitePalSupport {
    private String host = "";
    private int port;
    private long updatedAt;

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final long getUpdatedAt() {
        return updatedAt;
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
