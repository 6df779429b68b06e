/*
 * Binds a list of Song objects to rows in one of two layouts, search rows or download rows, chosen
 * at construction. Each row's taps, long presses and button clicks go to the single listener
 * field. The list is held rather than copied, so changes to it show after notifyDataSetChanged.
 * checkedStates, keyed by position, marks the one search row last tapped, and getView reads it on
 * every bind to tint that row. Artwork loads through ImageCache from the artwork address, or else
 * from the avatar.
 */
package app.music;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/**
 * Rows of tracks with their title, artist and artwork (the avatar where a track has no artwork).
 * Search rows have play and download buttons; download rows (the constructor with the playback
 * callback) have delete and more buttons. Taps go to listener; a tapped search row is checked.
 */
public class TrackAdapter extends BaseAdapter {
    /**
     * Must be set before the first tap. Every callback has an empty default, so an implementer
     * overrides only the ones it needs.
     */
    public TrackAdapterListener listener;
    /**
     * Maps position to a checked flag. Search row clicks keep at most one entry true, and download
     * rows never write it.
     */
    public SparseBooleanArray checkedStates;
    public ArrayList<Song> items;
    final Context context;
    /**
     * Picks the row layout, the set of buttons and which listener calls are made.
     */
    final boolean downloadRows;
    final Typeface titleStyle;
    final Typeface subtitleStyle;
    final DisplayOptions artworkOptions;
    final DisplayOptions avatarOptions;

    /** Search rows. */
    public TrackAdapter(Context context, ArrayList<Song> items, Typeface titleStyle, Typeface subtitleStyle,
                        DisplayOptions artworkOptions, DisplayOptions avatarOptions) {
        this(context, items, false, titleStyle, subtitleStyle, artworkOptions, avatarOptions);
    }

    /** Download rows; they report plays to listener, so the callback and queue are not kept. */
    public TrackAdapter(Context context, ArrayList<Song> items, PlaybackListener playbackCallback, ArrayList<Song> songQueue,
                        DisplayOptions artworkOptions, DisplayOptions avatarOptions) {
        // Download rows always use bold titles and regular artist text.
        this(context, items, true, Typeface.DEFAULT_BOLD, Typeface.DEFAULT, artworkOptions, avatarOptions);
    }

    private TrackAdapter(Context context, ArrayList<Song> items, boolean downloadRows, Typeface titleStyle,
                         Typeface subtitleStyle, DisplayOptions artworkOptions, DisplayOptions avatarOptions) {
        this.context = context;
        this.items = items;
        this.downloadRows = downloadRows;
        this.titleStyle = titleStyle;
        this.subtitleStyle = subtitleStyle;
        this.artworkOptions = artworkOptions;
        this.avatarOptions = avatarOptions;
        // This is only an initial capacity; the array starts empty, so no row is checked.
        checkedStates = new SparseBooleanArray(items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Song getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Typefaces are set only when a row is inflated, since a recycled row keeps them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(downloadRows ? R.layout.row_download_track : R.layout.row_search_track, parent, false);
            ((TextView) convertView.findViewById(R.id.tv_title)).setTypeface(titleStyle);
            ((TextView) convertView.findViewById(R.id.tv_artist)).setTypeface(subtitleStyle);
        }
        // A recycled view may have belonged to another position, so the text, image, background
        // and every listener are set again on each call. Each listener captures this row's song.
        final Song song = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(song.title);
        ((TextView) convertView.findViewById(R.id.tv_artist)).setText(song.artist);
        ImageView artwork = (ImageView) convertView.findViewById(R.id.iv_artwork);
        // Example: a song whose artwork is "" or null, as with a pleer song that has no image,
        // loads its avatar with avatarOptions instead.
        if (!StringUtils.isEmpty(song.artwork)) {
            ImageCache.getInstance().display(song.artwork, new ImageViewAware(artwork), artworkOptions, null);
        } else {
            ImageCache.getInstance().display(song.avatar, new ImageViewAware(artwork), avatarOptions, null);
        }
        // Reset on every bind so a recycled row does not keep another row's highlight.
        convertView.setBackgroundResource(checkedStates.get(position) ? R.color.row_pressed : android.R.color.transparent);
        if (downloadRows) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlay(song);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onMenu(song);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(song);
                }
            });
            convertView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMore(song);
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first leaves only this position checked. notifyDataSetChanged then
                    // rebinds the rows, so the previously checked one loses its highlight before
                    // the listener runs.
                    checkedStates.clear();
                    checkedStates.put(position, true);
                    notifyDataSetChanged();
                    listener.onTrackClick(song);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onTrackLongClick(song);
                    return true;
                }
            });
            convertView.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayClick(song);
                }
            });
            convertView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadClick(song);
                }
            });
        }
        return convertView;
    }

    /** What a row's taps do; search rows call the first four, download rows the last four. */
    public interface TrackAdapterListener {
        default void onPlayClick(Song track) {
        }

        default void onDownloadClick(Song track) {
        }

        default void onTrackClick(Song track) {
        }

        default void onTrackLongClick(Song track) {
        }

        default void onPlay(Song track) {
        }

        default void onDelete(Song track) {
        }

        default void onMenu(Song track) {
        }

        default void onMore(Song track) {
        }
    }
}
