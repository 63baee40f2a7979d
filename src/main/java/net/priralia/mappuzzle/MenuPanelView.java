/*
 * A view that draws a menu icon and opens the activity's menu when pressed.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class MenuPanelView extends View {
    Bitmap mMenuIcon;

    public MenuPanelView(Context piContext, Bitmap piMenuIcon) {
        super(piContext);
        mMenuIcon = piMenuIcon;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left edge is 90% of the icon's own width, not of the view's width: a 40-pixel icon
        // is drawn at x = 36.
        int xCoord = (int) (mMenuIcon.getWidth() * 0.90f);
        // Centres the icon vertically: a view 100 high with a 40-high icon gives y = 30.
        int yCoord = getHeight()/2 - mMenuIcon.getHeight()/2;
        canvas.drawBitmap(mMenuIcon, xCoord, yCoord, null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int eventaction=event.getAction();
        // Only a press opens the menu, but every action is consumed by returning true.
        if (eventaction==MotionEvent.ACTION_DOWN) {
            ((MapActivity)getContext()).handleMenu();
        }

        return true;
    }
}
