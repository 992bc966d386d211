package com.wellatia.minecraftskinrender.skins.render;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The character the skin is worn by: six boxes in skin pixels, the feet at y 0 and the face
 * towards +z, each face textured from the standard 64x64 skin layout.
 */
public class MinecraftCharacter {

    static final int HEAD = 0, BODY = 1, RIGHT_ARM = 2, LEFT_ARM = 3, RIGHT_LEG = 4, LEFT_LEG = 5;
    static final int FRONT = 0, BACK = 1, RIGHT = 2, LEFT = 3, TOP = 4, BOTTOM = 5;

    final Part[] parts = {
            new Part(0, 24, 0, -4, 0, -4, 8, 8, 8, 0, 0, 0),
            new Part(0, 12, 0, -4, 0, -2, 8, 12, 4, 16, 16, 0),
            new Part(-6, 22, 0, -2, -10, -2, 4, 12, 4, 40, 16, 1),
            new Part(6, 22, 0, -2, -10, -2, 4, 12, 4, 32, 48, -1),
            new Part(-2, 12, 0, -2, -12, -2, 4, 12, 4, 0, 16, -1),
            new Part(2, 12, 0, -2, -12, -2, 4, 12, 4, 16, 48, 1)};

    private volatile boolean mRunning;

    public void SetRunning(boolean running) {
        mRunning = running;
    }

    /** The limbs' swing in degrees at the given time: none while standing. */
    float swingAngle(long timeMillis) {
        return mRunning ? (float) Math.sin(timeMillis / 150.0) * 45f : 0f;
    }

    void draw(GL10 gl) {
        float swing = swingAngle(SystemClock.uptimeMillis());
        for (Part part : parts) {
            gl.glPushMatrix();
            gl.glTranslatef(part.pivot[0], part.pivot[1], part.pivot[2]);
            gl.glRotatef(swing * part.swing, 1f, 0f, 0f);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, part.vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, part.texCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, part.vertices.length / 3);
            gl.glPopMatrix();
        }
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** One box, turning about its pivot; swing is the direction it swings in while running. */
    static class Part {
        // Each face's corners, top-left, bottom-left, bottom-right, top-right as the skin shows it,
        // as bits x | y << 1 | z << 2 of the box's far (1) or near (0) side.
        private static final int[][] FACE_CORNERS = {
                {6, 4, 5, 7}, {3, 1, 0, 2}, {2, 0, 4, 6}, {7, 5, 1, 3}, {2, 6, 7, 3}, {4, 0, 1, 5}};

        final float[] pivot;
        final float swing;
        final float[] vertices = new float[6 * 6 * 3];
        final float[] texCoords = new float[6 * 6 * 2];
        final FloatBuffer vertexBuffer, texCoordBuffer;

        /**
         * A box of w x h x d skin pixels, its lowest corner at (x, y, z) from the pivot, textured
         * from the square at (u, v) of the skin.
         */
        Part(float pivotX, float pivotY, float pivotZ, float x, float y, float z,
             int w, int h, int d, int u, int v, float swing) {
            pivot = new float[]{pivotX, pivotY, pivotZ};
            this.swing = swing;
            // Each face's texture rectangle: left, top, width, height.
            int[][] rects = {{u + d, v + d, w, h}, {u + d + w + d, v + d, w, h}, {u, v + d, d, h},
                    {u + d + w, v + d, d, h}, {u + d, v, w, d}, {u + d + w, v, w, d}};
            int[] triangle = {0, 1, 2, 0, 2, 3};
            for (int face = 0; face < 6; face++) {
                int[] rect = rects[face];
                for (int i = 0; i < 6; i++) {
                    int corner = FACE_CORNERS[face][triangle[i]], vertex = face * 6 + i;
                    vertices[vertex * 3] = x + (corner & 1) * w;
                    vertices[vertex * 3 + 1] = y + (corner >> 1 & 1) * h;
                    vertices[vertex * 3 + 2] = z + (corner >> 2 & 1) * d;
                    // Corners 2 and 3 lie on the rectangle's right, 1 and 2 on its bottom.
                    texCoords[vertex * 2] = (rect[0] + (triangle[i] >= 2 ? rect[2] : 0)) / 64f;
                    texCoords[vertex * 2 + 1] = (rect[1] + (triangle[i] == 1 || triangle[i] == 2 ? rect[3] : 0)) / 64f;
                }
            }
            vertexBuffer = buffer(vertices);
            texCoordBuffer = buffer(texCoords);
        }
    }
}
