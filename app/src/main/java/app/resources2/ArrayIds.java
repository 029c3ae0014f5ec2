/*
 * Declares integer array ids as public static, non-final fields, each named array_ plus its own
 * value and set in declaration order when the class is first initialised. Declaring the class
 * abstract stops direct instantiation, but nothing stops a field from being reassigned, which
 * would leave its name and value out of step. Reads of these fields always see the latest
 * assignment rather than a fixed constant.
 */
package app.resources2;

/** Resource ids. */
public abstract class ArrayIds {
    public static int array_2131689579 = 2131689579;
    public static int array_2131689580 = 2131689580;
    public static int array_2131689581 = 2131689581;
    public static int array_2131689582 = 2131689582;
    public static int array_2131689593 = 2131689593;
    public static int array_2131689594 = 2131689594;
    public static int array_2131689599 = 2131689599;
    public static int array_2131689600 = 2131689600;
    /**
     * Gaps are common; for example, 2131689600 is followed by 2131689608. Fields that sit next to
     * each other are therefore not consecutive ids.
     */
    public static int array_2131689608 = 2131689608;
    public static int array_2131689615 = 2131689615;
    public static int array_2131689616 = 2131689616;
    public static int array_2131689617 = 2131689617;
    public static int array_2131689618 = 2131689618;
    public static int array_2131689619 = 2131689619;
    public static int array_2131689630 = 2131689630;
    public static int array_2131689639 = 2131689639;
    /**
     * Numbering restarts lower here. The first group runs from 2131689579 to 2131689639, and this
     * second group runs from 2131689503 to 2131689578, so the whole list is two ascending runs
     * rather than one.
     */
    public static int array_2131689503 = 2131689503;
    public static int array_2131689504 = 2131689504;
    public static int array_2131689505 = 2131689505;
    public static int array_2131689506 = 2131689506;
    public static int array_2131689519 = 2131689519;
    public static int array_2131689520 = 2131689520;
    public static int array_2131689521 = 2131689521;
    public static int array_2131689522 = 2131689522;
    public static int array_2131689524 = 2131689524;
    public static int array_2131689525 = 2131689525;
    public static int array_2131689530 = 2131689530;
    public static int array_2131689548 = 2131689548;
    public static int array_2131689549 = 2131689549;
    public static int array_2131689550 = 2131689550;
    public static int array_2131689551 = 2131689551;
    public static int array_2131689552 = 2131689552;
    public static int array_2131689558 = 2131689558;
    public static int array_2131689559 = 2131689559;
    public static int array_2131689560 = 2131689560;
    public static int array_2131689562 = 2131689562;
    public static int array_2131689563 = 2131689563;
    public static int array_2131689564 = 2131689564;
    public static int array_2131689567 = 2131689567;
    public static int array_2131689568 = 2131689568;
    public static int array_2131689577 = 2131689577;
    public static int array_2131689578 = 2131689578;
}
