/*
 * Shows the songs of one stored playlist, found by an id passed in the launch intent, and lets the
 * user remove a song or add more. setupData reloads the playlist through RealmPlayListUtils and
 * rebuilds the list adapter. It runs on every resume and after each removal, so the list reflects
 * changes made on the song selection screen once this screen resumes. Removal edits the loaded
 * song list, saves it with updatePlayListSongs, then reloads.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.adapter.SongSelectListAdapter;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;
import bravevex.singdownloader.forsmule.utils.UserManager;

public class PlayListDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private FloatingActionButton btnAdd;

    /**
     * Set once from the intent in initialIntent and used for every reload and for the add screen.
     */
    private int playlistId;

    private PlayList mPlayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlistdetails);

        initialIntent();
        initialView();
    }

    private void initialIntent() {
        // Needs the extras put there by intentToPlaylistDetails; getInt returns 0 if the key is
        // missing.
        playlistId = getIntent().getExtras().getInt("playlistId");
    }

    public static void intentToPlaylistDetails(Activity activity, int playlistId) {
        Intent intent = new Intent(activity, PlayListDetailsActivity.class);
        intent.putExtra("playlistId", playlistId);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeLanguage(this, UserManager.getUserLanguageCode(this));
        // Reloading here rather than only in onCreate lets the list pick up songs added on the
        // selection screen after returning.
        setupData();
    }

    private void initialView() {
        toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycleViewProject);
        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Play List Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupData() {
        // A new adapter is built on each call. The position passed by the more button indexes the
        // same song list that showDialogMore removes from.
        mPlayList = RealmPlayListUtils.getPlayListId(this, playlistId);
        SongSelectListAdapter listAdapter = new SongSelectListAdapter(mPlayList.getLstSongs());
        listAdapter.setOnItemMoreListener(new SongSelectListAdapter.OnItemMoreButtonClick() {
            @Override
            public void onItemClick(int position) {
                showDialogMore(position);
            }
        });
        mRecyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd) {
            // Opens the song picker for this playlist; on return, onResume reloads it through
            // setupData.
            SongListSelectActivity.intentToPlaylistDetails(this, playlistId);
        }
    }

    private void showDialogMore(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.msg_deleteTheSong))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes by index from the loaded song list, then saves the whole
                        // playlist. setupData then builds a new adapter so positions match the
                        // shorter list; for example, removing position 1 of three songs leaves
                        // two, indexed 0 and 1.
                        mPlayList.getLstSongs().remove(position);
                        RealmPlayListUtils.updatePlayListSongs(PlayListDetailsActivity.this, mPlayList);
                        Toast.makeText(PlayListDetailsActivity.this, "Removed", Toast.LENGTH_LONG).show();
                        setupData();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialog.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow enabled in initialView closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the title and the up
        // arrow.
        return true;
    }

}
