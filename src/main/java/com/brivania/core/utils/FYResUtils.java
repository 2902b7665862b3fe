package com.brivania.core.utils;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.brivania.core.base.FYAPP;

/**
 * Resources of the app's own package looked up by name; 0 when there is none of that name.
 */
public class FYResUtils {

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getLayoutId(String name) {
        return get(name, "layout");
    }

    public static int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public static Drawable getDrawableRes(int resId) {
        // Resources.getDrawable throws for an id of 0 (a name with no match) instead of returning
        // null.
        return FYAPP.getInstance().getApplication().getResources().getDrawable(resId, null);
    }

    private static int get(String name, String type) {
        Application app = FYAPP.getInstance().getApplication();
        // Only the Application's own package is searched, and getIdentifier gives 0 when nothing
        // matches the name and type.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
