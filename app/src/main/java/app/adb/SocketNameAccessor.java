/*
 * Zero-argument property reference that calls getSocketName on its AgentConnection receiver on
 * every get, so readers see the current value.
 */
package app.adb;

import app.workbench.AgentConnection;
import kotlin.jvm.internal.PropertyReference0Impl;


public final class SocketNameAccessor extends PropertyReference0Impl {
    public SocketNameAccessor(Object obj) {
        super(obj, AgentConnection.class, "socketName", "getSocketName()Ljava/lang/String;", 0);
    }

    @Override
    public Object get() {
        return ((AgentConnection) this.receiver).getSocketName();
    }
}
