/*
 * A CheckBox subclass whose three constructors pass straight to the matching CheckBox
 * constructors, so it can be built in code or inflated from layout XML; it also holds a Typeface
 * field and a font asset path.
 */
package com.obsatix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class LT_CheckBox extends CheckBox {
    Typeface type;
    String path = "fonts/LT.TTF";

    public LT_CheckBox(Context context) {
            super(context);
   }

   public LT_CheckBox(Context context, AttributeSet attrs) {
            super(context, attrs);    
   }

   public LT_CheckBox(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
   }

}
