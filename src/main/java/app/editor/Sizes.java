package app.editor;

import app.common.DisplayUtils;

public class Sizes {



    /**
     * Converted once when the class loads, so later display changes are not picked up.
     */
    public static final int DEFAULT_SIZE = DisplayUtils.dpToPx(20.0F);
}
