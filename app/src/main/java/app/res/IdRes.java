/*
 * Re-exposes ids from the generated R under the same names, so callers can reach them through one
 * Java class; each field holds the same int as the R.id field it names.
 */
package app.res;

import com.bramerio.adbassist.R;

/**
 * The id resources its callers name here, as ids of the generated R.
 */
public final class IdRes {
    /**
     * Only static fields; the private constructor prevents instances.
     */
    private IdRes() {
    }

    /**
     * 23 buttonList ids in alphabetical order of the full name, so number words sort as text:
     * Five, Four, One, Six, Three, Two.
     */
    public static final int buttonListDivider = R.id.buttonListDivider;
    public static final int buttonListFirstButton = R.id.buttonListFirstButton;
    public static final int buttonListFrame = R.id.buttonListFrame;
    public static final int buttonListFrameFive = R.id.buttonListFrameFive;
    public static final int buttonListFrameFour = R.id.buttonListFrameFour;
    public static final int buttonListFrameOne = R.id.buttonListFrameOne;
    public static final int buttonListFrameThree = R.id.buttonListFrameThree;
    public static final int buttonListFrameTwo = R.id.buttonListFrameTwo;
    public static final int buttonListLinear = R.id.buttonListLinear;
    public static final int buttonListLinearOne = R.id.buttonListLinearOne;
    public static final int buttonListLinearThree = R.id.buttonListLinearThree;
    public static final int buttonListLinearTwo = R.id.buttonListLinearTwo;
    public static final int buttonListListOne = R.id.buttonListListOne;
    public static final int buttonListListTwo = R.id.buttonListListTwo;
    public static final int buttonListProgressBar = R.id.buttonListProgressBar;
    public static final int buttonListSecondButton = R.id.buttonListSecondButton;
    public static final int buttonListSeparator = R.id.buttonListSeparator;
    public static final int buttonListTextFive = R.id.buttonListTextFive;
    public static final int buttonListTextFour = R.id.buttonListTextFour;
    public static final int buttonListTextOne = R.id.buttonListTextOne;
    public static final int buttonListTextSix = R.id.buttonListTextSix;
    public static final int buttonListTextThree = R.id.buttonListTextThree;
    public static final int buttonListTextTwo = R.id.buttonListTextTwo;
    /**
     * 17 imageTextItem ids in the same order; TextEight through TextTwo run alphabetically, not by
     * value.
     */
    public static final int imageTextItemFrame = R.id.imageTextItemFrame;
    public static final int imageTextItemImageView = R.id.imageTextItemImageView;
    public static final int imageTextItemLinearOne = R.id.imageTextItemLinearOne;
    public static final int imageTextItemLinearTwo = R.id.imageTextItemLinearTwo;
    public static final int imageTextItemShapeFrame = R.id.imageTextItemShapeFrame;
    public static final int imageTextItemShapeLinear = R.id.imageTextItemShapeLinear;
    public static final int imageTextItemTextEight = R.id.imageTextItemTextEight;
    public static final int imageTextItemTextEleven = R.id.imageTextItemTextEleven;
    public static final int imageTextItemTextFive = R.id.imageTextItemTextFive;
    public static final int imageTextItemTextFour = R.id.imageTextItemTextFour;
    public static final int imageTextItemTextNine = R.id.imageTextItemTextNine;
    public static final int imageTextItemTextOne = R.id.imageTextItemTextOne;
    public static final int imageTextItemTextSeven = R.id.imageTextItemTextSeven;
    public static final int imageTextItemTextSix = R.id.imageTextItemTextSix;
    public static final int imageTextItemTextTen = R.id.imageTextItemTextTen;
    public static final int imageTextItemTextThree = R.id.imageTextItemTextThree;
    public static final int imageTextItemTextTwo = R.id.imageTextItemTextTwo;
    /**
     * 11 progressList ids, same ordering.
     */
    public static final int progressListFrameOne = R.id.progressListFrameOne;
    public static final int progressListFrameTwo = R.id.progressListFrameTwo;
    public static final int progressListProgressBar = R.id.progressListProgressBar;
    public static final int progressListRecyclerView = R.id.progressListRecyclerView;
    public static final int progressListShapeFrame = R.id.progressListShapeFrame;
    public static final int progressListShapeLinear = R.id.progressListShapeLinear;
    public static final int progressListTextFive = R.id.progressListTextFive;
    public static final int progressListTextFour = R.id.progressListTextFour;
    public static final int progressListTextOne = R.id.progressListTextOne;
    public static final int progressListTextThree = R.id.progressListTextThree;
    public static final int progressListTextTwo = R.id.progressListTextTwo;
    /**
     * 23 switchEdit ids, same ordering; each new field needs an existing R.id entry of that name,
     * or the class does not compile.
     */
    public static final int switchEditEditText = R.id.switchEditEditText;
    public static final int switchEditFrameTwo = R.id.switchEditFrameTwo;
    public static final int switchEditImageView = R.id.switchEditImageView;
    public static final int switchEditLinearFour = R.id.switchEditLinearFour;
    public static final int switchEditLinearOne = R.id.switchEditLinearOne;
    public static final int switchEditLinearThree = R.id.switchEditLinearThree;
    public static final int switchEditLinearTwo = R.id.switchEditLinearTwo;
    public static final int switchEditRecyclerView = R.id.switchEditRecyclerView;
    public static final int switchEditShapeFive = R.id.switchEditShapeFive;
    public static final int switchEditShapeFour = R.id.switchEditShapeFour;
    public static final int switchEditShapeFrame = R.id.switchEditShapeFrame;
    public static final int switchEditShapeOne = R.id.switchEditShapeOne;
    public static final int switchEditShapeSeven = R.id.switchEditShapeSeven;
    public static final int switchEditShapeSix = R.id.switchEditShapeSix;
    public static final int switchEditShapeThree = R.id.switchEditShapeThree;
    public static final int switchEditShapeTwo = R.id.switchEditShapeTwo;
    public static final int switchEditSwitchFirst = R.id.switchEditSwitchFirst;
    public static final int switchEditSwitchSecond = R.id.switchEditSwitchSecond;
    public static final int switchEditTextFive = R.id.switchEditTextFive;
    public static final int switchEditTextFour = R.id.switchEditTextFour;
    public static final int switchEditTextOne = R.id.switchEditTextOne;
    public static final int switchEditTextThree = R.id.switchEditTextThree;
    /**
     * The last of 74 fields; the values can change whenever R is regenerated, so stored copies do
     * not carry over between builds.
     */
    public static final int switchEditTextTwo = R.id.switchEditTextTwo;
}
