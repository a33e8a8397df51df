/*
 * Walks a view tree depth-first and sets one font from the assets on every TextView, including
 * buttons and edit fields as subclasses. The typeface is loaded on the first TextView reached and
 * reused for the rest.
 */
package com.lannolix.bhaiaah;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class overrideFonts {

    private Typeface typeface;

    public void overrideFonts(Context context, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                overrideFonts(context, vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.fontname));
            }
            ((TextView) v).setTypeface(typeface);
        }
    }
}
