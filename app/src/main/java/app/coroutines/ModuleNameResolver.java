/*
 * Finds the module name of a continuation's class through reflection, calling Class.getModule,
 * then Module.getDescriptor, then ModuleDescriptor.name. The three Method handles are looked up on
 * the first call and kept in a static cache. If the lookup fails, UNKNOWN is cached instead, and
 * every later call returns null without trying again.
 */
package app.coroutines;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;


public final class ModuleNameResolver {
    public static final ModuleNameResolver INSTANCE = new ModuleNameResolver();
    /**
     * Null until the first getModuleName call, after which it holds either the found methods or
     * UNKNOWN.
     */
    public static ModuleInfo cache;
    public static final ModuleInfo UNKNOWN = new ModuleInfo((Method) null, (Method) null, (Method) null);

    public final ModuleInfo buildModuleInfo(Continuation continuation) {
        try {
            Method method = Class.class.getDeclaredMethod("getModule", new Class[0]);
            // The module classes are loaded through the continuation's class loader. If that
            // loader is null, the resulting exception is caught and UNKNOWN is cached.
            ModuleInfo moduleInfo = new ModuleInfo(method, continuation.getClass().getClassLoader().loadClass("java.lang.Module").getDeclaredMethod("getDescriptor", new Class[0]), continuation.getClass().getClassLoader().loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name", new Class[0]));
            cache = moduleInfo;
            return moduleInfo;
        } catch (Exception unused) {
            ModuleInfo moduleInfo2 = UNKNOWN;
            cache = moduleInfo2;
            return moduleInfo2;
        }
    }

    public final String getModuleName(Continuation continuation) {
        try {
            Intrinsics.checkNotNullParameter(continuation, "continuation");
            ModuleInfo moduleInfo = cache;
            if (moduleInfo == null) {
                moduleInfo = buildModuleInfo(continuation);
            }
            // Compared by identity, so only the cached UNKNOWN instance counts as a failure.
            if (moduleInfo == UNKNOWN) {
                return null;
            }
            Method getModuleMethod = moduleInfo.getModuleMethod;
            if (getModuleMethod == null) {
                return null;
            }
            Object module = getModuleMethod.invoke(continuation.getClass(), new Object[0]);
            // Every step that yields null ends the lookup with a null name.
            if (module == null) {
                return null;
            }
            Method getDescriptorMethod = moduleInfo.getDescriptorMethod;
            if (getDescriptorMethod == null) {
                return null;
            }
            Object descriptor = getDescriptorMethod.invoke(module, new Object[0]);
            if (descriptor == null) {
                return null;
            }
            Method nameMethod = moduleInfo.nameMethod;
            Object name = nameMethod != null ? nameMethod.invoke(descriptor, new Object[0]) : null;
            if (name instanceof String) {
                return (String) name;
            }
            return null;
        } catch (Throwable throwable) {
            // Errors raised by the reflective invokes propagate unchanged rather than turning into
            // null.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of generic erasure the cast is unchecked, so the original throwable is thrown as
        // it is. The RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public static final class ModuleInfo {
        public final Method getDescriptorMethod;
        public final Method getModuleMethod;
        public final Method nameMethod;

        public ModuleInfo(Method method, Method method2, Method method3) {
            this.getModuleMethod = method;
            this.getDescriptorMethod = method2;
            this.nameMethod = method3;
        }
    }
}
