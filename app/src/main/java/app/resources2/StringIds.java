/*
 * Lists integer string ids as public static int fields, each named string_ plus its initial value.
 * Nothing here is final, so the values are fetched at run time. Because the fields are public, any
 * class can replace one, after which the field's name no longer matches its value. Declaration
 * order interleaves separate value series, so the order in the class is neither sorted nor a guide
 * to which ids are adjacent.
 */
package app.resources2;

/** Resource ids. */
public abstract class StringIds {
    /**
     * The opening fields alternate between a series from 2131100098 upward and a series from
     * 2131100364 upward, for example 2131100098, 2131100364, 2131100101, 2131100368.
     */
    public static int string_2131100098 = 2131100098;
    public static int string_2131100364 = 2131100364;
    public static int string_2131100101 = 2131100101;
    public static int string_2131100368 = 2131100368;
    public static int string_2131100104 = 2131100104;
    public static int string_2131100369 = 2131100369;
    public static int string_2131100172 = 2131100172;
    public static int string_2131100370 = 2131100370;
    public static int string_2131100173 = 2131100173;
    public static int string_2131100371 = 2131100371;
    public static int string_2131100174 = 2131100174;
    public static int string_2131100372 = 2131100372;
    public static int string_2131100180 = 2131100180;
    public static int string_2131100374 = 2131100374;
    public static int string_2131100183 = 2131100183;
    public static int string_2131100380 = 2131100380;
    public static int string_2131100188 = 2131100188;
    public static int string_2131100386 = 2131100386;
    public static int string_2131100189 = 2131100189;
    public static int string_2131100387 = 2131100387;
    public static int string_2131100190 = 2131100190;
    public static int string_2131100388 = 2131100388;
    public static int string_2131100191 = 2131100191;
    public static int string_2131100389 = 2131100389;
    public static int string_2131100192 = 2131100192;
    public static int string_2131100394 = 2131100394;
    /**
     * Alternation pauses here. The fields from 2131100193 to 2131100210 run in ascending order on
     * their own, apart from gaps such as 2131100197 followed by 2131100201.
     */
    public static int string_2131100193 = 2131100193;
    public static int string_2131100194 = 2131100194;
    public static int string_2131100195 = 2131100195;
    public static int string_2131100196 = 2131100196;
    public static int string_2131100197 = 2131100197;
    public static int string_2131100201 = 2131100201;
    public static int string_2131100202 = 2131100202;
    public static int string_2131100204 = 2131100204;
    public static int string_2131100205 = 2131100205;
    public static int string_2131100206 = 2131100206;
    public static int string_2131100207 = 2131100207;
    public static int string_2131100209 = 2131100209;
    public static int string_2131100210 = 2131100210;
    /**
     * Alternation resumes with the lowest ids, starting at 2131099742, each followed by an id from
     * 2131100212 upward. This pattern runs to the final field, 2131100362.
     */
    public static int string_2131099742 = 2131099742;
    public static int string_2131100212 = 2131100212;
    public static int string_2131099743 = 2131099743;
    public static int string_2131100217 = 2131100217;
    public static int string_2131099744 = 2131099744;
    public static int string_2131100218 = 2131100218;
    public static int string_2131099749 = 2131099749;
    public static int string_2131100250 = 2131100250;
    public static int string_2131099750 = 2131099750;
    public static int string_2131100251 = 2131100251;
    public static int string_2131099752 = 2131099752;
    public static int string_2131100253 = 2131100253;
    public static int string_2131099753 = 2131099753;
    public static int string_2131100257 = 2131100257;
    public static int string_2131099757 = 2131099757;
    public static int string_2131100258 = 2131100258;
    public static int string_2131099761 = 2131099761;
    public static int string_2131100259 = 2131100259;
    public static int string_2131099762 = 2131099762;
    public static int string_2131100271 = 2131100271;
    public static int string_2131099767 = 2131099767;
    public static int string_2131100272 = 2131100272;
    public static int string_2131099773 = 2131099773;
    public static int string_2131100273 = 2131100273;
    public static int string_2131099782 = 2131099782;
    public static int string_2131100274 = 2131100274;
    public static int string_2131099783 = 2131099783;
    public static int string_2131100275 = 2131100275;
    public static int string_2131099786 = 2131099786;
    public static int string_2131100297 = 2131100297;
    public static int string_2131099788 = 2131099788;
    public static int string_2131100299 = 2131100299;
    public static int string_2131099789 = 2131099789;
    public static int string_2131100317 = 2131100317;
    public static int string_2131099822 = 2131099822;
    public static int string_2131100328 = 2131100328;
    public static int string_2131099826 = 2131099826;
    public static int string_2131100329 = 2131100329;
    public static int string_2131099842 = 2131099842;
    public static int string_2131100330 = 2131100330;
    public static int string_2131099877 = 2131099877;
    public static int string_2131100341 = 2131100341;
    public static int string_2131099879 = 2131099879;
    public static int string_2131100343 = 2131100343;
    public static int string_2131099881 = 2131099881;
    public static int string_2131100348 = 2131100348;
    public static int string_2131099882 = 2131099882;
    public static int string_2131100353 = 2131100353;
    public static int string_2131099969 = 2131099969;
    public static int string_2131100359 = 2131100359;
    /**
     * 2131100097 is the largest value in the low series and sits just below 2131100098, the first
     * field of the class. The two series therefore meet in value even though they are at opposite
     * ends of the class.
     */
    public static int string_2131100097 = 2131100097;
    public static int string_2131100362 = 2131100362;
}
