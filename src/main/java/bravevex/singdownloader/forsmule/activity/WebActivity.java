/*
 * Lets the user browse the recording site in a WebView and download the media of the page on
 * screen. When a recording, profile or collection page is mostly loaded, injected JavaScript sends
 * the page HTML and each video or audio source through the VideoDownloader bridge. The first
 * source report shows the download button and runs buttonDownload. That method parses a key from
 * the current URL, fetches a Performance and opens a confirmation dialog. Confirming downloads the
 * file, stores a Song in Realm, asks the media scanner to index it and copies it to the gallery.
 */
package bravevex.singdownloader.forsmule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Performance;
import bravevex.singdownloader.forsmule.model.Performer;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.CallBackData;
import bravevex.singdownloader.forsmule.utils.DownloadFileFromURL;
import bravevex.singdownloader.forsmule.utils.FileManager;
import bravevex.singdownloader.forsmule.utils.SingRepository;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last page HTML sent by showHTML. It is emptied at every page start, and buttonDownload does
     * nothing while it is empty.
     */
    private String htmlData = "";

    /**
     * Latest media src from the bridge. Each later report overwrites it, so a download uses
     * whichever source was reported last.
     */
    private String mSourceFile = "";
    private String mUrl = "";
    /**
     * Limits the script injection to one run per page load. onPageStarted clears it and the first
     * progress update above 68 sets it.
     */
    private boolean isLoad = false;

    /**
     * URL of the current page, set at page start and again at injection. isSmulePage and the key
     * parsing in buttonDownload both read it.
     */
    private String mUrlTemp = "";

    private WebView mWebView;
    private EditText mEdtSearch;
    private ImageView mImgDownload;
    private Toolbar toolbar;
    /**
     * 0 when the last report came from a video tag, 1 when it came from an audio tag; passed to
     * FileManager.getName.
     */
    private int mFileType;
    /**
     * Guard for the fetch-then-dialog flow. buttonDownload and dialogDownload take it. Fetch
     * success or failure, Cancel, and download success or error release it. While it is held,
     * button taps and a second dialog return at once.
     */
    private boolean isPopup = false;
    /**
     * Page-load overlay: shown in onPageStarted, dismissed at the injection threshold, and
     * dismissed again after a download succeeds.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initialIntent must run before handleSearch so mUrl is set. initialView must run before
        // it too, so the WebView and its clients exist before the first load.
        initialIntent();
        initialView();
        handleSearch(mUrl);
        shouldAskPermission();
        initialAdmob();
        initialFullAd();
    }

    private void initialView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWebView = findViewById(R.id.webView_load);
        mEdtSearch = findViewById(R.id.edtSearch);
        mImgDownload = findViewById(R.id.image_view_download);
        mImgDownload.setOnClickListener(this);
        setupWebView();
        setupEditAction();
    }

    private void initialIntent() {
        // The "url" extra is required, and intentToWebView always sets it. replaceAll removes
        // every "ensembles" substring, for example ".../recording/a/b/ensembles" becomes
        // ".../recording/a/b/".
        mUrl = getIntent().getExtras().getString("url");
        mUrl = mUrl.replaceAll("ensembles", "");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        mWebView.setInitialScale(getScale());
        WebSettings settings = mWebView.getSettings();

        settings.setDomStorageEnabled(true);
        // JavaScript must be on for the injected script and for calls into the bridge registered
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());


        settings.setSupportMultipleWindows(false);

        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // The name must match the window.VideoDownloader calls in the injected script, or every
        // report from the page is lost.
        mWebView.addJavascriptInterface(new MyPerformanceScriptInterface(), "VideoDownloader");

        // Built once and reused for every page load; max progress is 100.
        hud = KProgressHUD.create(WebActivity.this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.pleaseWait))
                .setMaxProgress(100);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Runs once per page: only the first progress update above 68 while isLoad is
                // false gets through. Later updates for the same page skip everything below.
                if (newProgress > 68 && isLoad == false) {
                    if(checkActivityNotDestroy(WebActivity.this) && hud != null)
                    hud.dismiss();
                    isLoad = true;

                    boolean isRecording = view.getUrl() != null && view.getUrl().contains("https://www.smule.com/recording/");
                    boolean isProfile = view.getUrl() != null && view.getUrl().contains("https://www.smule.com/p/");
                    boolean isCollection = view.getUrl() != null && view.getUrl().contains("https://www.smule.com/c/");

                    // Injection happens only when the URL contains one of the three path prefixes
                    // and does not contain "youtube".
                    if (view.getUrl() != null && !view.getUrl().contains("youtube") && (isCollection || isProfile || isRecording)) {
                        mUrlTemp = view.getUrl();
                        // The script first sends the page's innerHTML, wrapped in a head tag, to
                        // showHTML. subtreeModifiedListener then reports the currentSrc of every
                        // video and audio element as playing, and hooks onplaying and onpause to
                        // report it again with true or false. It is registered for
                        // DOMSubtreeModified, so every DOM change repeats the reports. The final
                        // call covers elements that already exist.
                        view.loadUrl("javascript:window.VideoDownloader.showHTML" +"('<head>'+" +"document.getElementsByTagName('html')[0].innerHTML+'</head>');" +
                                "function videoTagClicked(currentSrc,isPlay){" +
                                " VideoDownloader.downloadVideo(currentSrc,isPlay);" +
                                "}" +
                                " function audioTagClicked(currentSrc,isPlay){" +
                                "   VideoDownloader.downloadAudio(currentSrc,isPlay);" +
                                "}" +
                                "function subtreeModifiedListener() {" +
                                "   var videos = document.getElementsByTagName('video');" +
                                "   if(videos){" +
                                "       for(var i=0;i<videos.length;i++){" +
                                "           var video = videos[i];" +
                                " videoTagClicked(video.currentSrc,true);" +
                                "    video.onplaying = function() {videoTagClicked(video.currentSrc,true);};" +
                                "  video.onpause = function() { videoTagClicked(video.currentSrc,false);}" +
                                "              }" +
                                "   }" +
                                "   var audios = document.getElementsByTagName('audio');" +
                                "   if(audios){" +
                                "       for(var i=0;i<audios.length;i++){" +
                                "           var audio = audios[i];" +
                                " audioTagClicked(audio.currentSrc,true);" +
                                "    audio.onplaying = function() {audioTagClicked(audio.currentSrc,true);};" +
                                " audio.onpause = function() { audioTagClicked(audio.currentSrc,false); }" +
                                "    }" +
                                "   }" +
                                "}" +
                                " document.addEventListener('DOMSubtreeModified', subtreeModifiedListener, false);"+
                                "subtreeModifiedListener();");
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // One flag per client. Page start resets it and any resource error sets it; while set,
            // the youtube toast at page finish is skipped.
            private boolean isError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if(checkActivityNotDestroy(WebActivity.this)) {
                    hud.show();
                }
                isError = false;
                isLoad = false;
                htmlData = "";
                // Hiding the button re-arms setupDownloadButton, so the next page's first source
                // report starts a new fetch.
                mImgDownload.setVisibility(View.GONE);
                mUrlTemp = url;
                Log.e("url", mUrlTemp);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isError == false) {
                    if (url != null && url.contains("youtube")) {
                        popupNotSupportYoutube();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                isError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("urlo", mUrlTemp);
                // Returning true stops the WebView from loading youtube links.
                if (url.contains("youtube")) {
                    popupNotSupportYoutube();
                    return true;
                }
                if (url.toString() == null) {
                    return false;
                }
                // YouTube URLs have already returned above, so this is false for every URL that
                // gets here, and the WebView loads them itself.
                return MimeTypeMap.getFileExtensionFromUrl(url) != null && url.contains("youtube");
            }
        });
    }

    private void setupEditAction() {
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == 3) {
                    textView.getText().toString().trim().length();
                    return true;
                }
                return false;
            }
        });
    }

    private void handleSearch(String text) {
        // Three cases. A web URL on the site's https root is loaded, and any other web URL only
        // gets a toast. Text that is not a URL is treated as a path, for example "/p/abc" loads
        // the root followed by "/p/abc".
        if (Patterns.WEB_URL.matcher(text).matches()) {
            if (text.startsWith("https://www.smule.com"))
                mWebView.loadUrl(text);
            else
                Toast.makeText(this, getResources().getString(R.string.msg_invalidSmuleLink), Toast.LENGTH_LONG).show();
        } else {
            String url = "https://www.smule.com" + text;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_view_download) {
            buttonDownload();
        }
    }

    private void buttonDownload() {
        if (!isPopup) {
            isPopup = true;
        } else {
            return;
        }
        // Needs showHTML to have delivered HTML for the current page. Otherwise the guard is
        // released and nothing else happens.
        if (htmlData != null && htmlData.length() > 0) {
            boolean isRecording = mUrlTemp.contains("https://www.smule.com/recording/");
            boolean isProfile = mUrlTemp.contains("https://www.smule.com/p/");
            boolean isCollection = mUrlTemp.contains("https://www.smule.com/c/");

            String key = "";
            if (isProfile) {
                // For ".../p/abc" the split gives a head and "abc", so the key is "abc"; a URL
                // without the marker leaves the key empty.
                String data[] = mUrlTemp.split("www.smule.com/p/");
                if (data.length > 1) {
                    Log.e("key", data[1]);
                    key = data[1];
                }
            } else if (isCollection) {
                String data[] = mUrlTemp.split("www.smule.com/c/");
                if (data.length > 1) {
                    Log.e("key", data[1]);
                    key = data[1];
                }
            } else if (isRecording) {
                String data[] = mUrlTemp.split("/");
                if (data.length > 5) {
                    Log.e("key", data[5]);
                    key = data[5];
                }
            }

            // A local overlay for the fetch, separate from the page-load hud field it shadows.
            final KProgressHUD hud = KProgressHUD.create(WebActivity.this)
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setLabel(getString(R.string.pleaseWait))
                    .setMaxProgress(100);

            if(checkActivityNotDestroy(WebActivity.this)) {
                hud.show();
            }

            // An empty key is still sent when none of the three URL forms matched.
            new SingRepository().getPerformance(key, new CallBackData<Performance>() {
                @Override
                public void onSuccess(Performance performance) {
                    // Any exception from dialogDownload or the analytics call is caught and turned
                    // into the can-not-fetch toast.
                    try {
                        if(checkActivityNotDestroy(WebActivity.this)) {
                            hud.dismiss();
                        }
                        // The guard must be released here because dialogDownload takes it itself
                        // and would return at once if it were still held.
                        isPopup = false;
                        dialogDownload(performance);
                        FirebaseAnalytics.getInstance(WebActivity.this).logEvent("fetchSuccess", null);
                    } catch (Exception e) {
                        isPopup = false;
                        Toast.makeText(WebActivity.this, getString(R.string.msg_canNotFetched), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(String error) {
                    isPopup = false;
                    if(checkActivityNotDestroy(WebActivity.this)) {
                        hud.dismiss();
                    }
                    FirebaseAnalytics.getInstance(WebActivity.this).logEvent("fetchFail", null);
                    Toast.makeText(WebActivity.this, getString(R.string.msg_canNotFetched), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            isPopup = false;
        }
    }

    private void popupNotSupportYoutube() {
        Toast.makeText(WebActivity.this, "Youtube is not supported", Toast.LENGTH_LONG).show();
    }

    class MyPerformanceScriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showHTML(String html) {
            // Every bridge method drops calls unless the current page passes isSmulePage. That
            // check parses the URL, so it is stricter than the substring checks that decide
            // injection.
            if (!isSmulePage()) {
                return;
            }
            htmlData = html;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void downloadVideo(String src, boolean isPlay) {
            if (!isSmulePage()) {
                return;
            }
            mFileType = 0;
            setupDownloadButton(src, isPlay);
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void downloadAudio(String src, boolean isPlay) {
            if (!isSmulePage()) {
                return;
            }
            mFileType = 1;
            setupDownloadButton(src, isPlay);
        }
    }

    private boolean isSmulePage() {
        String current = mUrlTemp;
        if (current == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        return "https".equalsIgnoreCase(uri.getScheme()) && "www.smule.com".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed by hand only below ECLAIR. From that level on, the framework delivers
        // Back to onBackPressed itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupDownloadButton(String src, boolean isPlay) {
        mSourceFile = src;
        // The bridge thread cannot touch views, so showing the button and starting the fetch are
        // posted to the UI thread. Only a page's first source report starts the fetch; later
        // reports (play, pause, page changes) leave it to the button.
        WebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImgDownload.getVisibility() != View.VISIBLE) {
                    mImgDownload.setVisibility(View.VISIBLE);
                    buttonDownload();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the toolbar shows only the up arrow handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void dialogDownload(final Performance performance) {
        if (!isPopup) {
            isPopup = true;
        } else {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebActivity.this);
        final View view = LayoutInflater.from(WebActivity.this).inflate(R.layout.dialog_info, null);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtSinger = view.findViewById(R.id.txtSinger);
        ImageView imgImage = view.findViewById(R.id.imgImage);

        // set cover image
        Picasso.get().load(performance.getCover_url()).into(imgImage);
        txtTitle.setText(performance.getTitle());
        String otherPer = "";
        if (performance.getOther_performers() != null) {
            for (Performer performer : performance.getOther_performers()) {
                // Each other performer adds " + handle", so the line reads like "owner + a + b". A
                // null list leaves just the owner.
                otherPer = otherPer + " + " + performer.getHandle();
            }
        }

        txtSinger.setText(performance.getOwner().getHandle() + otherPer);

        alertDialogBuilder.setView(view)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile(performance);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPopup = false;
                    }
                });

        final AlertDialog dialog = alertDialogBuilder.create();
        // The dialog is not cancelable, so it closes only through a button. Cancel releases the
        // guard, while Download keeps it until downloadFile's callbacks release it.
        dialog.setCancelable(false);
        if(checkActivityNotDestroy(WebActivity.this)) {
            dialog.show();
        }
    }

    private void downloadFile(final Performance performance) {
        // The file name is built from the reported source URL, the performance title and
        // mFileType.
        String songName = FileManager.getName(mSourceFile, performance.getTitle(), mFileType);

        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(WebActivity.this, songName, new DownloadFileFromURL.OnTaskComplete() {
            @Override
            public void onSuccess(String path) {
                isPopup = false;
                if(checkActivityNotDestroy(WebActivity.this)) {
                    hud.dismiss();
                }

                Song sing = new Song();
                sing.convertToSong(performance);
                // The path is rebuilt from getDirPath and songName. The same string goes into the
                // Realm record, the scan broadcast and the MediaScannerConnection request.
                sing.setSongPath(FileManager.getDirPath(WebActivity.this) + "/" + songName);
                RealmSongUtils.addSong(WebActivity.this, sing);
                showFullBannerEdit(true);

                // From KITKAT on, a single-file scan is requested. Older levels broadcast a
                // media-mounted intent for the whole external storage root instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(FileManager.getDirPath(WebActivity.this) + "/" + songName)));
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                MediaScannerConnection.scanFile(WebActivity.this,
                        new String[] { FileManager.getDirPath(WebActivity.this) + "/" + songName }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String pathM, Uri uri) {
                                Log.e("ExternalStorage", "Scanned " + pathM + ":");
                                Log.e("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                // save to gallery
                FileManager.copyToGallery(WebActivity.this, sing);
                Toast.makeText(WebActivity.this, R.string.downloadSuccessful, Toast.LENGTH_LONG).show();
                Toast.makeText(WebActivity.this, R.string.msg_copyGallery, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                // The error path only releases the guard; no message is shown.
                isPopup = false;
            }
        });
        // The source URL goes through FileManager.checkedNameURL before the task starts.
        downloadFileFromURL.execute(FileManager.checkedNameURL(mSourceFile));
    }

    /**
     * Puts the "url" extra that initialIntent requires.
     */
    public static void intentToWebView(Activity context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
