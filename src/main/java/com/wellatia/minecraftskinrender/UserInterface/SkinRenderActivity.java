/*
 * Shows one skin as a continuously animated 3D model with its view and download counts, and lets
 * the user save the skin's PNG to device storage. onCreate reads the skin id, PNG resource id and
 * counts from the launching intent, fills the labels, adds one to the skin's view counter in the
 * Firebase Realtime Database and gives the decoded skin to the GL renderer. The download button
 * first passes the storage permission check, then SaveSkinToPhone writes the file, adds one to the
 * download counter and asks the media scanner to index the file. The toolbar menu shares a store
 * link for this app.
 */
package com.wellatia.minecraftskinrender.UserInterface;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.wellatia.minecraftskinrender.AdsManager;
import com.wellatia.minecraftskinrender.R;
import com.wellatia.minecraftskinrender.skins.render.MinecraftSkinRenderer;
import com.wellatia.minecraftskinrender.skins.render.SkinGLSurfaceView;
import com.wellatia.minecraftskinrender.skins.render.SkinRender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SkinRenderActivity extends AppCompatActivity {

    /**
     * Created in onCreate and kept so setSkinBitmap can push textures to the same renderer that
     * the GL surface draws with.
     */
    MinecraftSkinRenderer mRenderer;
    Bitmap bitmap1, bitmap2, bitmap3;

    FirebaseDatabase database;
    DatabaseReference myRefView;
    /**
     * Reassigned on every save; the listener reads it when the single read completes.
     */
    DatabaseReference myRefDown;

    long delay = SystemClock.uptimeMillis() + 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_skin_render);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        database = FirebaseDatabase.getInstance();

         // getExtras() must be non-null, so the activity has to be started with extras; getInt
         // returns 0 for any key that is missing.
         int unique_skin_id = getIntent().getExtras().getInt("SKIN_ID");
         int skin_png_id = getIntent().getExtras().getInt("SKIN_PNG_ID");
         int skin_views = getIntent().getExtras().getInt("SKIN_VIEWS");
         int skin_downloads = getIntent().getExtras().getInt("SKIN_DOWNLOADS");

        ((TextView)findViewById(R.id.skin_name)).setText("Skin " + unique_skin_id);
        ((TextView)findViewById(R.id.tvViews)).setText(countToFormattedText(skin_views));
        ((TextView)findViewById(R.id.tvDownloads)).setText(countToFormattedText(skin_downloads));
        // The lambda captures the skin id, so each tap saves the skin this activity was opened
        // with.
        findViewById(R.id.btnDownload).setOnClickListener(v -> {
            checkPermissionAndSaveSkin(unique_skin_id);
        });

        // Counters live under "<id>/views" and "<id>/downloads", e.g. skin 42 uses "42/views".
        myRefView = database.getReference(unique_skin_id+"/views");
        myRefView.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Integer views = snapshot.getValue(Integer.class);
                Log.d("SKINS", "Current amount of views " + views + " for skin with ID: " + unique_skin_id);
                // A null value means the node does not exist yet, so the count starts at 1 rather
                // than failing on unboxing.
                if (views != null)
                    myRefView.setValue(views + 1);
                else
                    myRefView.setValue(1);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w("SKINS", "Failed to read value.", error.toException());
            }
        });

            SkinGLSurfaceView glSurface = findViewById(R.id.fullScreenSurfaceView);
            mRenderer = new MinecraftSkinRenderer(this, R.drawable.nullchar, false);
            // Asks for 8 bits per RGBA channel and a 16-bit depth buffer with no stencil; the
            // alpha channel, the TRANSLUCENT holder format and setZOrderOnTop let transparent
            // pixels show whatever lies beneath the surface.
            glSurface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glSurface.getHolder().setFormat(PixelFormat.RGBA_8888);
            glSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            glSurface.setZOrderOnTop(true);
            // Screen density is passed along with the renderer to the custom surface view.
            glSurface.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
            glSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

            mRenderer.mCharacter.SetRunning(true);
            // The PNG resource id from the intent is decoded here and goes through setSkinBitmap,
            // so old-format skins are converted before upload.
            setSkinBitmap(CreateBitmapFromDrawable(skin_png_id));

        // new Handler() binds to the main looper here, so the ad check runs on the UI thread about
        // half a second after creation.
        new Handler().postDelayed(() -> {
            AdsManager.getInstance().showAdsIfNeeded(SkinRenderActivity.this);
        }, 500);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Values below 1000 are shown as they are; thousands get a "k" suffix and millions "kk". When
     * the remainder below a thousand is under 100, no decimal is shown, e.g. 1050 gives "1k", 1500
     * gives "1.5k", and 2500000 gives "2.5kk". Locale.ENGLISH keeps the decimal point a dot on
     * every device.
     */
    private String countToFormattedText(int amount) {
        if (amount < 1000)
            return String.valueOf(amount);
        else if (amount < 1000000)
            if (amount % 1000 < 100)
                return String.format(Locale.ENGLISH, "%.0fk", amount / 1000.0);
            else return String.format(Locale.ENGLISH, "%.1fk", amount / 1000.0);
        else
            return String.format(Locale.ENGLISH, "%.1fkk", amount / 1000000.0);
    }

    private void checkPermissionAndSaveSkin(int unique_skin_id) {
        // Storage permissions must be granted at runtime from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            // If both read and write are already granted, the skin is saved without showing any
            // dialog.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                SaveSkinToPhone(unique_skin_id);
            else {
                MultiplePermissionsListener dialogMultiplePermissionsListener = new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // On any denial the user gets a toast and is sent to this app's system
                        // settings page, where permissions can be granted by hand.
                        if (report.areAllPermissionsGranted())
                            SaveSkinToPhone(unique_skin_id);
                        else {
                            Toast.makeText(SkinRenderActivity.this, getResources().getString(R.string.permission_error), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No custom rationale is shown; the request goes straight on to the system
                        // dialog.
                        token.continuePermissionRequest();
                    }
                };

                // Only the REQUEST_ONGOING error is acted on, with the same settings redirect;
                // other errors are ignored.
                PermissionRequestErrorListener errorListener = error -> {
                    if (error.toString().equals("REQUEST_ONGOING")) {
                        Toast.makeText(SkinRenderActivity.this, getResources().getString(R.string.permission_error), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }
                };

                // The request asks only for the write permission.
                Dexter.withActivity(SkinRenderActivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(dialogMultiplePermissionsListener)
                        .withErrorListener(errorListener).check();
            }
        } else
            // Below API 23 the storage permissions are granted at install.
            SaveSkinToPhone(unique_skin_id);
    }

    /**
     * Decodes the skin's full-resolution drawable, writes it as "Skin<id>.PNG", then counts the
     * download and indexes the file. Saving the same skin again overwrites that file, because
     * FileOutputStream truncates it.
     */
    public void SaveSkinToPhone(int unique_skin_id) {

        // Skin drawables are named "b" followed by the skin id plus 1000
        String drawableName = "b" + (unique_skin_id + 1000);
        // getIdentifier resolves the drawable by name at runtime, e.g. skin 5 looks up "b1005".
        int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        Log.e("ZEPHYR Skin ID", drawableId + " PATH " + drawableName);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        // The app-named folder on external storage is created even on API 30+, where the file goes
        // to the public Pictures directory instead.
        String pathname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        File myDir = new File(pathname);
        if (!myDir.exists())
            myDir.mkdirs();
        File skinFile;
        if (Build.VERSION.SDK_INT >= 30)
            skinFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "Skin" + unique_skin_id + ".PNG");
        else
            skinFile = new File(pathname, "Skin" + unique_skin_id + ".PNG");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(skinFile);
        } catch (FileNotFoundException exception) {
            Log.e("ZEPHYR STREAM ERROR", exception.getMessage());
            exception.printStackTrace();
            // Nothing is saved, so the download is not counted.
            Toast.makeText(this, getResources().getString(R.string.skin_save_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        try {
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This step is reached only after the stream has opened, so only saves that were written
        // are counted.
        myRefDown = database.getReference(unique_skin_id + "/downloads");
        myRefDown.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Integer downloads = snapshot.getValue(Integer.class);
                Log.d("ContentValues", "Current amount of downloads " + downloads + " for skin with ID: " + unique_skin_id);
                if (downloads != null)
                    myRefDown.setValue(downloads + 1);
                else
                    myRefDown.setValue(1);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w("ContentValues", "Failed to read value.", error.toException());
            }
        });

        // Indexing the file makes it visible to gallery apps without a rescan of storage.
        MediaScannerConnection.scanFile(this, new String[]{skinFile.toString()}, null, null);

        Toast.makeText(this, getResources().getString(R.string.skin_saved), Toast.LENGTH_SHORT).show();
    }

    /**
     * A timestamp in the file name makes each call write a new file, and no counter is touched.
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        String pathname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        File myDir = new File(pathname);
        if (!myDir.exists())
            myDir.mkdirs();
        File file = new File(pathname, "skin_preview_" + System.currentTimeMillis() + ".PNG");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.skin_save_error), Toast.LENGTH_SHORT).show();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
        Toast.makeText(this, getResources().getString(R.string.skin_saved), Toast.LENGTH_SHORT).show();
    }

    /**
     * Old-format skins are converted by SkinRender before the texture upload; if anything throws,
     * the error is logged and the renderer keeps its current texture.
     */
    protected void setSkinBitmap(Bitmap skin) {
        try {
            if (SkinRender.isOldSkin(skin)) {
                Log.d("SKINS", "setSkinBitmap: isOldSkin");
                skin = SkinRender.convertSkin(skin);
            }
            mRenderer.updateTexture(skin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Bitmap CreateBitmapFromDrawable(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends plain text with this package's store link through a chooser, and logs an analytics
        // event first.
        if (item.getItemId() == R.id.menu_share) {
            FirebaseAnalytics.getInstance(this).logEvent("share_app_from_skin_render_activity", null);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Premium skins for Minecraft:\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, "Share using"));
        }
        // Returning the superclass result leaves other items, such as the up button, to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }
}
