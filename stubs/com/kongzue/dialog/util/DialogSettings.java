/*
 * Stand-in for the kongzue DialogV3 library's global settings (not served by any registry):
 * only the members this app sets. The stand-in dialogs read style and theme from here.
 */
package com.kongzue.dialog.util;

import android.content.Context;

public class DialogSettings {

    public enum STYLE {STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI}

    public enum THEME {LIGHT, DARK}

    public static boolean DEBUGMODE = false;
    public static boolean isUseBlur = false;
    public static boolean autoShowInputKeyboard = false;
    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;

    /** Resets the settings to their defaults. */
    public static void init() {
        DEBUGMODE = false;
        isUseBlur = false;
        autoShowInputKeyboard = false;
        style = STYLE.STYLE_MATERIAL;
        theme = THEME.LIGHT;
    }

    /** Blur needs RenderScript, which the platform always has from API 17: nothing to check here. */
    public static boolean checkRenderscriptSupport(Context context) {
        return true;
    }
}
