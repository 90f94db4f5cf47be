/*
 * Takes a seed key from its intent and asks SingRepository.getCollab for pages of performances
 * from an offset. It keeps one growing PerformancesList and shows it through a
 * PerformanceListAdapter. EndlessRecyclerOnScrollListener asks for the next offset as the user
 * scrolls. A tapped row's page is loaded in BaseFetchWebActivity's hidden WebView; because mode
 * stays 0, that page is handled as a recording, and a successful download ends in
 * dialogDownloadSuccess. initialWebView runs before any row exists, because fetchFromWebView uses
 * that WebView.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.adapter.PerformanceListAdapter;
import bravevex.singdownloader.forsmule.model.PerformancesList;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.utils.CallBackData;
import bravevex.singdownloader.forsmule.utils.EndlessRecyclerOnScrollListener;
import bravevex.singdownloader.forsmule.utils.SingRepository;

/**
 * Lists the duets recorded on one seed performance, given by its key, page by page as the list
 * scrolls. A tap downloads the duet.
 */
public class CollaspActivity extends BaseFetchWebActivity {
    /**
     * Extra name shared by intentToCollaspActivity and onCreate; without the extra, key is null.
     */
    private static final String KEY_SEED = "key";

    private String key;
    private RecyclerView mRecyclerView;
    private PerformanceListAdapter adapter;
    private PerformancesList performancesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collasp);
        key = getIntent().getStringExtra(KEY_SEED);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.collaborations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialWebView();
        listenerDownloader = new OnDownloadListener() {
            @Override
            public void onSuccess(Song song) {
                dialogDownloadSuccess(song);
            }

            // A failed download shows nothing on this screen.
            @Override
            public void onError() {
            }
        };

        mRecyclerView = findViewById(R.id.recycler_view_recording);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(this, layoutManager) {
            // The page argument is ignored, and the offset comes from the last response. While the
            // first page is still loading, performancesList is null, so scrolling requests
            // nothing.
            @Override
            public void onLoadMore(int page) {
                // -1 marks the last page.
                if (performancesList != null && performancesList.getNext_offset() != -1) {
                    loadData(performancesList.getNext_offset());
                }
            }
        });
        // Offset 0 fetches the first page, and its success branch creates the adapter.
        loadData(0);
    }

    public static void intentToCollaspActivity(Activity activity, String key) {
        Intent intent = new Intent(activity, CollaspActivity.class);
        intent.putExtra(KEY_SEED, key);
        activity.startActivity(intent);
    }

    /**
     * Later pages are appended to the first one; a failed page leaves the list as it was.
     */
    private void loadData(int offset) {
        // Each call shows its own progress dialog, which only the callbacks dismiss.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.pleaseWait))
                .show();
        new SingRepository().getCollab(key, offset, new CallBackData<PerformancesList>() {
            @Override
            public void onSuccess(PerformancesList page) {
                // The answer can arrive after the screen has closed; views and the dialog are then
                // left untouched.
                if (!checkActivityNotDestroy(CollaspActivity.this)) {
                    return;
                }
                hud.dismiss();
                // The first page becomes the shared list that later pages extend, and the adapter
                // is given that same list object.
                if (performancesList == null) {
                    performancesList = page;
                    adapter = new PerformanceListAdapter(CollaspActivity.this, performancesList.getListPerformance());
                    adapter.setOnItemMoreListener(new PerformanceListAdapter.OnItemMoreButtonClick() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes the shared list, which holds every page appended so
                            // far; web_url is a path that is joined to the site's host.
                            fetchFromWebView("https://www.smule.com" + performancesList.getListPerformance().get(position).getWeb_url());
                        }
                    });
                    mRecyclerView.setAdapter(adapter);
                } else {
                    // Only next_offset and the items are taken from a later page. For example, a
                    // first page with 20 items and next_offset 20, followed by a page of 20 more
                    // with next_offset -1, leaves 40 rows, and scrolling stops asking.
                    performancesList.setNext_offset(page.getNext_offset());
                    performancesList.getListPerformance().addAll(page.getListPerformance());
                    // The same list object is passed back, so this call only redraws every row.
                    adapter.notifyDataSetChange(performancesList.getListPerformance());
                }
            }

            @Override
            public void onFail(String error) {
                if (checkActivityNotDestroy(CollaspActivity.this)) {
                    hud.dismiss();
                    Toast.makeText(CollaspActivity.this, R.string.msg_canNotFetched, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
