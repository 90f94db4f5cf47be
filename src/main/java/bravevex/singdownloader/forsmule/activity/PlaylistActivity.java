/*
 * Lists the saved playlists in a RecyclerView and lets the user add, play, rename or delete them.
 * Data comes from RealmPlayListUtils, and after each add, rename or delete setupData() reloads the
 * list and replaces the adapter. Playing a playlist first stops MyMediaPlayerService and then
 * sends it a START_PLAY intent with the playlist id, a singId of -1 and an empty path. The menu of
 * a row works on the position it was opened for, in the list that was loaded when the adapter was
 * last built.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.adapter.PlayListAdapter;
import bravevex.singdownloader.forsmule.model.PlayList;
import bravevex.singdownloader.forsmule.realmUtils.RealmPlayListUtils;
import bravevex.singdownloader.forsmule.utils.MyMediaPlayerService;
import bravevex.singdownloader.forsmule.utils.UserManager;

public class PlaylistActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private FloatingActionButton btnAdd;
    /**
     * Holds the same list the adapter shows, so positions from row clicks index into it directly.
     */
    private List<PlayList> lstPlayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        initialView();
        setupData();
        initialAdmob();
    }

    public static void intentToPlaylistActivity(Activity activity) {
        Intent intent = new Intent(activity, PlaylistActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the saved language on every resume, so a change made on another screen shows
        // up when the user returns here.
        changeLanguage(this, UserManager.getUserLanguageCode(this));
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
            getSupportActionBar().setTitle("Play List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                showDialogPlaylistName();
                break;
        }
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so lstPlayList and the
     * adapter always hold the same list.
     */
    private void setupData() {
        lstPlayList = RealmPlayListUtils.getPlayList(this);
        PlayListAdapter adapter = new PlayListAdapter(this, lstPlayList);
        adapter.setOnItemMoreListener(new PlayListAdapter.OnItemMoreButtonClick() {
            @Override
            public void onItemClick(int position) {
                showDialogMore(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }


    private void showDialogPlaylistName() {
        final EditText edtInput;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view = layoutInflater.inflate(R.layout.dialog_addplaylist, null);

        edtInput = view.findViewById(R.id.edtPlaylistName);

        builder.setView(view).setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty name, or one made only of spaces, is rejected, as in the rename dialog.
                if (edtInput.getText() != null && edtInput.getText().toString().trim().length() > 0) {
                    PlayList playList = new PlayList();
                    // The untrimmed text is stored, so leading and trailing spaces stay part of
                    // the name.
                    playList.setName(edtInput.getText().toString());
                    RealmPlayListUtils.addPlayList(PlaylistActivity.this, playList);
                    setupData();
                } else {
                    Toast.makeText(PlaylistActivity.this, getString(R.string.msg_enterName), Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the toolbar shows only the up arrow set in
        // initialView.
        return true;
    }


    private void showDialogMore(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selectOption)).
                setItems(R.array.playlist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item order follows R.array.playlist as handled here: 0 plays the
                        // playlist, 1 renames it and 2 deletes it.
                        if (which == 0) {
                            // The service is stopped before the new play request, so startService
                            // in playOrPause starts it again for this playlist.
                            stopService();
                            playOrPause("", -1, lstPlayList.get(position).getpId());
                        } else if (which == 2) {
                            RealmPlayListUtils.deletePlayListId(PlaylistActivity.this, lstPlayList.get(position).getpId());
                            setupData();
                        } else if (which == 1) {
                            dialogEditName(lstPlayList.get(position).getpId(), lstPlayList.get(position).getName());
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    private void dialogEditName(final int playListId, String name) {
        final EditText edtInput;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view = layoutInflater.inflate(R.layout.dialog_editname, null);

        edtInput = view.findViewById(R.id.edtName);

        builder.setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Blank or space-only names are rejected like in the add dialog, while an accepted
                // name is saved without trimming.
                if (edtInput.getText().toString().trim().length() > 0) {
                    RealmPlayListUtils.edtNamePlaylistById(PlaylistActivity.this, playListId, edtInput.getText().toString());
                    setupData();
                } else {
                    Toast.makeText(PlaylistActivity.this, getString(R.string.msg_enterName), Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The field starts with the current name, so confirming it unchanged saves the same name
        // again.
        edtInput.setText(name);
        builder.create().show();
    }

    /**
     * A path of "" and a singId of -1 are passed for playlist playback, so the service receives
     * only the playlist id as a real value.
     */
    protected void playOrPause(String path, int singId, int playlistId) {
        Intent intent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
        intent.putExtra(MyMediaPlayerService.START_PLAY, true);
        intent.putExtra("singId", singId);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("path", path);
        startService(intent);
    }

    private void stopService() {
        Intent intent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
        stopService(intent);
    }
}
