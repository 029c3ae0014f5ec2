/*
 * Lists integer layout ids as public static int fields, each named layout_ plus its initial value.
 * None of these values appears in the smaller layout list in app.layout2. None of the fields is
 * final, so reads happen at run time, and a write from anywhere changes the id for every later
 * reader. The abstract class has no instance members, so only its static fields matter.
 */
package app.resources2;

/** Resource ids. */
public abstract class LayoutIds {
    /**
     * The declarations alternate between a low series starting at 2130903530 and a high series
     * starting at 2130904395, so neighbouring fields can differ by several hundred.
     */
    public static int layout_2130903530 = 2130903530;
    public static int layout_2130904395 = 2130904395;
    public static int layout_2130903532 = 2130903532;
    public static int layout_2130904408 = 2130904408;
    public static int layout_2130903569 = 2130903569;
    public static int layout_2130904425 = 2130904425;
    public static int layout_2130903600 = 2130903600;
    public static int layout_2130904436 = 2130904436;
    public static int layout_2130903691 = 2130903691;
    public static int layout_2130904479 = 2130904479;
    public static int layout_2130903692 = 2130903692;
    public static int layout_2130904483 = 2130904483;
    /**
     * Alternation stops here. The fields from 2130903810 up to 2130903918 follow one another in
     * ascending order.
     */
    public static int layout_2130903810 = 2130903810;
    public static int layout_2130903836 = 2130903836;
    public static int layout_2130903841 = 2130903841;
    public static int layout_2130903842 = 2130903842;
    public static int layout_2130903855 = 2130903855;
    public static int layout_2130903861 = 2130903861;
    public static int layout_2130903863 = 2130903863;
    public static int layout_2130903866 = 2130903866;
    public static int layout_2130903871 = 2130903871;
    public static int layout_2130903873 = 2130903873;
    public static int layout_2130903874 = 2130903874;
    public static int layout_2130903875 = 2130903875;
    public static int layout_2130903876 = 2130903876;
    public static int layout_2130903877 = 2130903877;
    public static int layout_2130903910 = 2130903910;
    public static int layout_2130903913 = 2130903913;
    public static int layout_2130903914 = 2130903914;
    public static int layout_2130903916 = 2130903916;
    public static int layout_2130903917 = 2130903917;
    public static int layout_2130903918 = 2130903918;
    /**
     * Alternation starts again. The lowest ids, from 2130903082 upward, are paired with ids from
     * 2130903919 upward, and the pattern continues to the final field, 2130904377.
     */
    public static int layout_2130903082 = 2130903082;
    public static int layout_2130903919 = 2130903919;
    public static int layout_2130903093 = 2130903093;
    public static int layout_2130903920 = 2130903920;
    public static int layout_2130903100 = 2130903100;
    public static int layout_2130903924 = 2130903924;
    public static int layout_2130903124 = 2130903124;
    public static int layout_2130903925 = 2130903925;
    public static int layout_2130903155 = 2130903155;
    public static int layout_2130903926 = 2130903926;
    public static int layout_2130903157 = 2130903157;
    public static int layout_2130903928 = 2130903928;
    public static int layout_2130903158 = 2130903158;
    public static int layout_2130903929 = 2130903929;
    public static int layout_2130903159 = 2130903159;
    public static int layout_2130903932 = 2130903932;
    public static int layout_2130903160 = 2130903160;
    public static int layout_2130903955 = 2130903955;
    public static int layout_2130903291 = 2130903291;
    public static int layout_2130903956 = 2130903956;
    public static int layout_2130903306 = 2130903306;
    public static int layout_2130903959 = 2130903959;
    public static int layout_2130903321 = 2130903321;
    public static int layout_2130904018 = 2130904018;
    public static int layout_2130903324 = 2130903324;
    public static int layout_2130904271 = 2130904271;
    public static int layout_2130903359 = 2130903359;
    public static int layout_2130904281 = 2130904281;
    public static int layout_2130903365 = 2130903365;
    public static int layout_2130904283 = 2130904283;
    /**
     * Small steps such as 2130903365 to 2130903366 sit beside long jumps such as 2130903291 to
     * 2130903306 in the same series, so no field's value can be computed from its position.
     */
    public static int layout_2130903366 = 2130903366;
    public static int layout_2130904306 = 2130904306;
    public static int layout_2130903368 = 2130903368;
    public static int layout_2130904307 = 2130904307;
    public static int layout_2130903370 = 2130903370;
    public static int layout_2130904308 = 2130904308;
    public static int layout_2130903384 = 2130903384;
    public static int layout_2130904309 = 2130904309;
    public static int layout_2130903386 = 2130903386;
    public static int layout_2130904310 = 2130904310;
    public static int layout_2130903393 = 2130903393;
    public static int layout_2130904311 = 2130904311;
    public static int layout_2130903400 = 2130903400;
    public static int layout_2130904312 = 2130904312;
    public static int layout_2130903406 = 2130903406;
    public static int layout_2130904313 = 2130904313;
    public static int layout_2130903526 = 2130903526;
    public static int layout_2130904336 = 2130904336;
    public static int layout_2130903528 = 2130903528;
    public static int layout_2130904363 = 2130904363;
    public static int layout_2130903529 = 2130903529;
    public static int layout_2130904377 = 2130904377;
}
