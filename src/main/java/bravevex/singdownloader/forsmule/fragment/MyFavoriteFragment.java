/*
 * Lists performances returned page by page by SingRepository.getFavorites for the name given in
 * the arguments. Each loadData result is merged into performancesList, appended after the first
 * page, and the single adapter built from the first result is refreshed from that merged list.
 * Scrolling near the end asks for the next page using the stored next offset until it is -1, and
 * refreshLoadData clears everything to start over for another name. Tapping an item opens
 * CollaspActivity for seed performances whose web URL ends in "ensembles" and otherwise hands the
 * full web URL to the host activity's web fetch.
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
import bravevex.singdownloader.forsmule.activity.BaseFetchWebActivity;
import bravevex.singdownloader.forsmule.activity.CollaspActivity;
import bravevex.singdownloader.forsmule.activity.ProfileActivity;
import bravevex.singdownloader.forsmule.adapter.PerformanceListAdapter;
import bravevex.singdownloader.forsmule.model.PerformancesList;
import bravevex.singdownloader.forsmule.utils.CallBackData;
import bravevex.singdownloader.forsmule.utils.EndlessRecyclerOnScrollListener;
import bravevex.singdownloader.forsmule.utils.SingRepository;

public class MyFavoriteFragment extends Fragment {

    public String name = "";
    /**
     * Merged result of every page loaded so far; null means nothing has loaded yet, so the next
     * result replaces it instead of being appended.
     */
    private PerformancesList performancesList;
    private RecyclerView mRecyclerView;
    private PerformanceListAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    public MyFavoriteFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view_recording);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A view made again while the fragment stays gets the adapter the fragment still holds.
        mRecyclerView.setAdapter(adapter);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getActivity(), (LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A next offset of -1 marks the last page, so scrolling stops asking for more.
                if (performancesList != null && performancesList.getNext_offset() != -1) {
                    int next_offset = performancesList.getNext_offset();
                    loadData(next_offset);
                }
            }
        };
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        // Loads only the first time; when the view is rebuilt the merged data is kept and shown
        // through the existing adapter.
        if (performancesList == null) {
            loadData(0);
        }
    }

    /**
     * Must be called after onViewCreated, since it uses the scroll listener created there; it
     * drops the loaded pages, resets the scroll state and loads from offset 0 for the new name.
     */
    public void refreshLoadData(String name) {
        performancesList = null;
        this.name = name;
        endlessRecyclerOnScrollListener.resetEndLess();
        loadData(0);
    }

    private void loadData(int offset) {
        // A progress HUD is shown for every page request and dismissed in either callback only
        // while the host activity is alive.
        final KProgressHUD hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.pleaseWait));
        hud.show();

        SingRepository singRepository = new SingRepository();
        singRepository.getFavorites(name, offset, new CallBackData<PerformancesList>() {
            @Override
            public void onSuccess(PerformancesList performancesList) {
                if (ProfileActivity.checkActivityNotDestroy(getActivity())) {
                    hud.dismiss();
                }
                // Later pages are appended to the list the adapter already holds and take over its
                // next offset; e.g. a first page with next offset 20 followed by one with -1
                // leaves one list of both pages and ends paging.
                if (MyFavoriteFragment.this.performancesList != null) {
                    MyFavoriteFragment.this.performancesList.setNext_offset(performancesList.getNext_offset());
                    MyFavoriteFragment.this.performancesList.getListPerformance().addAll(performancesList.getListPerformance());
                } else {
                    MyFavoriteFragment.this.performancesList = performancesList;
                }
                // The adapter is built once; its click handler reads the field at click time, so
                // it follows refreshes.
                if (adapter == null) {
                    adapter = new PerformanceListAdapter(getActivity(), MyFavoriteFragment.this.performancesList.getListPerformance());
                    adapter.setOnItemMoreListener(new PerformanceListAdapter.OnItemMoreButtonClick() {
                        @Override
                        public void onItemClick(int position) {
                            // Seed performances whose web URL ends in "ensembles" open
                            // CollaspActivity by key; all others are fetched from the site host
                            // followed by their web URL.
                            if (MyFavoriteFragment.this.performancesList.getListPerformance().get(position).isSeed()
                                    && MyFavoriteFragment.this.performancesList.getListPerformance().get(position).getWeb_url().endsWith("ensembles")) {
                                CollaspActivity.intentToCollaspActivity(getActivity(), MyFavoriteFragment.this.performancesList.getListPerformance().get(position).getKey());
                            } else {
                                ((BaseFetchWebActivity) getActivity()).fetchFromWebView("https://www.smule.com" + MyFavoriteFragment.this.performancesList.getListPerformance().get(position).getWeb_url());
                            }
                        }
                    });
                    mRecyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChange(MyFavoriteFragment.this.performancesList.getListPerformance());
                }
            }

            @Override
            public void onFail(String error) {
                // The failure toast appears only while the host activity is alive; the list keeps
                // whatever loaded before.
                if (ProfileActivity.checkActivityNotDestroy(getActivity())) {
                    hud.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.msg_canNotFetched), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
