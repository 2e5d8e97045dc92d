/*
 * A Button subclass whose three constructors pass to the matching Button constructors, so it can
 * be built in code or inflated from layout XML; the three-argument form then also hands the type
 * field to setTypeface.
 */
package com.obsatix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class LT_Button extends Button {
    Typeface type;
    String path = "fonts/LT.TTF";

    public LT_Button(Context context) {
            super(context);
   }

   public LT_Button(Context context, AttributeSet attrs) {
            super(context, attrs);    
   }

   public LT_Button(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setTypeface(type);
   }

}
