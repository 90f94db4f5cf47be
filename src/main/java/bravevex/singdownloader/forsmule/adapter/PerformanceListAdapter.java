/*
 * Binds Performance items into the row_songselect layout, reusing SongSelectListAdapter's
 * ViewHolder so both lists share one row design. notifyDataSetChange swaps in a list and redraws
 * every row. The listener receives only the bound position, and the host looks the item up in its
 * own list. Picasso loads the covers asynchronously into each row.
 */
package bravevex.singdownloader.forsmule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Performance;
import bravevex.singdownloader.forsmule.model.Performer;

/**
 * Shows one row per Performance with cover, title, owner and other singers. A tap on the row or on
 * its more icon is reported to the OnItemMoreButtonClick listener.
 */
public class PerformanceListAdapter extends RecyclerView.Adapter<SongSelectListAdapter.ViewHolder> {
    private List<Performance> mLstPerformance;

    public interface OnItemMoreButtonClick {
        void onItemClick(int position);
    }

    private OnItemMoreButtonClick listener;

    /**
     * context is not kept, and a null list shows no rows.
     */
    public PerformanceListAdapter(Context context, List<Performance> mLstPerformance) {
        this.mLstPerformance = mLstPerformance;
    }

    public void setOnItemMoreListener(OnItemMoreButtonClick listener) {
        this.listener = listener;
    }

    public void notifyDataSetChange(List<Performance> mLstPerformance) {
        this.mLstPerformance = mLstPerformance;
        notifyDataSetChanged();
    }

    @Override
    public SongSelectListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SongSelectListAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_songselect, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SongSelectListAdapter.ViewHolder holder, final int position) {
        Performance performance = mLstPerformance.get(position);
        holder.txtTitle.setText(performance.getTitle());
        // Handles are joined with " + " after the owner's handle. For example, owner a with other
        // performers b and c gives "a + b + c"; with no owner, b alone gives " + b".
        String singers = performance.getOwner() != null ? performance.getOwner().getHandle() : "";
        if (performance.getOther_performers() != null) {
            for (Performer performer : performance.getOther_performers()) {
                singers = singers + " + " + performer.getHandle();
            }
        }
        holder.txtSinger.setText(singers);
        Picasso.get().load(performance.getCover_url()).into(holder.imgThumbNail);
        // One listener serves both the row and the more icon, and it reports the position captured
        // when the row was bound.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        };
        holder.lnlRoot.setOnClickListener(onClick);
        holder.imgMore.setOnClickListener(onClick);
    }

    @Override
    public int getItemCount() {
        return mLstPerformance != null ? mLstPerformance.size() : 0;
    }
}
