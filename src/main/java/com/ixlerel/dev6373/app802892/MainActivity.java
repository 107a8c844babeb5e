/*
 * Shows the titles array as a grid of text items, and a click on an item passes its position to
 * openEntry, which matches the title at that position to a screen to start or an intent to run.
 * The number of columns comes from an integer resource. The adapter reads titles both for its item
 * count and for each item's text, so that array alone decides what the grid shows.
 */
package com.ixlerel.dev6373.app802892;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: the app's entries in a grid.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Array order is grid order, and each id here needs a case in openEntry, or clicking its item
     * does nothing.
     */
    private final int[] titles = {R.string.Audioplayer_1593095999_e80da06509_activity_title,
            R.string.Googleplay_1593095998_58e8e92940_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView grid = findViewById(R.id.grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this,
                getResources().getInteger(R.integer.grid_span_count)));
        grid.setAdapter(new EntryAdapter());
    }

    void openEntry(int position) {
        // The switch is on the resource id, not the position, so reordering titles needs no change
        // here.
        switch (titles[position]) {
            case R.string.Audioplayer_1593095999_e80da06509_activity_title:
                startActivity(new Intent(this, Audioplayer_1593095999_e80da06509.class));
                break;
            case R.string.Googleplay_1593095998_58e8e92940_title:
                new Googleplay_1593095998_58e8e92940().runIntent(this);
                break;
        }
    }

    private class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the item is bound,
                    // because the holder can be rebound to another position.
                    openEntry(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }
    }
}
