/*
 * Robolectric tests of the main grid screen, run against a database seeded with a few counts
 * before each test. They check the number order shown at start, sorting by downloads and by views,
 * the extras a tapped cell sends, the drawer items, sharing, and when the rate dialog appears.
 * Grid order is read through the adapter's item ids, which are skin numbers.
 */
package com.wellatia.minecraftskinrender.UserInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.wellatia.minecraftskinrender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected both in the share text and in the page the rate actions open;
     * SkinRenderActivityTest reuses it.
     */
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.wellatia.minecraftskinrender";

    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void startWithCounts() {
        // Clearing the root first keeps writes from earlier tests from leaking in. The seeded
        // counts are: skin 5 with 7 downloads and 3 views, skin 3 with 12 views, and skin 6 with 9
        // downloads.
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().setValue(null);
        database.getReference("5/downloads").setValue(7);
        database.getReference("5/views").setValue(3);
        database.getReference("3/views").setValue(12);
        database.getReference("6/downloads").setValue(9);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the database callbacks queued during setup run, so the grid is filled before any
        // assertion.
        shadowOf(getMainLooper()).idle();
        grid = activity.findViewById(R.id.recylerview);
    }

    /**
     * Checks only the first positions given; later cells are not compared.
     */
    private void assertOrder(int... skinIds) {
        for (int i = 0; i < skinIds.length; i++)
            assertEquals(skinIds[i], grid.getAdapter().getItemId(i));
    }

    @Test
    public void homeShowsEverySkinInNumberOrder() {
        // 796 bundled skins, numbered 1 to 796 in order, and the loading spinner is hidden once
        // the grid is filled.
        assertEquals(796, grid.getAdapter().getItemCount());
        for (int i = 0; i < 796; i++)
            assertEquals(i + 1, grid.getAdapter().getItemId(i));
        assertEquals(View.GONE, activity.findViewById(R.id.rotateloading).getVisibility());
    }

    @Test
    public void bottomButtonsSortByCountsAndHomeRestoresOrder() {
        // 6 (9 downloads) comes first, then 5 (7 downloads), then 1. Every other skin has 0
        // downloads, so 1 coming third means the tied skins keep number order.
        activity.findViewById(R.id.nav_most_download).performClick();
        assertOrder(6, 5, 1);
        assertEquals("Most downloaded", ((TextView) activity.findViewById(R.id.screen_name)).getText().toString());
        assertEquals(R.drawable.bg_navigation_btn_checked,
                shadowOf(activity.findViewById(R.id.nav_most_download).getBackground()).getCreatedFromResId());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("navigate_most_downloads")));

        // This sorts the list already in download order: 3 (12 views), then 5 (3 views), then the
        // zero-view skins in their current order. That puts 6 before 1, which shows the sort is
        // applied in place to the list the previous button left.
        activity.findViewById(R.id.nav_most_view).performClick();
        assertOrder(3, 5, 6);
        // Home reloads the skins, so the looper must run before the order goes back to 1 to 6.
        activity.findViewById(R.id.nav_home).performClick();
        shadowOf(getMainLooper()).idle();
        assertOrder(1, 2, 3, 4, 5, 6);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.screen_name)).getText().toString());
    }

    @Test
    public void tappingACellOpensThatSkin() {
        // Position 2 in number order is skin 3, which has 12 views and no downloads child.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinRenderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("SKIN_ID", -1));
        assertEquals(R.drawable.b1003, intent.getIntExtra("SKIN_PNG_ID", -1));
        assertEquals(12, intent.getIntExtra("SKIN_VIEWS", -1));
        // No downloads child in the database counts as 0.
        assertEquals(0, intent.getIntExtra("SKIN_DOWNLOADS", -1));
    }

    /**
     * Opens the drawer without animation, fires one menu item, lets the closing run out, and
     * checks the drawer ended up shut. It returns the next started intent, or null when the item
     * started nothing.
     */
    private Intent drawerItem(int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The drawer slides shut as it is drawn: let its animation run out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A draw into a 1x1 bitmap drives the drawer's drawing pass, which the closing needs in
        // order to progress.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirPagesAndClose() {
        // Each call opens the drawer again, so the items can be tried one after another.
        assertEquals(STORE_LINK, drawerItem(R.id.nav_rateapp).getDataString());
        assertEquals(Intent.ACTION_VIEW, drawerItem(R.id.nav_policy).getAction());
        // Contact starts only when a mail app resolves.
        assertNull(drawerItem(R.id.nav_contact));
        // Registers an app that handles a mailto SENDTO intent; with it in place, contact resolves
        // and starts.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")), mailApp);
        assertEquals(Intent.ACTION_SENDTO, drawerItem(R.id.nav_contact).getAction());
        // Exit starts nothing and finishes the activity instead.
        assertNull(drawerItem(R.id.nav_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTheStoreLink() {
        // Sharing goes through a chooser whose wrapped send intent carries the text.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));
    }

    @Test
    public void rateUsDialogComesOnTheThirdLaunchUntilRated() {
        // The activity of @Before was the first launch.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Clears any dialog recorded earlier so the null check below sees only dialogs from this
        // launch.
        ShadowDialog.reset();
        // Second launch: no dialog yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // Third launch shows the dialog; closing it resets the stored launch count to 0.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertEquals(0, prefs.getInt("rate_us_count", -1));

        // Stores a count of 2 so the next launch counts as the third and shows the dialog again.
        prefs.edit().putInt("rate_us_count", 2).apply();
        MainActivity rated = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        assertTrue(prefs.getBoolean("rate_us", false));
        assertEquals(STORE_LINK, shadowOf(rated).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        // Once rated, a later launch shows no dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
