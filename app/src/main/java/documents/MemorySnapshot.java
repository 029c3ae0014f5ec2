package documents;

import java.lang.reflect.Method;

/** The last branch of ResourceCloser: releases a resource of any other type by its release() method. */
public abstract class MemorySnapshot {
    public static void release(Object resource) throws Exception {
        Method release = resource.getClass().getMethod("release");
        release.invoke(resource);
    }
}
