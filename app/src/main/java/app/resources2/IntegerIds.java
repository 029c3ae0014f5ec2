/*
 * Declares integer-resource ids as public static int fields, each named integer_ plus its value.
 * Any code can read or write them, because none of them is final.
 */
package app.resources2;

/** Resource ids. */
public abstract class IntegerIds {
    /**
     * The class lists the upper group, 2131427434 to 2131427449, before the lower group,
     * 2131427363 to 2131427433, so the first field is not the smallest id.
     */
    public static int integer_2131427434 = 2131427434;
    public static int integer_2131427437 = 2131427437;
    public static int integer_2131427439 = 2131427439;
    public static int integer_2131427440 = 2131427440;
    public static int integer_2131427448 = 2131427448;
    public static int integer_2131427449 = 2131427449;
    public static int integer_2131427363 = 2131427363;
    public static int integer_2131427364 = 2131427364;
    public static int integer_2131427367 = 2131427367;
    public static int integer_2131427368 = 2131427368;
    public static int integer_2131427370 = 2131427370;
    public static int integer_2131427371 = 2131427371;
    public static int integer_2131427372 = 2131427372;
    public static int integer_2131427373 = 2131427373;
    public static int integer_2131427374 = 2131427374;
    public static int integer_2131427375 = 2131427375;
    public static int integer_2131427376 = 2131427376;
    public static int integer_2131427377 = 2131427377;
    /**
     * Large gaps occur inside the lower group; for instance, 2131427377 is followed by 2131427403.
     * The ids therefore cannot be treated as a dense index range.
     */
    public static int integer_2131427403 = 2131427403;
    public static int integer_2131427409 = 2131427409;
    public static int integer_2131427410 = 2131427410;
    public static int integer_2131427411 = 2131427411;
    public static int integer_2131427413 = 2131427413;
    public static int integer_2131427414 = 2131427414;
    public static int integer_2131427415 = 2131427415;
    public static int integer_2131427416 = 2131427416;
    public static int integer_2131427424 = 2131427424;
    public static int integer_2131427425 = 2131427425;
    public static int integer_2131427426 = 2131427426;
    public static int integer_2131427428 = 2131427428;
    public static int integer_2131427430 = 2131427430;
    public static int integer_2131427433 = 2131427433;
}
