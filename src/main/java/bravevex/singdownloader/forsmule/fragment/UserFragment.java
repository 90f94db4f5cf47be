/*
 * Shows, one page at a time, the users a search returns. refreshLoadData stores the query, resets
 * the scroll listener and asks SingRepository for offset 0. Scrolling near the end asks for the
 * offset that the last page reported. Each answer is merged into usersList, the one list that both
 * the adapter and the click handler read, so a tap at a position opens the profile of the user
 * shown there. onViewCreated must run before refreshLoadData, because that call uses the scroll
 * listener made in onViewCreated.
 */
package bravevex.singdownloader.forsmule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.BaseActivity;
import bravevex.singdownloader.forsmule.activity.ProfileActivity;
import bravevex.singdownloader.forsmule.adapter.UsersListAdapter;
import bravevex.singdownloader.forsmule.model.UsersList;
import bravevex.singdownloader.forsmule.utils.CallBackData;
import bravevex.singdownloader.forsmule.utils.EndlessRecyclerOnScrollListener;
import bravevex.singdownloader.forsmule.utils.SingRepository;

/**
 * Pages through the users a search finds. Nothing is fetched until refreshLoadData supplies the
 * query; a tap opens that user's profile.
 */
public class UserFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private UsersListAdapter adapter;
    /**
     * Starts empty; loadData keeps a copy of it so that each answer can be checked against the
     * current value.
     */
    private String query = "";
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Null until the first page of the current query arrives; while it is null, the next answer
     * replaces the list instead of being appended to it.
     */
    private UsersList usersList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view_recording);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // A view made again while the fragment stays gets the adapter the fragment still holds.
        mRecyclerView.setAdapter(adapter);
        // The page number passed to onLoadMore is not used; the offset comes from the server. For
        // example, after a page with next_offset 20, the next request is for offset 20.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getActivity(), layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // -1 marks the last page.
                if (usersList != null && usersList.getNext_offset() != -1) {
                    loadData(usersList.getNext_offset());
                }
            }
        };
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Starts the list over for another query.
     */
    public void refreshLoadData(String query) {
        // Cleared first so that the new query's first page replaces the old rows instead of being
        // added after them.
        usersList = null;
        this.query = query;
        // Zeroes the listener's row count so that a new list shorter than the old one can still
        // trigger paging.
        endlessRecyclerOnScrollListener.resetEndLess();
        loadData(0);
    }

    /**
     * Later pages are appended to the first one; a failed page leaves the list as it was.
     */
    private void loadData(int offset) {
        final KProgressHUD hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.pleaseWait))
                .show();
        // Kept because query may change before the answer comes back.
        final String requestedQuery = query;
        new SingRepository().getUsers(query, offset, new CallBackData<UsersList>() {
            @Override
            public void onSuccess(UsersList page) {
                // If the activity is gone, the answer is ignored without touching the HUD or the
                // views.
                if (!BaseActivity.checkActivityNotDestroy(getActivity())) {
                    return;
                }
                hud.dismiss();
                // A page for a query that a newer search replaced is dropped.
                if (!requestedQuery.equals(query)) return;
                if (usersList != null) {
                    // The newest page's offset is kept so that the next scroll asks for the page
                    // after it.
                    usersList.setNext_offset(page.getNext_offset());
                    usersList.getListUser().addAll(page.getListUser());
                } else {
                    usersList = page;
                }
                // The adapter is made on the first answer and then kept; later answers, including
                // those for a new query, only hand it the current list.
                if (adapter == null) {
                    adapter = new UsersListAdapter(getActivity(), usersList.getListUser());
                    adapter.setOnItemRecycleListener(new UsersListAdapter.OnItemRecycleClick() {
                        @Override
                        public void onItemClick(int position) {
                            // The position indexes usersList, the same list the adapter displays.
                            ProfileActivity.intentToProfileActivity(getActivity(), usersList.getListUser().get(position).getName());
                        }
                    });
                    mRecyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChange(usersList.getListUser());
                }
            }

            @Override
            public void onFail(String error) {
                if (BaseActivity.checkActivityNotDestroy(getActivity())) {
                    hud.dismiss();
                    Toast.makeText(getActivity(), R.string.msg_canNotFetched, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
