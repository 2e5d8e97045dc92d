/*
 * A TextView subclass whose three constructors pass straight to the matching TextView
 * constructors, so it can be built in code or inflated from layout XML; it also holds a Typeface
 * field and a font asset path.
 */
package com.obsatix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LTS_TextView extends TextView {
	
  Typeface type;
    String path = "fonts/LT_S.TTF";

    public LTS_TextView(Context context) {
            super(context);
  }

  public LTS_TextView(Context context, AttributeSet attrs) {
            super(context, attrs);    
   }

  public LTS_TextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
   }

}
