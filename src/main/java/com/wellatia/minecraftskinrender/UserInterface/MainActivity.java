/*
 * Shows a two-column grid of bundled skin images and ranks them by download and view counts read
 * from the Firebase Realtime Database. GetData reads the database root once, caches each child's
 * counts by key, rebuilds the shared FirebaseDataModel list for skins 1 to 796 in numeric order,
 * then hands it to SkinAdapter. The three bottom buttons set activeScreen, which
 * sortByActiveScreen reads both from the click handler and from the fetch callback, and that
 * method sorts the model's list in place. The activity also handles the drawer menu, the share
 * action, ad start-up and a rate prompt driven by a launch counter kept in SharedPreferences.
 */
package com.wellatia.minecraftskinrender.UserInterface;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wellatia.minecraftskinrender.Adapters.SkinAdapter;
import com.wellatia.minecraftskinrender.AdsManager;
import com.wellatia.minecraftskinrender.R;
import com.wellatia.minecraftskinrender.models.FirebaseDataModel;

import java.util.Collections;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    private DrawerLayout drawer;
    private FirebaseDataModel firebaseDataModel;
    private DatabaseReference myRef;
    private SkinAdapter skinAdapter;
    /**
     * Starts at HOME, so the first fetch leaves the list unsorted, and it decides which ordering
     * sortByActiveScreen applies.
     */
    private ActiveScreen activeScreen = ActiveScreen.HOME;
    private TextView screenName;
    private ImageView navBtnHome, navBtnMostDownloaded, navBtnMostViewed;
    private RecyclerView recyclerView;
    /**
     * Keyed by each database child's key with a (downloads, views) pair. Entries are only
     * overwritten, never removed, so a key missing from a later read keeps its earlier counts.
     */
    private final HashMap<String, Pair<Integer, Integer>> cachedDownloadsViews = new HashMap<>();
    private View rotateLoading;

    @Override
    public void onBackPressed() {
        // Ends every activity in this task and then the whole process, so the back button never
        // returns to an earlier screen.
        finishAffinity();
        System.exit(0);
    }

    /**
     * Shows the spinner and reads the database root a single time rather than keeping a live
     * listener, so counts change on screen only when this runs again.
     */
    public void GetData() {
        rotateLoading.setVisibility(View.VISIBLE);
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing downloads or views child counts as 0, so a skin with only one stored
                // count still gets a pair.
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    DataSnapshot downloadsSnapshot = dataSnapshot.child("downloads");
                    DataSnapshot viewsSnapshot = dataSnapshot.child("views");
                    int downloads = downloadsSnapshot.exists() ? downloadsSnapshot.getValue(Integer.class) : 0;
                    int views = viewsSnapshot.exists() ? viewsSnapshot.getValue(Integer.class) : 0;
                    cachedDownloadsViews.put(dataSnapshot.getKey(), new Pair<>(downloads, views));
                }
                // The list is emptied first so that repeated calls, such as every tap on Home, do
                // not append a second copy of all 796 skins.
                firebaseDataModel.getFirebaseMVCArrayList().clear();
                // Skins are bundled as drawables named a1001/b1001 ... a1796/b1796
                for (int i = 1; i <= 796; i++) {
                    // For example, i = 1 gives the names a1001 and b1001. getIdentifier returns 0
                    // when no drawable has that name.
                    String a = "a" + (i + 1000);
                    String b = "b" + (i + 1000);
                    int resIdA = getResources().getIdentifier(a, "drawable", getPackageName());
                    int resIdB = getResources().getIdentifier(b, "drawable", getPackageName());
                    // The lookup key is the plain number as a string, for example "1", so database
                    // children must be keyed that way. A skin with no entry shows 0 downloads and
                    // 0 views.
                    Pair<Integer, Integer> pair = cachedDownloadsViews.get(i + "");
                    int downloads = pair == null ? 0 : pair.first;
                    int views = pair == null ? 0 : pair.second;
                    firebaseDataModel.AddDataToArrayList(i, downloads, views, resIdA, resIdB);
                }
                // A sort button tapped while the fetch was pending keeps its order.
                sortByActiveScreen();
                skinAdapter.setData(firebaseDataModel);
                skinAdapter.notifyDataSetChanged();

                rotateLoading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the adapter keeps whatever list it already had, and only the spinner
                // and a toast change.
                rotateLoading.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes and true is returned after every branch, including ids that match no
        // case.
        switch (item.getItemId()) {
            case R.id.nav_rateapp -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            case R.id.nav_policy -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy")));
            }
            // Finishes only this activity, unlike the back button, which also ends the process.
            case R.id.nav_exit -> finish();
            case R.id.nav_contact -> {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Minecraft Skins");
                // ACTION_SENDTO with a mailto URI starts only if some app can handle it; without
                // this check startActivity would throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is not null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        firebaseDataModel = new FirebaseDataModel();
        myRef = FirebaseDatabase.getInstance().getReference();

        rotateLoading = findViewById(R.id.rotateloading);
        // Worked example with itemGap = 16: position 0 gets top 8, left 16, right 4, bottom 8,
        // while position 3 gets top 0, left 4, right 16, bottom 8. Outer edges get the full gap,
        // the two columns sit 8 apart, and rows are separated by 8.
        int itemGap = getResources().getDimensionPixelSize(R.dimen.skins_list_item_gap);
        recyclerView = findViewById(R.id.recylerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Must match the span count given to the GridLayoutManager above, or the left and
                // right column test goes wrong.
                int spanCount = 2;
                int currentPosition = parent.getChildAdapterPosition(view);
                boolean isFirst = currentPosition < spanCount;
                boolean isLeft = currentPosition % spanCount == 0;
                outRect.top = isFirst ? itemGap / 2 : 0;
                outRect.left = isLeft ? itemGap : itemGap / 4;
                outRect.right = isLeft ? itemGap / 4 : itemGap;
                outRect.bottom = itemGap / 2;
            }
        });
        skinAdapter = new SkinAdapter(this);
        skinAdapter.setHasStableIds(true);
        recyclerView.setAdapter(skinAdapter);

        screenName = findViewById(R.id.screen_name);
        navBtnHome = findViewById(R.id.nav_home);
        navBtnMostDownloaded = findViewById(R.id.nav_most_download);
        navBtnMostViewed = findViewById(R.id.nav_most_view);

        navBtnMostDownloaded.setOnClickListener(this);
        navBtnHome.setOnClickListener(this);
        navBtnMostViewed.setOnClickListener(this);

        // activeScreen is still HOME here, so the first load shows skins in numeric order.
        GetData();

        // Ads are requested only after the SDK reports that initialization is done.
        MobileAds.initialize(this, status -> {
            AdsManager.getInstance().loadAds(this);
        });

        // The counter goes up on every onCreate. On the third creation, for example, counter
        // becomes 3 and the prompt shows unless the rate flag is already set.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int counter = prefs.getInt("rate_us_count", 0);
        counter += 1;
        boolean isCounterDone = prefs.getBoolean("rate_us", false);
        prefs.edit().putInt("rate_us_count", counter).apply();
        if (counter >= 3 && !isCounterDone) {
            showRateUsDialog();
        }
    }

    /**
     * The screen chosen with the bottom buttons. It controls the sort order and which button looks
     * checked.
     */
    public enum ActiveScreen {
        HOME,
        MOST_DOWNLOADED,
        MOST_VIEWED,

    }

    /**
     * Tapping the button of the screen already shown returns early, which also skips the scroll to
     * the top.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.nav_home) {
            if (activeScreen == ActiveScreen.HOME) return;
            FirebaseAnalytics.getInstance(this).logEvent("navigate_home", null);
            screenName.setText(R.string.home);
            activeScreen = ActiveScreen.HOME;
            navBtnHome.setBackgroundResource(R.drawable.bg_navigation_btn_checked);
            navBtnMostDownloaded.setBackgroundResource(R.drawable.bg_navigation_btn_idle);
            navBtnMostViewed.setBackgroundResource(R.drawable.bg_navigation_btn_idle);
            // Home fetches again instead of sorting, because the other screens sorted the shared
            // list in place and only a rebuild brings back the numeric order.
            GetData();

        } else if (id == R.id.nav_most_download) {
            if (activeScreen == ActiveScreen.MOST_DOWNLOADED) return;
            FirebaseAnalytics.getInstance(this).logEvent("navigate_most_downloads", null);
            screenName.setText(R.string.most_down);
            activeScreen = ActiveScreen.MOST_DOWNLOADED;
            navBtnHome.setBackgroundResource(R.drawable.bg_navigation_btn_idle);
            navBtnMostDownloaded.setBackgroundResource(R.drawable.bg_navigation_btn_checked);
            navBtnMostViewed.setBackgroundResource(R.drawable.bg_navigation_btn_idle);
            sortByActiveScreen();
            skinAdapter.setData(firebaseDataModel);
            skinAdapter.notifyDataSetChanged();
        } else if (id == R.id.nav_most_view) {
            if (activeScreen == ActiveScreen.MOST_VIEWED) return;
            FirebaseAnalytics.getInstance(this).logEvent("navigate_most_viewed", null);
            screenName.setText(R.string.most_view);
            activeScreen = ActiveScreen.MOST_VIEWED;
            navBtnHome.setBackgroundResource(R.drawable.bg_navigation_btn_idle);
            navBtnMostDownloaded.setBackgroundResource(R.drawable.bg_navigation_btn_idle);
            navBtnMostViewed.setBackgroundResource(R.drawable.bg_navigation_btn_checked);
            sortByActiveScreen();
            skinAdapter.setData(firebaseDataModel);
            skinAdapter.notifyDataSetChanged();
        }
        // Runs after any branch that did not return early, so each newly chosen list is shown from
        // its first item.
        recyclerView.scrollToPosition(0);
    }

    /** Sorts the model's list in place, highest first, by the count the active screen ranks by. */
    private void sortByActiveScreen() {
        // HOME matches neither branch and leaves the order unchanged. The comparators put higher
        // counts first: with o1 at 5 and o2 at 9, the result 4 places o2 first. Collections.sort
        // is stable, so equal counts keep their current relative order.
        if (activeScreen == ActiveScreen.MOST_DOWNLOADED)
            Collections.sort(firebaseDataModel.getFirebaseMVCArrayList(), (o1, o2) -> o2.getDownloads() - o1.getDownloads());
        else if (activeScreen == ActiveScreen.MOST_VIEWED)
            Collections.sort(firebaseDataModel.getFirebaseMVCArrayList(), (o1, o2) -> o2.getViews() - o1.getViews());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Shares a text link to the app through the system chooser; other items fall through to
        // the superclass.
        if (item.getItemId() == R.id.menu_share) {
            FirebaseAnalytics.getInstance(this).logEvent("share_app_from_main_activity", null);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Premium skins for Minecraft:\n" +
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, "Share using"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both buttons dismiss the dialog but store different states, which sets when the prompt can
     * return.
     */
    private void showRateUsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customView = getLayoutInflater().inflate(R.layout.layout_rate_us_dialog, null);


        builder.setView(customView);

        AlertDialog myDialog = builder.create();
        // create() has built the window, so it is not null here, and the transparent background
        // lets the custom layout's own shape show.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        customView.findViewById(R.id.btnClose).setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("rate_us_close", null);
            // Resetting the count to 0 means the prompt comes back after three more launches.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("rate_us_count", 0).apply();
            myDialog.dismiss();
        });

        customView.findViewById(R.id.btnRate).setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("rate_us_go_to_market", null);
            // Setting the flag stops the prompt for good, whatever the count reaches later.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("rate_us", true).apply();
            myDialog.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        });

        myDialog.show();
    }
}
