package local.files;

/** The two sides of the files page: the device and this phone. */
public enum FileSide {
    REMOTE,
    LOCAL
}
