/*
 * Binds playlists to fixed-width cards with a title and artwork, and forwards a tap on a card to
 * an OnPlaylistClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp3juices.searchengine.R;

import java.util.ArrayList;

/** Playlists, each item the given width. */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<Playlist> playlists;
    private final Typeface typeface;
    private final int itemWidth;
    private OnPlaylistClickListener listener;

    public interface OnPlaylistClickListener {
        void onPlaylistClick(Playlist playlist);
    }

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, Typeface typeface, int itemWidth) {
        this.context = context;
        this.playlists = playlists;
        this.typeface = typeface;
        this.itemWidth = itemWidth;
    }

    public void setOnPlaylistClickListener(OnPlaylistClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
        // Passing parent to inflate gives the view layout params, which is why getLayoutParams is
        // not null here. The width set here overrides the layout's own value.
        view.getLayoutParams().width = itemWidth;
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);
        TextView title = holder.itemView.findViewById(R.id.tv_playlist_name);
        title.setTypeface(typeface);
        title.setText(playlist.getTitle());
        // Called on every bind, so a reused card first shows the default drawable and takes the
        // new URL as its tag, and a late image for the previous playlist is dropped.
        ImageLoader.displayImage(context, holder.itemView.findViewById(R.id.img_playlist), playlist.getArtwork(),
                R.drawable.ic_rect_music_default);
        // The listener is read when the card is tapped, so it must be set before the first tap.
        holder.itemView.setOnClickListener(view -> listener.onPlaylistClick(playlist));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
