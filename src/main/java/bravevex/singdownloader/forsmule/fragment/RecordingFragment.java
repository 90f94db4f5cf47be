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
import bravevex.singdownloader.forsmule.activity.BaseFetchWebActivity;
import bravevex.singdownloader.forsmule.activity.CollaspActivity;
import bravevex.singdownloader.forsmule.adapter.PerformanceListAdapter;
import bravevex.singdownloader.forsmule.model.PerformancesList;
import bravevex.singdownloader.forsmule.utils.CallBackData;
import bravevex.singdownloader.forsmule.utils.EndlessRecyclerOnScrollListener;
import bravevex.singdownloader.forsmule.utils.SingRepository;

/**
 * Pages through performances for the name in "name". Unlike a first view load, nothing is fetched
 * until refreshLoadData supplies a name.
 */
public class RecordingFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PerformanceListAdapter adapter;
    public String name = "";

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    private PerformancesList performancesList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * onCreate(Bundle) and onActivityCreated(Bundle).
     * <p>
     * <p>If you return a View from here, you will later be called in
     * onDestroyView() when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording, container, false);
    }

    /**
     * Called immediately after {onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by #onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view_recording);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A view made again while the fragment stays gets the adapter the fragment still holds.
        mRecyclerView.setAdapter(adapter);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getActivity(), (LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // A null list means no page has arrived yet. A next offset of -1 marks the last
                // page, so scrolling stops asking for more.
                if (performancesList != null && performancesList.getNext_offset() != -1) {
                    int next_offset = performancesList.getNext_offset();
                    loadData(next_offset);
                }
            }
        };
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }


    /**
     * Restarts paging for another name. Clearing the list makes the next success replace rather
     * than append. Must run after onViewCreated, because the scroll listener is created there.
     */
    public void refreshLoadData(String name) {
        performancesList = null;
        this.name = name;
        endlessRecyclerOnScrollListener.resetEndLess();
        loadData(0);
    }

    /**
     * num is the offset to request, and 0 means the first page. A spinner shows until the request
     * answers.
     */
    private void loadData(int num) {
        final KProgressHUD hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.pleaseWait));

        hud.show();

        SingRepository repository = new SingRepository();
        final String requestedName = name;
        repository.getRecordings(getActivity(), name, num, new CallBackData<PerformancesList>() {
            @Override
            public void onSuccess(PerformancesList performancesLists) {
                // The spinner is dismissed only while the activity is still alive.
                if (BaseActivity.checkActivityNotDestroy(getActivity())) {
                    hud.dismiss();
                }
                // A page for a name that a newer search replaced is dropped.
                if (!requestedName.equals(name)) return;
                // The held list keeps its identity and takes the new page's next offset and items.
                // For example, 20 held items plus a page of 20 gives 40.
                if (RecordingFragment.this.performancesList != null) {
                    RecordingFragment.this.performancesList.setNext_offset(performancesLists.getNext_offset());
                    RecordingFragment.this.performancesList.getListPerformance().addAll(performancesLists.getListPerformance());
                } else {
                    RecordingFragment.this.performancesList = performancesLists;
                }
                // The adapter is built once, on the held list. Later pages only notify it.
                if (RecordingFragment.this.adapter == null) {
                    RecordingFragment.this.adapter = new PerformanceListAdapter(getActivity(), RecordingFragment.this.performancesList.getListPerformance());
                    RecordingFragment.this.adapter.setOnItemMoreListener(new PerformanceListAdapter.OnItemMoreButtonClick() {
                        @Override
                        public void onItemClick(int position) {
                            if (RecordingFragment.this.performancesList.getListPerformance().get(position).isSeed()
                                    && RecordingFragment.this.performancesList.getListPerformance().get(position).getWeb_url().endsWith("ensembles")) {
                                CollaspActivity.intentToCollaspActivity(getActivity(), RecordingFragment.this.performancesList.getListPerformance().get(position).getKey());
                            } else {
                                ((BaseFetchWebActivity) getActivity()).fetchFromWebView("https://www.smule.com" + RecordingFragment.this.performancesList.getListPerformance().get(position).getWeb_url());

                            }

                        }
                    });
                    mRecyclerView.setAdapter(RecordingFragment.this.adapter);
                } else {
                    adapter.notifyDataSetChange(performancesList.getListPerformance());
                }
            }

            @Override
            public void onFail(String message) {
                // The held list and offset stay unchanged, so the same offset can be requested
                // again.
                if (BaseActivity.checkActivityNotDestroy(getActivity())) {
                    hud.dismiss();
                    Toast.makeText(getActivity(), R.string.msg_canNotFetched, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
