/*
 * Wraps a TouchView in an absolute layout: setBitmap creates one sized to the given screen
 * dimensions, gives it the bitmap and adds it as a child.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class ViewScroll extends AbsoluteLayout{
    private Context context;
    
	public ViewScroll(Context context, AttributeSet att) {
    	super(context, att);
        this.context=context;
    }
	
	public void setBitmap(Bitmap bitmap, int screenW,int screenH) {
    	TouchView tv = new TouchView(context,screenW,screenH);
        tv.setImageBitmap(bitmap);
                
        bitmap.getWidth();
        bitmap.getHeight();
        // The layout size equals the screen, so both offset expressions yield 0 and the view sits
        // at the top-left.
        int layout_w = screenW,layout_h = screenH;
        
        tv.setLayoutParams(
                new AbsoluteLayout.LayoutParams(layout_w,layout_h,(layout_w==screenW)?0:(screenW-layout_w)/2,(layout_h!=screenH)?(screenH - layout_h)/2:0));
        addView(tv);
	}
}
