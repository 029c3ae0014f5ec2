package app.resource;

/**
 * Resource id holder.
 */
public abstract class ResourceIds {

    /**
     * Drawable resource id.
     */
    public static int drawableRes = 2131231582;
}
