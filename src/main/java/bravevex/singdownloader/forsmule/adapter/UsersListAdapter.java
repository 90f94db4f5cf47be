/*
 * Shows User rows inflated from R.layout.row_users, each with the user's name and a profile
 * picture that Picasso loads. The list comes in through the constructor and can be swapped as a
 * whole through notifyDataSetChange, which rebinds every row. A tap on a row and a tap on its
 * remove icon go to two callbacks as that row's adapter position, and both callbacks may be left
 * unset.
 */
package bravevex.singdownloader.forsmule.adapter;

import android.content.Context;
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
import bravevex.singdownloader.forsmule.model.User;

public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.ViewHolder> {
    private List<User> mLstUser;

    private Context mContext;
    // interface click
    public interface OnItemMoreButtonClick {
        void onItemClick(int position);
    }
    public interface OnItemRecycleClick{
        void onItemClick(int position);
    }
    /**
     * This callback receives taps on imgRemove, and the other field receives taps on the whole
     * row.
     */
    private OnItemMoreButtonClick listener;
    private OnItemRecycleClick listenerOnReCycle;

    public void setOnItemMoreListener(OnItemMoreButtonClick listener) {
        this.listener = listener;
    }
    public void setOnItemRecycleListener(OnItemRecycleClick listener) {
        this.listenerOnReCycle = listener;
    }
    // init constructor
    public UsersListAdapter(Context context,List<User> mLstUser) {
        this.mLstUser = mLstUser;
        this.mContext = context;
    }

    // notify data set change
    public void notifyDataSetChange(List<User> mLstUser) {
        // The new list replaces the old reference, and every visible row is rebound.
        this.mLstUser = mLstUser;
        notifyDataSetChanged();
    }


    @Override
    public UsersListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create layout view
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_users, viewGroup, false);
        // view holder
        UsersListAdapter.ViewHolder viewHolder = new UsersListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // load data to layout
        holder.txtTitle.setText(mLstUser.get(position).getName());
        // Picasso loads the picture off the main thread and sets it on the image view when it
        // arrives.
        Picasso.get().load(mLstUser.get(position).getProfilePic()).into(holder.imgThumbNail);
        // event click
        holder.lnlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listenerOnReCycle != null){ listenerOnReCycle.onItemClick(position); };
            }
        });
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mLstUser != null ? mLstUser.size() : 0;
    }

    // init holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lnlRoot;
        public ImageView imgThumbNail,imgRemove;
        public TextView txtTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            lnlRoot = itemView.findViewById(R.id.lnlRoot);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            imgThumbNail = itemView.findViewById(R.id.imgThumbNail);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }
    }
}
