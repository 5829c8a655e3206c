/*
 * Holds a shared pixel size, computed once at class load from dpToPx(20.0F).
 */
package app.editor;

import app.common.AppContextHolder;

public class Sizes {



    public static final int DEFAULT_SIZE = AppContextHolder.INSTANCE.dpToPx(20.0F);
}
