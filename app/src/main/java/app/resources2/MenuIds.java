/*
 * Holds sixteen menu ids in ascending order as mutable static int fields. The values fall into two
 * clusters, 2131034166 to 2131034201 and 2131034800 to 2131034882, with nothing declared between
 * them.
 */
package app.resources2;

/** Resource ids. */
public abstract class MenuIds {
    public static int menu_2131034166 = 2131034166;
    public static int menu_2131034194 = 2131034194;
    public static int menu_2131034198 = 2131034198;
    public static int menu_2131034199 = 2131034199;
    public static int menu_2131034200 = 2131034200;
    public static int menu_2131034201 = 2131034201;
    /**
     * The jump from 2131034201 to 2131034800 marks the start of the second cluster.
     */
    public static int menu_2131034800 = 2131034800;
    public static int menu_2131034801 = 2131034801;
    public static int menu_2131034802 = 2131034802;
    public static int menu_2131034803 = 2131034803;
    public static int menu_2131034804 = 2131034804;
    public static int menu_2131034809 = 2131034809;
    public static int menu_2131034851 = 2131034851;
    public static int menu_2131034878 = 2131034878;
    public static int menu_2131034879 = 2131034879;
    public static int menu_2131034882 = 2131034882;
}
