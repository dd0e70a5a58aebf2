/*
 * Binds a list of Game objects to grid rows showing name and image, dims games that need
 * installing, and reports taps through OnGameClickListener. The list is held by reference, so its
 * owner changes it and must notify the adapter itself.
 */
package com.android.rewards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afusion.gamerewards.R;
import com.android.rewards.models.Game;
import com.bumptech.glide.Glide;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.ViewHolder> {
    public interface OnGameClickListener {
        /**
         * The title argument is filled with the game's name, not its title field.
         */
        void onGameClick(String id, String title, String packageName);
    }

    private final Context context;
    private final List<Game> games;
    private final OnGameClickListener listener;

    public GameListAdapter(Context context, List<Game> games, OnGameClickListener listener) {
        this.context = context;
        this.games = games;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Game game = games.get(position);
        holder.name.setText(game.getName());
        // Glide loads asynchronously and replaces whatever image a recycled row showed before.
        Glide.with(context).load(game.getImage()).into(holder.image);
        // Games that still need installing are dimmed
        holder.itemView.setAlpha(game.isInstallNeeded() ? 0.5f : 1f);
        // The listener is set again on every bind, so a recycled row reports the game now at its
        // position.
        holder.itemView.setOnClickListener(v -> listener.onGameClick(game.getId(), game.getName(), game.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Caches the two child views so binding doesn't search the row each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_game);
            name = itemView.findViewById(R.id.txt_game_name);
        }
    }
}
