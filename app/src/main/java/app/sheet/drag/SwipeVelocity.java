/*
 * Tests whether a fling is more horizontal than vertical; equal magnitudes give false.
 */
package app.sheet.drag;

public abstract class SwipeVelocity {

    public static boolean isFlingFaster(float xVelocity, float yVelocity) {
        return Math.abs(xVelocity) > Math.abs(yVelocity);
    }
}
