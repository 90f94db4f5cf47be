/*
 * Shows the song files that FileManager finds in a list, opens a tapped song in the player, and
 * offers share or copy-to-download for each item through a dialog. It also has a fetch dialog that
 * is prefilled with clipboard text, normalizes the URL, and opens only recording, performance or
 * collab links in a web view; a second dialog opens the site search, the app, or its store page.
 * mSongs is shared by loadData and the click listeners, which index it by adapter position. So
 * taps always read whatever list loadData assigned last.
 */
package bravevex.singdownloader.forsmule.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.BaseActivity;
import bravevex.singdownloader.forsmule.activity.PlayerOldActivity;
import bravevex.singdownloader.forsmule.activity.WebActivity;
import bravevex.singdownloader.forsmule.adapter.SongSelectListAdapter;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.utils.FileManager;

public class OldDownloadedFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private SongSelectListAdapter adapter;
    /**
     * Reassigned on every load; after loadData runs it is never null, because a null scan result
     * is replaced with an empty list.
     */
    private List<Song> mSongs;
    private ImageView mImgAdd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that the first loadData call has a list for its clear() call.
        mSongs = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init views
        mImgAdd = view.findViewById(R.id.img_add);
        // The button is hidden, so users cannot reach the fetch dialog from it while it stays
        // GONE, even though its click listener is still set below.
        mImgAdd.setVisibility(View.GONE);
        mImgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFetch();
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler_view_recording);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A view made again while the fragment stays gets the adapter the fragment still holds.
        mRecyclerView.setAdapter(adapter);
        // Runs on every view creation, so returning to this screen rescans the folder instead of
        // reusing the old list.
        loadData();

    }

    public void loadData() {
        // Empties the previous list object before the field is pointed at the new scan result.
        mSongs.clear();
        mSongs = FileManager.getSongInFolder();
        // When the scan returns null, the adapter is left as it was and the field gets an empty
        // list, so later clear() and get() calls do not fail.
        if (mSongs != null) {
            // The adapter and its two listeners are built once, on the first successful load;
            // later loads only hand the new list to the existing adapter.
            if (adapter == null) {
                adapter = new SongSelectListAdapter(mSongs);
                adapter.setOnItemMoreListener(new SongSelectListAdapter.OnItemMoreButtonClick() {
                    @Override
                    public void onItemClick(int position) {
                        showDialogMore(position);
                    }
                });
                adapter.setOnItemRecycleListener(new SongSelectListAdapter.OnItemRecycleClick() {
                    @Override
                    public void onItemClick(int position) {
                        // mSongs is read at tap time, so after a reload the position maps into the
                        // latest scan rather than the list the adapter was built with.
                        PlayerOldActivity.intentToPlayerActivity(getActivity(), mSongs.get(position).getSingId());
                    }
                });
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChange(mSongs);
            }
        } else {
            mSongs = new ArrayList<>();
        }
    }

    private void showDialogMore(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Index 0 shares the file and index 1 copies it to downloads under the song title; any
        // other index does nothing.
        builder.setTitle("").setItems(R.array.oldOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    shareFile(mSongs.get(position));

                } else if (which == 1) {
                    FileManager.copyToDownload(getActivity(), mSongs.get(position).getTitle(), mSongs.get(position));


                }
            }
        });
        builder.create();
        builder.show();
    }

    public void dialogFetch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mView = inflater.inflate(R.layout.dialog_input, null);
        final EditText edtInput = mView.findViewById(R.id.edtPath);
        // The input is prefilled with plain clipboard text, or left empty when there is none.
        edtInput.setText(getClipboardText());

        builder.setView(mView)
                .setPositiveButton("Fetch", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        handleFetchButton(edtInput);
                    }
                })
                .setNeutralButton("GET LINKS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showOpenSmuleDialogMore();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog dialog = builder.create();
        // The dialog is shown only if the host activity is still alive, which avoids showing a
        // window on a destroyed activity.
        if (BaseActivity.checkActivityNotDestroy(getActivity())) {
            dialog.show();
        }
    }

    private void handleFetchButton(EditText edtInput) {
        // Null or empty input gives the same toast as a link with the wrong shape.
        if (edtInput.getText() != null && edtInput.getText().toString().length() > 0) {
            String web = urlCorrect(edtInput.getText().toString());
            boolean isRecord = web.contains("https://www.smule.com/recording/");
            boolean isPerformance = web.contains("https://www.smule.com/p/");
            boolean isCollab = web.contains("https://www.smule.com/c/");

            boolean validSmule = isRecord | isPerformance | isCollab;
            // The prefix check rejects strings that contain one of the accepted paths only after
            // some other leading text.
            if (web.startsWith("https://www.smule.com") && validSmule) {
                WebActivity.intentToWebView(getActivity(), web);
            } else {

                Toast.makeText(getActivity(), "Invalid Smule Link", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Invalid Smule Link", Toast.LENGTH_LONG).show();
        }

    }

    protected String urlCorrect(String fetchPath) {
        if (fetchPath != null) {
            if (fetchPath != null && fetchPath.length() > 0) {
                fetchPath = fetchPath.replace("http://", "https://");
            }

            if (fetchPath.startsWith("www.")) {
                fetchPath = "https://" + fetchPath;
            }
            // Cutting uses the first "/ensembles" found, and trim applies only to the test, so
            // trailing spaces are dropped along with the suffix.
            if (fetchPath.trim().endsWith("/ensembles")) {
                fetchPath = fetchPath.substring(0,
                        fetchPath.indexOf("/ensembles"));
            }
        }
        return fetchPath;
    }

    /**
     * @return clipText if there is something in Clipboard else return ""
     */
    protected String getClipboardText() {
        // Returns an empty string when there is no clip or the clip is not plain text. It also
        // returns an empty string on any exception, such as a null activity or a clip item with
        // null text, which fails on toString inside the try.
        String clipText = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    clipText = clip.getItemAt(0).getText().toString();
                }

                if (clipText != null) {
                    return clipText;
                }

            }
        } catch (Exception e) {
        }
        return "";
    }

    private void showOpenSmuleDialogMore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Get Link").setItems(R.array.openSmule, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if (which == 0) {
                    // The empty query opens the site search page in whatever app handles the view
                    // intent.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.smule.com/search?q="));
                    startActivity(i);
                } else if (which == 1) {
                    // Launches the installed app if there is one; otherwise it tries the store
                    // scheme and falls back to the web store page when no activity handles that
                    // scheme.
                    if (((BaseActivity) getActivity()).isPackageInstalled("com.smule.singandroid", getActivity())) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.smule.singandroid");
                        startActivity(launchIntent);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.smule.singandroid")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.smule.singandroid")));
                        }
                    }
                }
            }
        });
        builder.create();
        builder.show();
    }

    private void shareFile(Song song) {
        String authority;
        try {
            File file = new File(song.getSongPath());
            // The authority is the package name plus ".provider". It has to match a FileProvider
            // declared for this app, or getUriForFile throws.
            authority = getActivity().getApplicationContext().getPackageName() + ".provider";
            Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(uri, FileManager.getType(file));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the chosen receiving app open the content URI without file
            // access of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose an application to share with:"));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

}
