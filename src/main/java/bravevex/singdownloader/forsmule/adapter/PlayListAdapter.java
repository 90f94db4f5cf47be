/*
 * Binds PlayList items into the shared row_songselect layout with a fixed disc icon, showing the
 * number of songs in the singer field. The adapter handles a row tap itself by opening
 * PlayListDetailsActivity with the playlist's pId. The more icon goes to the host's listener,
 * which resolves the position against the list it passed in. That list is kept by reference, so
 * its changes show once the adapter is notified.
 */
package bravevex.singdownloader.forsmule.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.PlayListDetailsActivity;
import bravevex.singdownloader.forsmule.model.PlayList;

/**
 * Shows one row per PlayList with its name and number of songs. A row tap opens the playlist's
 * songs; the more icon is reported by the position captured when the row was bound.
 */
public class PlayListAdapter extends RecyclerView.Adapter<SongSelectListAdapter.ViewHolder> {
    private final Activity mActivity;
    private final List<PlayList> mLstPlayList;

    public interface OnItemMoreButtonClick {
        void onItemClick(int position);
    }

    private OnItemMoreButtonClick listener;

    public PlayListAdapter(Activity activity, List<PlayList> mLstPlayList) {
        this.mActivity = activity;
        this.mLstPlayList = mLstPlayList;
    }

    public void setOnItemMoreListener(OnItemMoreButtonClick listener) {
        this.listener = listener;
    }

    @Override
    public SongSelectListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SongSelectListAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_songselect, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SongSelectListAdapter.ViewHolder holder, final int position) {
        final PlayList playList = mLstPlayList.get(position);
        holder.txtTitle.setText(playList.getName());
        // A playlist whose song list is null shows a count of 0.
        holder.txtSinger.setText(String.valueOf(playList.getLstSongs() != null ? playList.getLstSongs().size() : 0));
        holder.imgThumbNail.setImageResource(R.mipmap.ic_cd);
        holder.lnlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playList is captured at bind time, so the tap opens the playlist this row showed
                // when it was bound.
                PlayListDetailsActivity.intentToPlaylistDetails(mActivity, playList.getpId());
            }
        });
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the more icon does nothing.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLstPlayList != null ? mLstPlayList.size() : 0;
    }
}
