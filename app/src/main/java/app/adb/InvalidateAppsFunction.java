/*
 * Adapts AgentConnection.sendPackages to a one-argument Kotlin function. The receiver given to the
 * constructor is the connection every call goes to, and the set passed in is forwarded as is.
 */
package app.adb;

import java.util.Set;

import app.workbench.AgentConnection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;




/**
 * Function object that passes each set it receives to the wrapped AgentConnection's
 * sendPackages, handed to SnapshotLoader.
 */
public final class InvalidateAppsFunction extends FunctionReferenceImpl implements Function1 {
    public InvalidateAppsFunction(Object receiver) {
        super(1, receiver, AgentConnection.class, "sendPackages", "sendPackages(Ljava/util/Set;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        invalidateApps((Set) obj);
        // Function1 must return a value, so Unit stands in for the result that sendPackages does
        // not have.
        return kotlin.Unit.INSTANCE;
    }

    public final void invalidateApps(Set<String> p0) {
        // A null set fails here with an exception and never reaches the connection.
        Intrinsics.checkNotNullParameter(p0, "p0");
        ((AgentConnection) this.receiver).sendPackages(p0);
    }
}
