/*
 * Publishes integer view ids as public static int fields, each named view_ followed by the decimal
 * value it is initialised with. Because the fields are not final, every read fetches the current
 * value at run time, and the fields cannot serve as case labels in a switch. Any class can also
 * assign a new value to one, after which its name and value no longer agree. The class is abstract
 * and has no instance members, so only the static fields are of use.
 */
package app.layout2;

/** Resource ids. */
public abstract class ViewIds {
    /**
     * Declaration order is not numeric order. The run from 2131230767 to 2131230773 is declared
     * before the run from 2131230741 to 2131230766, so code that needs sorted ids must sort them
     * itself.
     */
    public static int view_2131230767 = 2131230767;
    public static int view_2131230768 = 2131230768;
    public static int view_2131230769 = 2131230769;
    public static int view_2131230770 = 2131230770;
    public static int view_2131230771 = 2131230771;
    public static int view_2131230772 = 2131230772;
    public static int view_2131230773 = 2131230773;
    public static int view_2131231428 = 2131231428;
    public static int view_2131231429 = 2131231429;
    public static int view_2131231430 = 2131231430;
    public static int view_2131231431 = 2131231431;
    public static int view_2131231432 = 2131231432;
    public static int view_2131231433 = 2131231433;
    public static int view_2131231434 = 2131231434;
    public static int view_2131231435 = 2131231435;
    public static int view_2131231436 = 2131231436;
    /**
     * 2131231437 is absent between 2131231436 and 2131231438, so an id cannot be reached by adding
     * one to its neighbour.
     */
    public static int view_2131231438 = 2131231438;
    public static int view_2131231439 = 2131231439;
    public static int view_2131231440 = 2131231440;
    public static int view_2131230741 = 2131230741;
    public static int view_2131230742 = 2131230742;
    public static int view_2131230743 = 2131230743;
    public static int view_2131230744 = 2131230744;
    public static int view_2131230745 = 2131230745;
    public static int view_2131230746 = 2131230746;
    public static int view_2131230747 = 2131230747;
    public static int view_2131230748 = 2131230748;
    public static int view_2131230749 = 2131230749;
    public static int view_2131230750 = 2131230750;
    public static int view_2131230751 = 2131230751;
    public static int view_2131230752 = 2131230752;
    public static int view_2131230753 = 2131230753;
    public static int view_2131230754 = 2131230754;
    public static int view_2131230755 = 2131230755;
    public static int view_2131230756 = 2131230756;
    public static int view_2131230757 = 2131230757;
    public static int view_2131230758 = 2131230758;
    public static int view_2131230759 = 2131230759;
    public static int view_2131230760 = 2131230760;
    public static int view_2131230761 = 2131230761;
    public static int view_2131230762 = 2131230762;
    public static int view_2131230763 = 2131230763;
    public static int view_2131230764 = 2131230764;
    public static int view_2131230765 = 2131230765;
    public static int view_2131230766 = 2131230766;
}
