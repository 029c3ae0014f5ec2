/*
 * Holds thirteen dimension ids in ascending order, from 2131165334 to 2131165471, as public static
 * int fields. They are not final, so each read picks up the current value and any class may
 * overwrite it.
 */
package app.resources2;

/** Resource ids. */
public abstract class DimenIds {
    public static int dimen_2131165334 = 2131165334;
    public static int dimen_2131165339 = 2131165339;
    public static int dimen_2131165399 = 2131165399;
    public static int dimen_2131165425 = 2131165425;
    public static int dimen_2131165427 = 2131165427;
    public static int dimen_2131165435 = 2131165435;
    public static int dimen_2131165436 = 2131165436;
    public static int dimen_2131165437 = 2131165437;
    public static int dimen_2131165446 = 2131165446;
    public static int dimen_2131165447 = 2131165447;
    public static int dimen_2131165449 = 2131165449;
    public static int dimen_2131165455 = 2131165455;
    public static int dimen_2131165471 = 2131165471;
}
