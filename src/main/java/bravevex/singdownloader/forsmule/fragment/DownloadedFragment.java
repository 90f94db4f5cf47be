/*
 * Shows the songs stored through RealmSongUtils as a list and lets the user act on each one or
 * fetch a new recording from a pasted link. loadData replaces mSongs and either builds the adapter
 * once or refreshes it, and every click handler reads mSongs at click time, so a position taken
 * from the adapter indexes the list it was last given. Fetching runs from dialogFetch to
 * handleFetchButton, which normalises the link with urlCorrect and either hands it to the host
 * activity's web fetch or, for a short link, resolves redirects on a worker thread and feeds the
 * result back into handleFetchButton. The host activity is cast directly, to BaseFetchWebActivity
 * for fetching and to BaseActivity for the app-launch option. A banner read from shared
 * preferences is set up separately and links to a store page.
 */
package bravevex.singdownloader.forsmule.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.BaseActivity;
import bravevex.singdownloader.forsmule.activity.BaseFetchWebActivity;
import bravevex.singdownloader.forsmule.activity.PlayerActivity;
import bravevex.singdownloader.forsmule.adapter.SongSelectListAdapter;
import bravevex.singdownloader.forsmule.model.NotificationObject;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.FileManager;
import bravevex.singdownloader.forsmule.utils.SharePreferenceUtils;

public class DownloadedFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SongSelectListAdapter adapter;
    /**
     * Backing list for the adapter; loadData swaps in a fresh list from RealmSongUtils and falls
     * back to an empty ArrayList, so after onCreate it is not null.
     */
    private List<Song> mSongs;

    private ImageView mImgAdd;

    public DownloadedFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so the first loadData call has a list to clear.
        mSongs = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    /**
     * Banner container and its image, filled by setupBannerLVAd.
     */
    private FrameLayout lnlLVAd;
    private ImageView imgLVAd;

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lnlLVAd = view.findViewById(R.id.lnlLVAd);
        imgLVAd = view.findViewById(R.id.imgLVAd);
        mImgAdd = view.findViewById(R.id.img_add);
        mImgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFetch();
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler_view_recording);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A view made again while the fragment stays gets the adapter the fragment still holds.
        mRecyclerView.setAdapter(adapter);
        // Loads the stored songs; on the first call this also builds the adapter and its click
        // listeners.
        loadData();
        setupBannerLVAd();
    }

    private void setupBannerLVAd() {
        // Any failure here, such as malformed JSON, is swallowed and the banner stays as laid out.
        try {
            // The preference holds a NotificationObject as JSON; an absent or empty value leaves
            // the banner untouched.
            String strNotification = SharePreferenceUtils.getStringSharedPreference(getActivity(), "Notification");
            if (strNotification != null && strNotification.length() > 0) {
                final NotificationObject notificationObject = new Gson().fromJson(strNotification, NotificationObject.class);
                // The image is shown only when the object reports isChanged; otherwise the banner
                // is hidden, though the click listener below is still attached.
                if (notificationObject.isChanged()) {
                    lnlLVAd.setVisibility(View.VISIBLE);
                    Picasso.get().load(notificationObject.getImage()).into(imgLVAd);
                } else {
                    lnlLVAd.setVisibility(View.GONE);
                }
                lnlLVAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Tries the store app's market: scheme first and falls back to the web
                            // store page when no activity can handle it, passing getLink as the
                            // app id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + notificationObject.getLink())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + notificationObject.getLink())));
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public void loadData() {
        // The old list is cleared before the field is replaced; the adapter is then handed the new
        // list below.
        mSongs.clear();
        mSongs = RealmSongUtils.getSongs(getActivity());
        if (mSongs != null) {
            // A NullPointerException from these file steps is swallowed so the list is still
            // shown.
            try {
                // Hands the songs, serialised to JSON with Gson, to FileManager.copyDataTo; the
                // per-song step below runs only when write access to external storage has been
                // granted.
                FileManager.copyDataTo(getActivity(), new Gson().toJson(mSongs));
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    FileManager.loadCopySong(getActivity(), mSongs);
                }
            } catch (NullPointerException e) {

            }
            // The adapter is built once per fragment instance; its listeners read the mSongs field
            // when clicked, so they follow later reloads rather than the list they were created
            // with.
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
                        // Opens the player for the tapped song by its sing id.
                        PlayerActivity.intentToPlayerActivity(getActivity(), mSongs.get(position).getSingId());
                    }
                });
                mRecyclerView.setAdapter(adapter);
            } else {
                // Later reloads pass the new list to the existing adapter.
                adapter.notifyDataSetChange(mSongs);
            }
        } else {
            // Nothing returned from storage: keep an empty list so later calls do not meet null.
            mSongs = new ArrayList<>();
        }
    }

    /**
     * Offers per-song actions; which maps to entries of R.array.options by position, so reordering
     * that array changes the action: 0 shares the file, 1 shares the song URL as text, 2 calls
     * FileManager.copyToGallery and toasts, 3 calls FileManager.copyToDownload with the title, 4
     * renames and 5 deletes.
     */
    private void showDialogMore(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("")
                .setItems(R.array.options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            shareFile(mSongs.get(position));
                        } else if (which == 3) {
                            FileManager.copyToDownload(getActivity(), mSongs.get(position).getTitle(), mSongs.get(position));
                        } else if (which == 2) {
                            FileManager.copyToGallery(getActivity(), mSongs.get(position));
                            Toast.makeText(getActivity(), "Copied to gallery", Toast.LENGTH_LONG).show();
                        } else if (which == 1) {
                            String filelink = mSongs.get(position).getUrlSong();
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, filelink);
                            startActivity(Intent.createChooser(shareIntent, "Share"));
                        } else if (which == 5) {
                            RealmSongUtils.deleteSingById(getActivity(), mSongs.get(position).getSingId());
                            // Reload after deleting so the list and its positions match the stored
                            // songs again.
                            loadData();
                        } else if (which == 4) {
                            dialogEditName(mSongs.get(position).getSingId(), mSongs.get(position).getTitle());
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shows the link-input dialog prefilled with the clipboard text; the fetch button passes the
     * typed text to handleFetchButton and the neutral button opens the list of ways to get links.
     */
    public void dialogFetch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input, null);
        EditText edtInput = view.findViewById(R.id.edtPath);
        edtInput.setText(getClipboardText());
        builder.setView(view)
                .setPositiveButton(getString(R.string.fetch), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                handleFetchButton(edtInput.getText().toString());
                            }
                        }
                ).setNeutralButton(getString(R.string.getLinks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showOpenSmuleDialogMore();
            }
        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // The dialog is shown only when BaseActivity.checkActivityNotDestroy passes for the host
        // activity.
        if (BaseActivity.checkActivityNotDestroy(getActivity())) {
            dialog.show();
        }
    }

    /**
     * Lets the user rename a stored song, with the input prefilled with its current title.
     */
    private void dialogEditName(final int singId, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_editname_song, null);
        final EditText edtInput = view.findViewById(R.id.edtName);
        builder.setView(view)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Input made only of spaces is refused with a toast, but accepted
                                // text is saved untrimmed: "  Intro " is stored with its spaces.
                                if (edtInput.getText().toString().trim().length() > 0) {
                                    RealmSongUtils.edtNameSongById(getActivity(), singId, edtInput.getText().toString());
                                    // Reload so the new title shows in the list.
                                    loadData();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.msg_enterName), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                ).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        edtInput.setText(name);
        builder.create().show();
    }

    /**
     * Routes a link: after urlCorrect, links on the main host containing one of the recording, p
     * or c paths go to the host activity's web fetch, short links are resolved by getFinalUrl, and
     * anything else, including null or empty input, gets the invalid-link toast. Example: an http
     * link on the main host with a /recording/ path is upgraded to https by urlCorrect and fetched
     * directly.
     */
    private void handleFetchButton(String path) {
        if (path != null && path.length() > 0) {
            path = urlCorrect(path);
            boolean pathSingleRecord = path.contains("https://www.smule.com/recording/");
            boolean pathSingleP = path.contains("https://www.smule.com/p/");
            boolean pathEnsembles = path.contains("https://www.smule.com/c/");
            // Any link on the short-link host satisfies contain, so the second branch depends only
            // on the prefix.
            boolean pathSingleSong = path.contains("https://link.smule.com");
            boolean contain = pathSingleRecord || pathSingleP || pathEnsembles || pathSingleSong;
            if (path.startsWith("https://www.smule.com") && contain) {
                ((BaseFetchWebActivity) getActivity()).fetchFromWebView(path);
            } else if (path.startsWith("https://link.smule.com") && contain) {
                // Short links are resolved off the UI thread and come back here with the final
                // URL.
                getFinalUrl(path);
            } else {
                Toast.makeText(getActivity(), "Invalid Smule Link", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Invalid Smule Link", Toast.LENGTH_LONG).show();
        }
    }

    // Resolves a short link by following its redirects, then handles the resulting URL
    private void getFinalUrl(final String path) {
        // Network access runs on a new thread so it does not block the UI thread; results return
        // through runOnUiThread because handleFetchButton touches views and the activity.
        new Thread(new Runnable() {
            public void run() {

                try {
                    URL url = new URL(path);
                    final URLConnection con = url.openConnection();
                    System.out.println("orignal url: " + con.getURL());
                    con.connect();
                    System.out.println("connected url: " + con.getURL());
                    // Opening the input stream makes the connection follow redirects, after which
                    // getURL reports the final address rather than the one first opened.
                    InputStream is = con.getInputStream();
                    System.out.println("redirected url: " + con.getURL());
                    // A final URL still on the short-link host means no redirect led elsewhere,
                    // and the empty string makes handleFetchButton show the invalid-link toast;
                    // any other final URL is checked again from the start.
                    if (!con.getURL().toString().startsWith("https://link.smule.com")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleFetchButton(con.getURL() + "");
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleFetchButton("");
                            }
                        });
                    }
                    is.close();

                } catch (Exception e) {
                    // Network errors are only logged, so the user sees no message for them.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    protected String urlCorrect(String locationUrl) {
        if (locationUrl != null) {
            if (locationUrl != null && locationUrl.length() > 0) {
                locationUrl = locationUrl.replace("http://", "https://");
            }
            if (locationUrl.startsWith("www.")) {
                locationUrl = "https://" + locationUrl;
            }
            if (locationUrl.trim().endsWith("/ensembles")) {
                // The cut is made at the first "/ensembles", which is the trailing one unless the
                // same text appears earlier in the link.
                int indexOfEnd = locationUrl.indexOf("/ensembles");
                if (indexOfEnd > 0) {
                    locationUrl = locationUrl.substring(0, indexOfEnd);
                }
            }
        }
        return locationUrl;
    }

    /**
     * Returns the first clip item's text when the clipboard holds plain text and an empty string
     * otherwise; any exception, such as an item with no text, also yields an empty string.
     */
    protected String getClipboardText() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                String address = "";
                if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    address = clip.getItemAt(0).getText().toString();
                }
                if (address != null) {
                    return address;
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Offers two ways to find links by index in R.array.openSmule: 0 opens the website in a
     * browser, 1 launches the app with the package named below if it is installed, or else opens
     * its store page, trying the market: scheme before the web store URL.
     */
    private void showOpenSmuleDialogMore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.getLinks)
                .setItems(R.array.openSmule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.smule.com")));
                        }
                        else if (which == 1) {
                            if (!((BaseActivity) getActivity()).isPackageInstalled("com.smule.singandroid", getActivity())) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.smule.singandroid")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.smule.singandroid")));
                                }
                            } else {
                                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.smule.singandroid");
                                startActivity(launchIntent);
                            }
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shares a copy of the song file kept in the FileManager.getDirPath folder, making that copy
     * first if it is missing; when the original file does not exist nothing happens, and any
     * exception shows an "Error" toast.
     */
    private void shareFile(Song song) {
        try {
            File f = new File(song.getSongPath());

            if (f.exists()) {
                File f1 = new File(FileManager.getDirPath(getActivity())+"/"+f.getName());
                if(!f1.exists()){
                    FileManager.copyToSingDownloaderGallery(getActivity(), song);
                }
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type comes from the original path's extension, which the copy shares
                // because it keeps the same file name.
                String mimeType = myMime.getMimeTypeFromExtension(fileExt(song.getSongPath()));
                // FileProvider needs an authority matching a provider declared in the manifest,
                // here the package name plus ".provider"; the read grant lets the chosen app open
                // the content URI.
                Uri urlToShare = FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".provider", f1);

                newIntent.setDataAndType(urlToShare, mimeType);
                newIntent.putExtra(Intent.EXTRA_STREAM, urlToShare);
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(newIntent, "Choose an application to open with:"));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Extracts a lowercase extension: any query is dropped, the text after the last dot is taken
     * and cut at the first % or /. Example: "/a/Song.MP4?x=1" gives "mp4", "/dir.v2/song" gives
     * "v2", and a path with no dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);

            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }

            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }

            return ext.toLowerCase();

        }
    }
}
