package bravevex.singdownloader.forsmule.activity;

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
import android.view.inputmethod.EditorInfo;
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

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Performance;
import bravevex.singdownloader.forsmule.model.Performer;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.utils.CallBackData;
import bravevex.singdownloader.forsmule.utils.FileManager;
import bravevex.singdownloader.forsmule.utils.SingRepository;

public class WebActivity1 extends BaseActivity implements View.OnClickListener {
    /**
     * Page HTML posted by the injected script; buttonDownload does nothing without it, and
     * onPageStarted resets it to "" so each new page must report again.
     */
    private String htmlData = "";
    /**
     * Media URL last reported by a video or audio element; downloadFile uses it both as the
     * download address and as input for the file name.
     */
    private String mSourceFile = "";
    /**
     * 0 when the last source came from a video element, 1 when it came from an audio element;
     * passed on to FileManager.getName.
     */
    private int mFileType;
    private String mUrl = "";
    private Toolbar toolbar;
    private WebView mWebView;
    private EditText mEdtSearch;
    private ImageView mImgDownload;
    private KProgressHUD hud;
    /**
     * Makes the progress callback dismiss the hud and inject the script once per page;
     * onPageStarted clears it.
     */
    private boolean isLoad = false;
    /**
     * URL of the current page, set when a page starts and again when the script is injected;
     * buttonDownload derives the performance key from it.
     */
    private String mUrlTemp = "";
    /**
     * Set while a metadata fetch, the dialog or a download is in progress; buttonDownload and
     * dialogDownload do nothing while it is true.
     */
    private boolean isPopup =false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // initialIntent must run first because it fills mUrl, and initialView must run before
        // handleSearch because the page is loaded into the WebView it looks up.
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
        // Requires the intent to carry a "url" string extra, as intentToWebView supplies; without
        // extras this line throws.
        mUrl = getIntent().getExtras().getString("url");
        // Removes every occurrence of "ensembles", e.g. ".../p/123/ensembles" becomes
        // ".../p/123/".
        mUrl = mUrl.replaceAll("ensembles", "");
    }

    private void setupWebView() {
        mWebView.setInitialScale(getScale());
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // The bridge becomes window.VideoDownloader in page scripts; this name must match the
        // calls in the injected script.
        mWebView.addJavascriptInterface(new MyPerformanceScriptInterface(), "VideoDownloader");
        // Page-load hud: it is shown in onPageStarted and dismissed when progress first passes 68.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.pleaseWait))
                .setMaxProgress(100);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress is reported many times per page; together with isLoad, only the first
                // report above 68 acts, e.g. reports 40, 70, 100 act only at 70.
                if (progress > 68) {
                    if (!isLoad) {
                        if (checkActivityNotDestroy(WebActivity1.this)){
                            if (hud != null){
                                hud.dismiss();
                            }
                        }
                        isLoad = true;

                        // Recording, /p/ and /c/ pages are the only ones that get the script; any
                        // URL containing "youtube" is excluded as well.
                        boolean downloadLinkForSong = view.getUrl() != null && view.getUrl().contains("https://www.smule.com/recording/");
                        boolean downloadLinkForEnsembles = view.getUrl() != null && view.getUrl().contains("https://www.smule.com/p/");
                        boolean downloadLinkForVideo = view.getUrl() != null && view.getUrl().contains("https://www.smule.com/c/");

                        if (view.getUrl() != null && !view.getUrl().contains("youtube") && (downloadLinkForVideo || downloadLinkForEnsembles || downloadLinkForSong)) {
                            mUrlTemp = view.getUrl();
                            // The script posts the whole document HTML to showHTML, then reports
                            // every video and audio element's currentSrc at once, again on playing
                            // and on pause. Because the scan reruns on each DOMSubtreeModified
                            // event, elements added after load are reported too.
                            view.loadUrl("javascript:window.VideoDownloader.showHTML('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');" +
                                    "function videoTagClicked(currentSrc,isPlay){ VideoDownloader.downloadVideo(currentSrc,isPlay);} " +
                                    "function audioTagClicked(currentSrc,isPlay){" +
                                    "   VideoDownloader.downloadAudio(currentSrc,isPlay);" +
                                    "}" +
                                    "function subtreeModifiedListener() {" +
                                    "   var videos = document.getElementsByTagName('video');" +
                                    "   if(videos){" +
                                    "       for(var i=0;i<videos.length;i++){" +
                                    "           var video = videos[i];" +
                                    " videoTagClicked(video.currentSrc,true); "+
                                    "    video.onplaying = function() {" +
                                    "videoTagClicked(video.currentSrc,true);};" +
                                    " video.onpause = function() { " +
                                    "videoTagClicked(video.currentSrc,false);" +
                                    "}" +
                                    "             }" +
                                    "   }" +
                                    "   var audios = document.getElementsByTagName('audio');" +
                                    "   if(audios){" +
                                    "       for(var i=0;i<audios.length;i++){" +
                                    "           var audio = audios[i];" +
                                    " audioTagClicked(audio.currentSrc,true); "+
                                    "    audio.onplaying = function() {" +
                                    "audioTagClicked(audio.currentSrc,true);};" +
                                    " audio.onpause = function() { " +
                                    "audioTagClicked(audio.currentSrc,false);" +
                                    " }" +
                                    "    }" +
                                    "   }" +
                                    "}" +
                                    " document.addEventListener('DOMSubtreeModified', subtreeModifiedListener, false);" +
                                    "subtreeModifiedListener();");
                        }
                    }
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // Per-load flag so onPageFinished can tell a failed load from a good one.
            private boolean isError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (checkActivityNotDestroy(WebActivity1.this)){
                    hud.show();
                }
                isError = false;
                // Resets per-page state and hides the button, so the first source report from the
                // new page triggers a fetch again.
                isLoad = false;
                htmlData = "";
                mImgDownload.setVisibility(View.GONE);
                mUrlTemp = url;
                Log.e("url",mUrlTemp);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The YouTube notice is shown only when the load finished without a reported
                // error.
                if (!isError && url != null && url.contains("youtube")) {
                    popupNotSupportYoutube();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                isError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("urlo",mUrlTemp);
                // YouTube links are cancelled with a notice by returning true. Every other URL
                // reaches a return false, which lets the WebView load it itself.
                if (url.contains("youtube")) {
                    popupNotSupportYoutube();
                    return true;
                }

                if (url.toString() == null) {
                    return false;
                }

                if (MimeTypeMap.getFileExtensionFromUrl(url) == null) {
                    return false;
                }

                if (!url.contains("youtube")) {
                    return false;
                }
                return true;
            }

        });
    }

    private void setupEditAction() {
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed by returning true; other editor actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().trim().length() > 0){

                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void handleSearch(String text) {
        if (Patterns.WEB_URL.matcher(text).matches()) {
            if (text.startsWith("https://www.smule.com")) {
                mWebView.loadUrl(text);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_invalidSmuleLink), Toast.LENGTH_LONG).show();
            }
        } else {
            String newUrl = "https://www.smule.com" + text;
            mWebView.loadUrl(newUrl);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.image_view_download){
            buttonDownload();
        }
    }

    private void buttonDownload() {
        // Guards against a second fetch while one is running or while its dialog is open.
        if (isPopup==false){
            isPopup=true;
            // Without page HTML there is nothing to fetch, so the guard is released at once in the
            // else branch.
            if (htmlData != null && htmlData.length() > 0) {
                boolean downloadLinkForSong = mUrlTemp.contains("https://www.smule.com/recording/");
                boolean downloadLinkForEnsembles = mUrlTemp.contains("https://www.smule.com/p/");
                boolean downloadLinkForVideo = mUrlTemp.contains("https://www.smule.com/c/");
                String key = "";
                if (downloadLinkForEnsembles){
                    String [] temp = mUrlTemp.split("www.smule.com/p/");
                    if (temp.length>1){
                        Log.e("key",temp[1]);
                        key =temp[1];
                    }
                }else if (downloadLinkForVideo){
                    String [] temp = mUrlTemp.split("www.smule.com/c/");
                    if (temp.length>1){
                        Log.e("key",temp[1]);
                        key =temp[1];
                    }
                }else if (downloadLinkForSong){
                    String [] temp = mUrlTemp.split("/");
                    if (temp.length>5){
                        Log.e("key",temp[5]);
                        key =temp[5];
                    }
                }

                // Separate from the page-load hud; each fetch callback dismisses it.
                KProgressHUD hud1 = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                        .setLabel(getString(R.string.pleaseWait))
                        .setMaxProgress(100);
                if (checkActivityNotDestroy(this)){
                    hud1.show();
                }

                new SingRepository().getPerformance(key, new CallBackData<Performance>() {
                    @Override
                    public void onSuccess(Performance item) {
                        try {
                            if (checkActivityNotDestroy(WebActivity1.this)){
                                hud1.dismiss();
                            }
                            // Cleared before dialogDownload because that method refuses to open
                            // while the flag is set; it then sets the flag again for as long as
                            // the dialog is open.
                            isPopup=false;
                            dialogDownload(item);

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(WebActivity1.this);
                            mFirebaseAnalytics.logEvent("fetchSuccess", null);
                        }catch (Exception e){
                            isPopup=false;
                            Toast.makeText(WebActivity1.this, getString(R.string.msg_canNotFetched), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isPopup=false;
                        if (checkActivityNotDestroy(WebActivity1.this)){
                            hud1.dismiss();
                        }
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(WebActivity1.this);
                        mFirebaseAnalytics.logEvent("fetchFail", null);
                        Toast.makeText(WebActivity1.this, getString(R.string.msg_canNotFetched), Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                isPopup = false;
            }
        }
    }


    private void popupNotSupportYoutube() {
        Toast.makeText(this, "Youtube is not supported", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only before ECLAIR is the back key routed here by hand; later versions call
        // onBackPressed themselves.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge methods run on a WebView background thread, so any work that touches views or page
     * state is posted with runOnUiThread.
     */
    class MyPerformanceScriptInterface {
        @JavascriptInterface
        public void showHTML(final String html) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isSmulePage(mWebView.getUrl())) {
                        htmlData = html;
                    }
                }
            });
        }


        @JavascriptInterface
        public void downloadVideo(String url, boolean isPlay) {
            mFileType = 0;
            setupDownloadButton(url, isPlay);
        }

        @JavascriptInterface
        public void downloadAudio(String url, boolean isPlay) {
            mFileType = 1;
            setupDownloadButton(url, isPlay);
        }
    }

    private void setupDownloadButton(final String url, boolean isPlay) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isSmulePage(mWebView.getUrl())) {
                    return;
                }
                // Updated on every report even after the button is shown, so downloadFile uses the
                // source of the element that reported last.
                mSourceFile = url;
                // Only a page's first source report starts the fetch; later ones leave it to the
                // button.
                if (mImgDownload.getVisibility() != View.VISIBLE) {
                    mImgDownload.setVisibility(View.VISIBLE);
                    buttonDownload();
                }

            }
        });
    }

    private boolean isSmulePage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && "www.smule.com".equals(uri.getHost());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in initialView closes the activity instead of going back in the
        // WebView history.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void dialogDownload(Performance performance){
        // The guard keeps a second dialog from opening over the first.
        if (isPopup==false){
            isPopup=true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogLayout = inflater.inflate(R.layout.dialog_info, null);
            TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
            TextView txtSinger = dialogLayout.findViewById(R.id.txtSinger);
            ImageView imgImage = dialogLayout.findViewById(R.id.imgImage);
            Picasso.get()
                    .load(performance.getCover_url())
                    .into(imgImage);

            txtTitle.setText(performance.getTitle());

            // Singer line is the owner's handle followed by " + handle" for each other performer,
            // e.g. owner "a" with others "b" and "c" gives "a + b + c".
            String other="";
            if (performance.getOther_performers()!=null){
                for ( Performer performer :performance.getOther_performers()){
                    other+=" + "+performer.getHandle();
                }
            }
            txtSinger.setText(performance.getOwner().getHandle()+other);

            builder.setView(dialogLayout)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Leaves isPopup set; the download's pause, cancel, complete and error
                            // callbacks clear it.
                            downloadFile(performance);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Cancelling ends the flow here, so the guard is released.
                            isPopup=false;
                        }
                    });
            AlertDialog d = builder.create();
            // With back and outside touches disabled, only the two buttons can close the dialog,
            // and each one leads to isPopup being cleared.
            d.setCancelable(false);
            if (checkActivityNotDestroy(this)){
                d.show();
            }
        }

    }

    private void downloadFile(Performance performance) {
        // This local hud hides the field of the same name, so the page-load hud is left alone.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.pleaseWait))
                .setCancellable(false)
                .setMaxProgress(100);
        // The same name is joined to FileManager.getDirPath again in onDownloadComplete, so the
        // saved Song, the scanner and the gallery copy all point at the file just written.
        String name = FileManager.getName(mSourceFile, performance.getTitle(), mFileType);
        PRDownloader.download(FileManager.checkedNameURL(mSourceFile), FileManager.getDirPath(this), name)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        try {
                            if (checkActivityNotDestroy(WebActivity1.this)){
                                hud.show();
                            }
                        }catch (Exception e){

                        }


                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        // Pausing or cancelling ends the flow, so the guard is released.
                        isPopup=false;
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        isPopup=false;
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        try {
                            // Percent uses long arithmetic, e.g. 2500 of 10000 bytes gives 25. If
                            // totalBytes is 0, the division throws and the catch leaves the label
                            // unchanged.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            if (checkActivityNotDestroy(WebActivity1.this)) {
                                hud.setLabel(getString(R.string.pleaseWait) + " " + (int) progressPercent + "%");
                                hud.setProgress((int) progressPercent);
                            }
                        }catch (Exception e){

                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        isPopup=false;
                        if (checkActivityNotDestroy(WebActivity1.this)){
                            hud.dismiss();
                        }

                        // Builds the library entry from the performance metadata plus the local
                        // path and saves it through RealmSongUtils.
                        Song song = new Song();
                        song.convertToSong(performance);
                        song.setSongPath(FileManager.getDirPath(WebActivity1.this)+"/"+name);
                        RealmSongUtils.addSong(WebActivity1.this,song);

                        showFullBannerEdit(true);
                        // From KITKAT on, a scan-file broadcast is sent for the file itself; older
                        // versions get a media-mounted broadcast for the whole external storage
                        // root.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse(FileManager.getDirPath(WebActivity1.this) + "/" + name)));
                         }
                        else
                        {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                        // Also asks MediaScannerConnection to index the path and logs the
                        // resulting content URI.
                        MediaScannerConnection.scanFile(WebActivity1.this,
                                new String[] { FileManager.getDirPath(WebActivity1.this) + "/" + name }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {

                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.e("ExternalStorage", "Scanned " + path + ":");
                                        Log.e("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                        FileManager.copyToGallery(WebActivity1.this, song);
                        Toast.makeText(WebActivity1.this, R.string.downloadSuccessful, Toast.LENGTH_LONG).show();
                        Toast.makeText(WebActivity1.this, R.string.msg_copyGallery, Toast.LENGTH_LONG).show();




                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Any download error releases the guard, closes the hud and reports a
                        // failed fetch.
                        isPopup=false;
                        if (checkActivityNotDestroy(WebActivity1.this)){
                            hud.dismiss();
                        }
                        Toast.makeText(WebActivity1.this,R.string.msg_canNotFetched,Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Starts this activity with the "url" extra that initialIntent reads.
     */
    public static void intentToWebView(Activity context, String url){
        Intent intent = new Intent(context, WebActivity1.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
}
