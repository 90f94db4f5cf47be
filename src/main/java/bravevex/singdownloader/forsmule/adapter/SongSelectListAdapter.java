/*
 * Binds a list of Song items to rows inflated from R.layout.row_songselect, showing the title, the
 * singer with any second singer appended, and a thumbnail that Picasso loads. The owner passes the
 * list to the constructor and can later swap it as a whole through notifyDataSetChange, which
 * rebinds every row. A tap on a row and a tap on its more icon each go to a separate callback as
 * that row's adapter position.
 */
package bravevex.singdownloader.forsmule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;

public class SongSelectListAdapter extends RecyclerView.Adapter<SongSelectListAdapter.ViewHolder> {
    /**
     * The adapter holds the caller's list by reference, so later changes to that list show up on
     * the next bind. A null list is allowed and counts as zero items in getItemCount.
     */
    private List<Song> mLstSing;

    // interface click
    public interface OnItemMoreButtonClick {
        void onItemClick(int position);
    }
    public interface OnItemRecycleClick{
        void onItemClick(int position);
    }
    /**
     * This callback receives taps on imgMore and is invoked with no null check, so it has to be
     * registered before any row's more icon can be tapped.
     */
    private OnItemMoreButtonClick listener;
    /**
     * This callback is optional: while it is null, taps on a row do nothing.
     */
    private OnItemRecycleClick listenerOnReCycle;

    public void setOnItemMoreListener(OnItemMoreButtonClick listener) {
        this.listener = listener;
    }
    public void setOnItemRecycleListener(OnItemRecycleClick listener) {
        this.listenerOnReCycle = listener;
    }
    // init constructor
    public SongSelectListAdapter(List<Song> mLstSing) {
        this.mLstSing = mLstSing;
    }

    // notify data set change
    public void notifyDataSetChange(List<Song> mLstSing) {
        // The whole reference is replaced and every row is rebound, rather than only the items
        // that changed.
        this.mLstSing = mLstSing;
        notifyDataSetChanged();
    }


    @Override
    public SongSelectListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create layout view
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_songselect, viewGroup, false);
        // view holder
        SongSelectListAdapter.ViewHolder viewHolder = new SongSelectListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // load data to layout
        holder.txtTitle.setText(mLstSing.get(position).getTitle());
        // With otherSinger "B" and singer "A", the row shows "A + B"; a null or empty otherSinger
        // adds nothing, so the row shows just "A".
        String otherSinger = (mLstSing.get(position).getOtherSinger() != null && mLstSing.get(position).getOtherSinger().length() > 0)? " + " + mLstSing.get(position).getOtherSinger() : "";
        holder.txtSinger.setText(mLstSing.get(position).getSinger() + otherSinger);
        Picasso.get().load(mLstSing.get(position).getThumbnailPath()).into(holder.imgThumbNail);
        // event click
        holder.lnlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listenerOnReCycle != null){ listenerOnReCycle.onItemClick(position); };
            }
        });
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLstSing != null ? mLstSing.size() : 0;
    }

    // init holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lnlRoot;
        public ImageView imgThumbNail,imgMore;
        public TextView txtTitle,txtSinger;
        public ViewHolder(View itemView) {
            super(itemView);
            lnlRoot = itemView.findViewById(R.id.lnlRoot);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSinger = itemView.findViewById(R.id.txtSinger);
            imgThumbNail = itemView.findViewById(R.id.imgThumbNail);
            imgMore = itemView.findViewById(R.id.imgMore);
        }
    }
}
