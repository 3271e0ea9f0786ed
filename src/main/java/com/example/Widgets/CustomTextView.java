/*
 * TextView that applies a custom typeface when it is inflated from XML with a fontName attribute.
 * The two XML constructors pass their attributes to initFont; the code-only constructor passes
 * null, so the default typeface stays.
 */
package com.example.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

/**
 * Custom font TextView which loads font from assets folder.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        initFont(null);
    }

    private void initFont(AttributeSet attr) {
        if (attr != null) {
            TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.CustomTextView);
            // The font file name is resolved under assets/fonts/.
            String fontName = array.getString(R.styleable.CustomTextView_fontName);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }
            // The TypedArray is recycled whether or not a font was set, but only when attributes
            // were given, since only then is one obtained.
            array.recycle();
        }
    }
}
