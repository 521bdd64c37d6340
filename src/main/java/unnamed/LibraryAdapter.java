/*
 * Binds a list of songs to track rows and forwards a row tap, or a tap on its menu button, to an
 * OnSongClickListener. The list is held by reference, so changes the caller makes to it show
 * through, and RecyclerView must be notified of them.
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

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<Song> songs;
    private final Typeface titleTypeface, subtitleTypeface;
    private OnSongClickListener listener;

    public interface OnSongClickListener {
        void onSongClick(Song song);

        void onMenuClick(View button, Song song);
    }

    public LibraryAdapter(Context context, ArrayList<Song> songs, Typeface titleTypeface, Typeface subtitleTypeface) {
        this.context = context;
        this.songs = songs;
        this.titleTypeface = titleTypeface;
        this.subtitleTypeface = subtitleTypeface;
    }

    public void setOnSongClickListener(OnSongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass, because ViewHolder is abstract. Child views are looked up again
        // on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Song song = songs.get(position);
        View view = holder.itemView;
        TextView title = view.findViewById(R.id.tv_song);
        TextView artist = view.findViewById(R.id.tv_singer);
        // Typefaces are set on every bind because rows are reused.
        title.setTypeface(titleTypeface);
        title.setText(song.getTitle());
        artist.setTypeface(subtitleTypeface);
        // A null or empty artist shows the title_unknown string.
        artist.setText(StringUtils.isEmpty(song.getArtist()) ? context.getString(R.string.title_unknown) : song.getArtist());
        // These listeners capture this position's song and are replaced on every bind, so a reused
        // row never acts on its old song. The listener must be set before the first tap.
        view.setOnClickListener(row -> listener.onSongClick(song));
        view.findViewById(R.id.img_menu).setOnClickListener(button -> listener.onMenuClick(button, song));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
