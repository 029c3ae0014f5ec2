/*
 * Declares plural-resource ids as public static int fields, each named plural_ plus its value.
 * None is final, so each read returns whatever value the field holds at that moment, and the class
 * is abstract with no instance state.
 */
package app.resources2;

/** Resource ids. */
public abstract class PluralIds {
    /**
     * The upper group, from 2131756028 to 2131756141, comes first, and the lower group, from
     * 2131755298 to 2131755988, follows, so the list is not sorted as a whole.
     */
    public static int plural_2131756028 = 2131756028;
    public static int plural_2131756029 = 2131756029;
    public static int plural_2131756037 = 2131756037;
    public static int plural_2131756049 = 2131756049;
    /**
     * This field breaks ascending order inside the first group: 2131756055 is declared before
     * 2131756051 and 2131756056.
     */
    public static int plural_2131756055 = 2131756055;
    public static int plural_2131756051 = 2131756051;
    public static int plural_2131756056 = 2131756056;
    public static int plural_2131756061 = 2131756061;
    public static int plural_2131756062 = 2131756062;
    public static int plural_2131756063 = 2131756063;
    public static int plural_2131756065 = 2131756065;
    public static int plural_2131756068 = 2131756068;
    public static int plural_2131756069 = 2131756069;
    public static int plural_2131756070 = 2131756070;
    public static int plural_2131756094 = 2131756094;
    public static int plural_2131756095 = 2131756095;
    public static int plural_2131756105 = 2131756105;
    public static int plural_2131756106 = 2131756106;
    public static int plural_2131756107 = 2131756107;
    public static int plural_2131756127 = 2131756127;
    public static int plural_2131756129 = 2131756129;
    public static int plural_2131756137 = 2131756137;
    public static int plural_2131756141 = 2131756141;
    public static int plural_2131755298 = 2131755298;
    public static int plural_2131755325 = 2131755325;
    public static int plural_2131755328 = 2131755328;
    public static int plural_2131755394 = 2131755394;
    public static int plural_2131755440 = 2131755440;
    public static int plural_2131755489 = 2131755489;
    public static int plural_2131755499 = 2131755499;
    public static int plural_2131755536 = 2131755536;
    public static int plural_2131755581 = 2131755581;
    public static int plural_2131755610 = 2131755610;
    public static int plural_2131755779 = 2131755779;
    /**
     * From 2131755844 to 2131755850 the ids are consecutive. The next field skips 2131755851 and
     * continues at 2131755852.
     */
    public static int plural_2131755844 = 2131755844;
    public static int plural_2131755845 = 2131755845;
    public static int plural_2131755846 = 2131755846;
    public static int plural_2131755847 = 2131755847;
    public static int plural_2131755848 = 2131755848;
    public static int plural_2131755849 = 2131755849;
    public static int plural_2131755850 = 2131755850;
    public static int plural_2131755852 = 2131755852;
    public static int plural_2131755853 = 2131755853;
    public static int plural_2131755854 = 2131755854;
    public static int plural_2131755869 = 2131755869;
    public static int plural_2131755913 = 2131755913;
    public static int plural_2131755983 = 2131755983;
    public static int plural_2131755985 = 2131755985;
    public static int plural_2131755988 = 2131755988;
}
