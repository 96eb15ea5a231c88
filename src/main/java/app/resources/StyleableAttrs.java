package app.resources;

import com.garnenia.R;

/**
 * The attribute sets the custom views read with obtainStyledAttributes (attrs declared in
 * res/values/core.xml, in ascending id order as obtainStyledAttributes needs).
 */
public class StyleableAttrs {

    /** 0 bottom, 1 left, 2 right drawable, 3 drawable size, 4 top drawable. */
    public static final int[] DrawableRadioButton = {
            R.attr.radioDrawableBottom, R.attr.radioDrawableLeft, R.attr.radioDrawableRight,
            R.attr.radioDrawableSize, R.attr.radioDrawableTop};

    /** 0 justify the last line, 1 text colour. */
    public static final int[] JustifyTextView = {R.attr.justifyLastLine, R.attr.justifyTextColor};

    /** 0 right image, 1 right text, 2 title. */
    public static final int[] TitleLayout = {R.attr.rightImage, R.attr.rightText, R.attr.titleText};
}
