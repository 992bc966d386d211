/*
 * Checks SkinRender's conversion of 64x32 skins, that each face of the character model takes the
 * right square of the texture, and that the skin screen hands its texture to the renderer.
 */
package com.wellatia.minecraftskinrender.skins.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.wellatia.minecraftskinrender.R;
import com.wellatia.minecraftskinrender.UserInterface.SkinRenderActivity;
import com.wellatia.minecraftskinrender.UserInterface.SkinRenderActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinModelTest {

    @Test
    public void oldSkinsAreConvertedWithMirroredLeftLimbs() {
        // Red at (1, 1) must be copied unchanged into the top half.
        Bitmap old = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        old.setPixel(1, 1, Color.RED);
        // The right leg's front face starts at (4, 20); its outer side at (0, 20).
        old.setPixel(4, 20, Color.GREEN);
        old.setPixel(0, 20, Color.BLUE);
        assertTrue(SkinRender.isOldSkin(old));

        // The right leg at (0, 16) is mirrored to (16, 48). The front face {4,4,4,12,4} maps x 0
        // to 16 + 4 + 4 - 1 - 0 = 23 and y 0 to 48 + 4 = 52. The outer side {0,4,4,12,8} maps x 0
        // to 16 + 8 + 3 = 27.
        Bitmap skin = SkinRender.convertSkin(old);
        assertFalse(SkinRender.isOldSkin(skin));
        assertEquals(64, skin.getHeight());
        assertEquals(Color.RED, skin.getPixel(1, 1));
        // Mirrored: the front's first column becomes its last, the outer side moves to +x.
        assertEquals(Color.GREEN, skin.getPixel(23, 52));
        assertEquals(Color.BLUE, skin.getPixel(27, 52));
    }

    /** left, top, right, bottom in skin pixels, and the z of every corner, of one face. */
    private static float[] face(int part, int face) {
        // A fresh character per call; the part's arrays are filled in its constructor.
        MinecraftCharacter.Part box = new MinecraftCharacter().parts[part];
        // Bounds start inverted, at 64, 64, 0, 0, so the min and max below take the first corner.
        // Each face spans 6 vertices, which is 18 floats.
        float[] bounds = {64, 64, 0, 0, box.vertices[face * 18 + 2]};
        for (int i = face * 6; i < face * 6 + 6; i++) {
            bounds[0] = Math.min(bounds[0], box.texCoords[i * 2] * 64);
            bounds[1] = Math.min(bounds[1], box.texCoords[i * 2 + 1] * 64);
            bounds[2] = Math.max(bounds[2], box.texCoords[i * 2] * 64);
            bounds[3] = Math.max(bounds[3], box.texCoords[i * 2 + 1] * 64);
            // All six vertices must share one z, which holds only for faces facing along z, such
            // as front and back.
            assertEquals(bounds[4], box.vertices[i * 3 + 2], 0f);
        }
        return bounds;
    }

    @Test
    public void modelFacesTakeTheirSquaresOfTheSkin() {
        // The front faces are the ones nearest the viewer: z +4 for the head, +2 for the leg.
        assertArrayEquals(new float[]{8, 8, 16, 16, 4}, face(MinecraftCharacter.HEAD, MinecraftCharacter.FRONT), 0f);
        // The left leg has u 16, v 48 and w = h = d = 4 by 12 by 4. Its front rectangle starts at
        // (u + d, v + d) = (20, 52), and its z is -2 + 4 = 2. For the head, u 0, v 0 and d 8 give
        // (8, 8) and z -4 + 8 = 4.
        assertArrayEquals(new float[]{20, 52, 24, 64, 2}, face(MinecraftCharacter.LEFT_LEG, MinecraftCharacter.FRONT), 0f);
        // The back rectangle starts at u + d + w + d = 28, and the back lies at the box's near z,
        // -2.
        assertArrayEquals(new float[]{28, 52, 32, 64, -2}, face(MinecraftCharacter.LEFT_LEG, MinecraftCharacter.BACK), 0f);
    }

    @Test
    public void skinScreenHandsTheSkinToTheRenderer() {
        SkinRenderActivity activity = SkinRenderActivityTest.open(5, 0, 0);
        SkinGLSurfaceView view = activity.findViewById(R.id.fullScreenSurfaceView);
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b1005);
        // sameAs compares the pixels; mSkin is read directly because this test shares the
        // renderer's package.
        assertTrue(expected.sameAs(view.mRenderer.mSkin));
    }
}
