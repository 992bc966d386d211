/*
 * Robolectric tests of the skin screen, each starting from an empty database. They check count
 * formatting and the view count written on each open, the three download paths (granted, not
 * granted, and below API 23), a failed write, the ad loaded earlier being shown, and the up and
 * share menu items. open builds the same extras the grid sends, always with texture b1005. stored
 * reads one database value back synchronously.
 */
package com.wellatia.minecraftskinrender.UserInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;


import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wellatia.minecraftskinrender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SkinRenderActivityTest {

    @Before
    public void emptyDatabase() {
        // Without this, counts written by earlier tests would change the 1 and 2 expected below.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /**
     * Public so SkinModelTest can open the screen the same way.
     */
    public static SkinRenderActivity open(int skinId, int views, int downloads) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinRenderActivity.class)
                .putExtra("SKIN_ID", skinId).putExtra("SKIN_PNG_ID", R.drawable.b1005)
                .putExtra("SKIN_VIEWS", views).putExtra("SKIN_DOWNLOADS", downloads);
        // setup runs create, start and resume; idling then lets the screen's database writes and
        // callbacks finish.
        SkinRenderActivity activity = Robolectric.buildActivity(SkinRenderActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Long stored(String path) {
        // A one-element array lets the anonymous listener hand its result out, since a captured
        // local must be effectively final.
        Long[] value = new Long[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Null when nothing is stored at the path.
                value[0] = snapshot.getValue(Long.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is called on the main looper; without idling, the method would return
        // before it ran.
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    private static String text(SkinRenderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void skinScreenShowsFormattedCountsAndCountsTheView() {
        // 1240 becomes "1.2k" and 999 stays as is. Opening counts a view in the database, whatever
        // views the extras carried.
        SkinRenderActivity activity = open(5, 1240, 999);
        assertEquals("Skin 5", text(activity, R.id.skin_name));
        assertEquals("1.2k", text(activity, R.id.tvViews));
        assertEquals("999", text(activity, R.id.tvDownloads));
        assertEquals(Long.valueOf(1), stored("5/views"));

        // 1050 shows as "1k", with the zero decimal dropped, and 2,500,000 shows as "2.5kk". The
        // second open raises the stored views to 2.
        activity = open(5, 1050, 2500000);
        assertEquals("1k", text(activity, R.id.tvViews));
        assertEquals("2.5kk", text(activity, R.id.tvDownloads));
        assertEquals(Long.valueOf(2), stored("5/views"));
    }

    /**
     * Native graphics mode makes PNG encoding and pixel reads return real data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadWithPermissionSavesTheSkin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SkinRenderActivity activity = open(5, 0, 0);
        activity.findViewById(R.id.btnDownload).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(Long.valueOf(1), stored("5/downloads"));
        // With permission, the file is saved to the public Pictures folder as Skin<number>.PNG.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Skin5.PNG");
        Bitmap skin = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(64, skin.getWidth());
        // Compares one pixel with the bundled texture to show the saved image is the skin itself.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.b1005).getPixel(10, 10), skin.getPixel(10, 10));
        assertEquals(activity.getString(R.string.skin_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutPermissionAsksForIt() {
        SkinRenderActivity activity = open(5, 0, 0);
        activity.findViewById(R.id.btnDownload).performClick();
        shadowOf(getMainLooper()).idle();
        // Without a grant, the permission request screen starts and nothing is written.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("DexterActivity"));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Skin5.PNG").exists());
    }

    @Test
    public void downloadBelowApi23SavesWithoutAsking() {
        SkinRenderActivity activity = open(5, 0, 0);
        // Forcing API 22 skips the runtime permission path. The finally block restores the level
        // so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            activity.findViewById(R.id.btnDownload).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(Long.valueOf(1), stored("5/downloads"));
        // On this path the file goes to a "Skin Render" folder at the root of external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Skin Render/Skin5.PNG").exists());
    }

    @Test
    public void downloadThatCannotWriteTheFileSaysSoAndCountsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SkinRenderActivity activity = open(5, 0, 0);
        // A directory created at the file's path makes the write fail.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Skin5.PNG").mkdirs();
        activity.findViewById(R.id.btnDownload).performClick();
        shadowOf(getMainLooper()).idle();
        // No downloads child is written when saving fails.
        assertNull(stored("5/downloads"));
        assertEquals(activity.getString(R.string.skin_save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdLoadedAtStartIsShownOnTheSkinScreen() {
        // Clearing old logs keeps earlier "loaded" or "shown" lines from satisfying the checks.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(log -> log.msg.startsWith("loaded")));
        open(5, 0, 0);
        // Lets any delayed showing of the ad on the skin screen run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(log -> log.msg.startsWith("shown")));
    }

    @Test
    public void upAndShareOnTheSkinScreen() {
        SkinRenderActivity activity = open(5, 0, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(MainActivityTest.STORE_LINK));
        // The up button finishes the skin screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
