/*
 * Each of the five subclasses carries only the path string, so which subclass was built is the
 * only thing that tells one token kind from another.
 */
package app.fastboot

/** A file token as PathResolver.classify reads it. */
sealed class SourceLocation {
    abstract val path: String

    class UrlLocation(override val path: String) : SourceLocation()
    class ContentLocation(override val path: String) : SourceLocation()
    class FileLocation(override val path: String) : SourceLocation()
    class AbsolutePathLocation(override val path: String) : SourceLocation()
    class RelativeLocation(override val path: String) : SourceLocation()
}
