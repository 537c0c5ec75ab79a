/*
 * Keeps one app-wide Typeface loaded from an asset and applies it in two ways. It writes the
 * typeface into Typeface's static DEFAULT, SANS_SERIF and MONOSPACE fields by reflection, and it
 * walks an activity's view tree and sets it on every TextView. replaceSystemDefaultFontFromAsset
 * must succeed first; until then replaceFont(Activity) does nothing.
 */
package com.lanrarel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Loads the app font from assets, makes it the default typeface and applies it to screens.
 */
public class FontUtils {

    /**
     * Created lazily under the class lock in getInstance, so every caller shares the loaded
     * typeface.
     */
    private static FontUtils instance;
    private Typeface typeface;

    public static synchronized FontUtils getInstance() {
        if (instance == null) {
            instance = new FontUtils();
        }
        return instance;
    }

    public void replaceSystemDefaultFontFromAsset(Context context, String path) {
        try {
            // createFromAsset throws a RuntimeException for a missing or unreadable asset; the
            // previous typeface is then kept and no static field is touched.
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        for (String name : new String[]{"DEFAULT", "SANS_SERIF", "MONOSPACE"}) {
            try {
                Field field = Typeface.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, typeface);
            } catch (Exception e) {
                // the runtime may refuse to change a final field; replaceFont still applies it
            }
        }
    }

    public void replaceFont(Activity activity) {
        if (typeface != null) {
            replaceFont(activity.getWindow().getDecorView());
        }
    }

    private void replaceFont(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Typeface old = tv.getTypeface();
            // The view's old style is kept, so a bold label stays bold; a TextView with no
            // typeface gets NORMAL.
            tv.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceFont(group.getChildAt(i));
            }
        }
    }
}
