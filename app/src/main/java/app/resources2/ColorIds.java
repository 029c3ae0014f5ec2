/*
 * Lists integer colour ids as public static int fields, each named color_ plus the literal it is
 * given. The fields are not final, so each use reads the live value, and a single reassignment
 * anywhere changes what every reader sees. The declaration order mixes ids from far-apart parts of
 * the value range, so position in the class says nothing about an id's size or its neighbours.
 * Code that needs the ids in sorted order or as a contiguous range must build that itself.
 */
package app.resources2;

/** Resource ids. */
public abstract class ColorIds {
    /**
     * The first fields alternate between two series, 2131231178, 2131231458, 2131231179,
     * 2131231459, 2131231180, so adjacent declarations can differ by several hundred.
     */
    public static int color_2131231178 = 2131231178;
    public static int color_2131231458 = 2131231458;
    public static int color_2131231179 = 2131231179;
    public static int color_2131231459 = 2131231459;
    public static int color_2131231180 = 2131231180;
    public static int color_2131231473 = 2131231473;
    public static int color_2131231186 = 2131231186;
    public static int color_2131231570 = 2131231570;
    public static int color_2131231188 = 2131231188;
    public static int color_2131231580 = 2131231580;
    /**
     * From 2131231189 to 2131231220 the fields run in plain ascending order, though with gaps such
     * as 2131231191 followed by 2131231193.
     */
    public static int color_2131231189 = 2131231189;
    public static int color_2131231190 = 2131231190;
    public static int color_2131231191 = 2131231191;
    public static int color_2131231193 = 2131231193;
    public static int color_2131231194 = 2131231194;
    public static int color_2131231195 = 2131231195;
    public static int color_2131231196 = 2131231196;
    public static int color_2131231197 = 2131231197;
    public static int color_2131231198 = 2131231198;
    public static int color_2131231201 = 2131231201;
    public static int color_2131231202 = 2131231202;
    public static int color_2131231203 = 2131231203;
    public static int color_2131231204 = 2131231204;
    public static int color_2131231205 = 2131231205;
    public static int color_2131231208 = 2131231208;
    public static int color_2131231210 = 2131231210;
    public static int color_2131231214 = 2131231214;
    public static int color_2131231217 = 2131231217;
    public static int color_2131231218 = 2131231218;
    public static int color_2131231219 = 2131231219;
    public static int color_2131231220 = 2131231220;
    /**
     * Alternation resumes here. Ids from 2131230922 upward are paired with ids from 2131231221
     * upward, and the pattern continues until the last field, 2131231457.
     */
    public static int color_2131230922 = 2131230922;
    public static int color_2131231221 = 2131231221;
    public static int color_2131230936 = 2131230936;
    public static int color_2131231222 = 2131231222;
    public static int color_2131230938 = 2131230938;
    public static int color_2131231321 = 2131231321;
    public static int color_2131230947 = 2131230947;
    public static int color_2131231351 = 2131231351;
    public static int color_2131230954 = 2131230954;
    public static int color_2131231359 = 2131231359;
    public static int color_2131230970 = 2131230970;
    public static int color_2131231360 = 2131231360;
    public static int color_2131230972 = 2131230972;
    public static int color_2131231361 = 2131231361;
    public static int color_2131230973 = 2131230973;
    public static int color_2131231362 = 2131231362;
    public static int color_2131231039 = 2131231039;
    public static int color_2131231363 = 2131231363;
    public static int color_2131231053 = 2131231053;
    public static int color_2131231364 = 2131231364;
    public static int color_2131231074 = 2131231074;
    public static int color_2131231365 = 2131231365;
    public static int color_2131231156 = 2131231156;
    public static int color_2131231366 = 2131231366;
    public static int color_2131231163 = 2131231163;
    public static int color_2131231367 = 2131231367;
    public static int color_2131231164 = 2131231164;
    public static int color_2131231368 = 2131231368;
    public static int color_2131231165 = 2131231165;
    public static int color_2131231369 = 2131231369;
    public static int color_2131231166 = 2131231166;
    public static int color_2131231370 = 2131231370;
    public static int color_2131231167 = 2131231167;
    public static int color_2131231371 = 2131231371;
    public static int color_2131231168 = 2131231168;
    public static int color_2131231377 = 2131231377;
    public static int color_2131231169 = 2131231169;
    public static int color_2131231390 = 2131231390;
    public static int color_2131231170 = 2131231170;
    public static int color_2131231391 = 2131231391;
    public static int color_2131231171 = 2131231171;
    public static int color_2131231451 = 2131231451;
    public static int color_2131231172 = 2131231172;
    public static int color_2131231452 = 2131231452;
    public static int color_2131231173 = 2131231173;
    public static int color_2131231454 = 2131231454;
    public static int color_2131231174 = 2131231174;
    public static int color_2131231455 = 2131231455;
    public static int color_2131231175 = 2131231175;
    public static int color_2131231456 = 2131231456;
    public static int color_2131231177 = 2131231177;
    public static int color_2131231457 = 2131231457;
}
