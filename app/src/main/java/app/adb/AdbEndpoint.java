/*
 * Holds an immutable host and port pair that compares by value, and toHostPort turns it into text
 * through EndpointValidator.formatHostPort.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;


public final class AdbEndpoint {
    public final String host;
    /**
     * No range check is made here, so any int is stored. Only EndpointValidator.parseEndpoint
     * limits ports to 1 to 65535.
     */
    public final int port;

    public AdbEndpoint(String host, int port) {
        // A null host throws at once, which lets hashCode call host.hashCode without a null check.
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.port = port;
    }

    public final String toHostPort() {
        return EndpointValidator.formatHostPort(this.host, this.port);
    }

    public final String getHost() {
        return this.host;
    }

    public final int getPort() {
        return this.port;
    }

    /**
     * The host is compared as given, so "[::1]" and "::1" are unequal even though toHostPort
     * matches.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdbEndpoint)) {
            return false;
        }
        AdbEndpoint that = (AdbEndpoint) other;
        if (!Intrinsics.areEqual(this.host, that.host)) {
            return false;
        }
        if (this.port != that.port) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal endpoints hash alike.
        return (this.host.hashCode() * 31) + this.port;
    }

    @Override
    public String toString() {
        return "AdbEndpoint(host=" + this.host + ", port=" + this.port + ')';
    }
}
