package com.wellatia.minecraftskinrender.skins.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the character wearing the skin, turned by the angles its SkinGLSurfaceView sets. */
public class MinecraftSkinRenderer implements GLSurfaceView.Renderer {

    public final MinecraftCharacter mCharacter = new MinecraftCharacter();
    volatile float mAngleX, mAngleY;

    // The skin to draw, uploaded on the GL thread when mSkinChanged is set.
    volatile Bitmap mSkin;
    private volatile boolean mSkinChanged = true;
    private final int[] mTexture = new int[1];

    /**
     * The default skin shows until updateTexture hands over another. slimArms: the model has the
     * classic 4-pixel arms only, so nothing here reads it.
     */
    public MinecraftSkinRenderer(Context context, int defaultSkinRes, boolean slimArms) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        mSkin = BitmapFactory.decodeResource(context.getResources(), defaultSkinRes, options);
    }

    public void updateTexture(Bitmap skin) {
        mSkin = skin;
        mSkinChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glGenTextures(1, mTexture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        // A new surface has lost the old texture.
        mSkinChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45f, (float) width / Math.max(height, 1), 1f, 200f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSkinChanged && mSkin != null) {
            mSkinChanged = false;
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mSkin, 0);
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -60f);
        gl.glRotatef(mAngleX, 1f, 0f, 0f);
        gl.glRotatef(mAngleY, 0f, 1f, 0f);
        // The character is 32 pixels tall: its middle goes to the centre.
        gl.glTranslatef(0f, -16f, 0f);
        mCharacter.draw(gl);
    }
}
