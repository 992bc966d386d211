/*
 * Each move event adds the horizontal movement to mAngleY, which turns the model about the
 * vertical axis, and the vertical movement to mAngleX, which tilts it. Pixels are divided by the
 * screen density to get dp, then scaled by DEGREES_PER_DP. For example, a 100 px drag at density 2
 * is 50 dp, which turns the model 25 degrees. The renderer reads these fields on its GL thread
 * every frame.
 */
package com.wellatia.minecraftskinrender.skins.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The GL view of the skin screen: a drag turns the model. */
public class SkinGLSurfaceView extends GLSurfaceView {

    // Degrees turned for each density-independent pixel dragged.
    private static final float DEGREES_PER_DP = 0.5f;

    /**
     * Null until setRenderer runs; until then touches only record the position.
     */
    MinecraftSkinRenderer mRenderer;
    private float mDensity = 1f;
    private float mPreviousX, mPreviousY;

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GLSurfaceView allows its renderer to be set only once, so this call can be made only once
     * per view.
     */
    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        mRenderer = renderer;
        mDensity = density;
        super.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && mRenderer != null) {
            mRenderer.mAngleY += (event.getX() - mPreviousX) / mDensity * DEGREES_PER_DP;
            mRenderer.mAngleX += (event.getY() - mPreviousY) / mDensity * DEGREES_PER_DP;
        }
        // The position is stored on every event, including the down event, so the first move is
        // measured from the touch point rather than from the last gesture.
        mPreviousX = event.getX();
        mPreviousY = event.getY();
        // Returning true claims the whole gesture, so the following move events arrive here.
        return true;
    }
}
