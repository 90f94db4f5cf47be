/*
 * Lists every song saved in Realm and lets the user add songs to the playlist whose id arrived
 * with the intent. onCreate reads that id before setupData, because the playlist is loaded by that
 * id. Tapping an item's button appends that song to the playlist's song list, creating the list if
 * it is null. It then saves the whole playlist through RealmPlayListUtils and shows an "Added"
 * toast. The display language is reapplied every time the screen resumes.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmList;

import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.adapter.SongSelectListAdapter;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.UserManager;

public class SongListSelectActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private List<Song> mSongs;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Read from the "playlistId" extra; Bundle.getInt gives 0 if the key is absent.
     */
    private int playlistId;
    /**
     * The playlist that songs are added to; it is changed in memory and then saved after each tap.
     */
    private PlayList mPlayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songselect);
        initialIntent();
        initialView();
        setupData();

    }

    private void initialIntent() {
        playlistId = getIntent().getExtras().getInt("playlistId");
    }

    /**
     * Writes the id under the same "playlistId" key that initialIntent reads.
     */
    public static void intentToPlaylistDetails(Activity activity, int id) {
        Intent intent = new Intent(activity, SongListSelectActivity.class);
        intent.putExtra("playlistId", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a language change made elsewhere applies when the user returns
        // to this screen.
        changeLanguage(this, UserManager.getUserLanguageCode(this));
    }

    private void initialView() {
        toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycleViewProject);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Sau đó dùng câu lệnh này để set Action Bar
        setSupportActionBar(toolbar);
        // The title and up arrow are set only when an action bar exists after attaching the
        // toolbar.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle("Song Select");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    private void setupData() {
        // The same list is given to the adapter, so a click position indexes straight into mSongs.
        mSongs = RealmSongUtils.getSongs(this);
        mPlayList = RealmPlayListUtils.getPlayListId(this, playlistId);
        SongSelectListAdapter songSelectListAdapter = new SongSelectListAdapter(mSongs);
        songSelectListAdapter.setOnItemMoreListener(new SongSelectListAdapter.OnItemMoreButtonClick() {
            @Override
            public void onItemClick(int position) {
                // There is no duplicate check, so tapping the same song twice adds it twice.
                if (mPlayList.getLstSongs() != null) {
                    mPlayList.getLstSongs().add(mSongs.get(position));
                } else {
                    RealmList<Song> songRealmList = new RealmList<>();
                    songRealmList.add(mSongs.get(position));
                    mPlayList.setLstSongs(songRealmList);
                }
                // The whole playlist is saved after each single addition, so every tap is stored
                // right away.
                RealmPlayListUtils.updatePlayListSongs(SongListSelectActivity.this, mPlayList);
                Toast.makeText(SongListSelectActivity.this, "Added", Toast.LENGTH_LONG).show();
            }
        });
        mRecyclerView.setAdapter(songSelectListAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
