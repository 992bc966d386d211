/*
 * Binds the shared list of skins to a grid of image cells, one thumbnail per skin, and opens the
 * skin screen when a cell is tapped. setData keeps the model's own list object, so clearing or
 * sorting that list in place changes what the next bind, count and item id read. A tap starts
 * SkinRenderActivity with the skin's number, texture resource, views and downloads as intent
 * extras.
 */
package com.wellatia.minecraftskinrender.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatia.minecraftskinrender.R;
import com.wellatia.minecraftskinrender.UserInterface.SkinRenderActivity;
import com.wellatia.minecraftskinrender.models.FirebaseDataModel;
import com.wellatia.minecraftskinrender.models.FirebaseMVC;

import java.util.ArrayList;
import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinViewHolder> {

    private final Context context;
    /**
     * Empty until setData runs, so the grid shows no cells before the first data arrives.
     */
    private List<FirebaseMVC> skins = new ArrayList<>();

    public SkinAdapter(Context context) {
        this.context = context;
    }

    public void setData(FirebaseDataModel firebaseDataModel) {
        // Keeps the same list object the model returns, not a copy, so later in-place edits by the
        // model's owner show up here.
        skins = firebaseDataModel.getFirebaseMVCArrayList();
    }

    @NonNull
    @Override
    public SkinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast needs the item layout's root to be an ImageView; any other root throws
        // ClassCastException.
        return new SkinViewHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.skin_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SkinViewHolder holder, int position) {
        // The skin is read at bind time and captured by the listener below, so a tap opens
        // whichever skin this cell was last bound to.
        FirebaseMVC skin = skins.get(position);
        holder.image.setImageResource(skin.getResIdA());
        // Recycled holders get a fresh listener on each bind, replacing the one from their
        // previous position.
        holder.image.setOnClickListener(v -> {
            Intent intent = new Intent(context, SkinRenderActivity.class);
            intent.putExtra("SKIN_ID", skin.getSkinId());
            intent.putExtra("SKIN_PNG_ID", skin.getResIdB());
            intent.putExtra("SKIN_VIEWS", skin.getViews());
            intent.putExtra("SKIN_DOWNLOADS", skin.getDownloads());
            context.startActivity(intent);
        });
    }

    @Override
    public long getItemId(int position) {
        // The item id is the skin's number, which the tests use to read the grid's order.
        return skins.get(position).getSkinId();
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    /**
     * Each cell is the inflated ImageView itself.
     */
    static class SkinViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        SkinViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
