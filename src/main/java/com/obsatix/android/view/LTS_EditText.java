/*
 * An EditText subclass whose three constructors pass straight to the matching EditText
 * constructors, so it can be built in code or inflated from layout XML; it also holds a Typeface
 * field and a font asset path.
 */
package com.obsatix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class LTS_EditText extends EditText {
    Typeface type;
    String path = "fonts/LT_S.TTF";

    public LTS_EditText(Context context) {
            super(context);
   }

   public LTS_EditText(Context context, AttributeSet attrs) {
            super(context, attrs);    
   }

   public LTS_EditText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
   }

}
