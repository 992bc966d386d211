package com.wellatia.minecraftskinrender.skins.render;

import android.graphics.Bitmap;

/** Reads the skin formats: the old 64x32 one and the 64x64 one the model is drawn with. */
public class SkinRender {

    // For each face of a 4x12x4 limb: source x, y, width and height within the limb's square, then
    // the x it takes in the mirrored limb. The outer and inner sides swap places.
    private static final int[][] MIRRORED_LIMB_FACES = {
            {4, 0, 4, 4, 4}, {8, 0, 4, 4, 8},
            {0, 4, 4, 12, 8}, {4, 4, 4, 12, 4}, {8, 4, 4, 12, 0}, {12, 4, 4, 12, 12}};

    public static boolean isOldSkin(Bitmap skin) {
        return skin.getWidth() == 64 && skin.getHeight() == 32;
    }

    /** The 64x64 skin: the old one on top, the left leg and arm mirrored from the right ones. */
    public static Bitmap convertSkin(Bitmap oldSkin) {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[64 * 32];
        oldSkin.getPixels(pixels, 0, 64, 0, 0, 64, 32);
        skin.setPixels(pixels, 0, 64, 0, 0, 64, 32);
        mirrorLimb(oldSkin, skin, 0, 16, 16, 48);
        mirrorLimb(oldSkin, skin, 40, 16, 32, 48);
        return skin;
    }

    private static void mirrorLimb(Bitmap from, Bitmap to, int fromX, int fromY, int toX, int toY) {
        for (int[] face : MIRRORED_LIMB_FACES)
            for (int y = 0; y < face[3]; y++)
                for (int x = 0; x < face[2]; x++)
                    to.setPixel(toX + face[4] + face[2] - 1 - x, toY + face[1] + y,
                            from.getPixel(fromX + face[0] + x, fromY + face[1] + y));
    }
}
