package bravevex.singdownloader.forsmule.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.model.Song;
import bravevex.singdownloader.forsmule.model.User;
import bravevex.singdownloader.forsmule.realmUtils.RealmSongUtils;
import bravevex.singdownloader.forsmule.realmUtils.RealmUserUtils;
import bravevex.singdownloader.forsmule.utils.DownloadFileFromURL;
import bravevex.singdownloader.forsmule.utils.FileManager;
import bravevex.singdownloader.forsmule.utils.ParseURLAsyncTask;
import bravevex.singdownloader.forsmule.utils.ParseUserURLAsyncTask;

/**
 * Fetches a site page in a hidden WebView, whose script hands the page's HTML back through the
 * "HtmlViewer" interface. With mode 1 the page is a profile and userName's user is stored;
 * otherwise it is a recording, whose media is downloaded and stored as a Song.
 */
public class BaseFetchWebActivity extends BaseActivity {

    public interface OnDownloadListener {
        void onSuccess(Song song);

        void onError();
    }

    public interface OnParseUserListener {
        void onSuccess();

        void onError();
    }

    protected OnDownloadListener listenerDownloader;
    protected OnParseUserListener listenerParseUser;
    protected String userName = "";
    /**
     * 1 while the page being fetched is the profile of userName; set back to 0 once it is handled.
     */
    protected int mode = 0;
    private WebView mWebViewFetch;
    /**
     * The page being fetched, until its HTML arrives; a page can finish loading more than once.
     */
    private String mFetchUrl;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initialWebView() {
        mWebViewFetch = findViewById(R.id.webView_fetch);
        mWebViewFetch.getSettings().setJavaScriptEnabled(true);
        mWebViewFetch.getSettings().setDomStorageEnabled(true);
        mWebViewFetch.addJavascriptInterface(new HtmlScriptInterface(), "HtmlViewer");
        mWebViewFetch.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        });
    }

    public void fetchFromWebView(String url) {
        mFetchUrl = url;
        mWebViewFetch.loadUrl(url);
    }

    /**
     * Called from page script on a WebView thread; the HTML is handled on the UI thread.
     */
    class HtmlScriptInterface {
        @JavascriptInterface
        public void showHTML(final String html) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String pageUrl = mFetchUrl;
                    if (pageUrl == null) {
                        return;
                    }
                    mFetchUrl = null;
                    if (mode == 1) {
                        mode = 0;
                        parseUser(html);
                    } else {
                        parseRecording(html, pageUrl);
                    }
                }
            });
        }
    }

    private void parseUser(String html) {
        new ParseUserURLAsyncTask(this, userName, new ParseUserURLAsyncTask.OnTaskComplete() {
            @Override
            public void onSuccess(Object user) {
                RealmUserUtils.addUser(BaseFetchWebActivity.this, (User) user);
                listenerParseUser.onSuccess();
            }

            @Override
            public void onError() {
                listenerParseUser.onError();
            }
        }).execute(html);
    }

    /**
     * A page the parser can't read is opened in WebActivity, where the page's own player reports
     * its media.
     */
    private void parseRecording(String html, final String pageUrl) {
        new ParseURLAsyncTask(this, new ParseURLAsyncTask.OnTaskComplete() {
            @Override
            public void onSuccess(Song song) {
                downloadSong(song);
            }

            @Override
            public void onError() {
                listenerDownloader.onError();
            }

            @Override
            public void onRender() {
                WebActivity.intentToWebView(BaseFetchWebActivity.this, pageUrl);
            }
        }).execute(html, pageUrl);
    }

    private void downloadSong(final Song song) {
        String name = FileManager.getName(song.getUrlSong(), song.getTitle(), song.isVideo() ? 0 : 1);
        new DownloadFileFromURL(this, name, new DownloadFileFromURL.OnTaskComplete() {
            @Override
            public void onSuccess(String path) {
                song.setSongPath(path);
                RealmSongUtils.addSong(BaseFetchWebActivity.this, song);
                listenerDownloader.onSuccess(song);
            }

            @Override
            public void onError() {
                listenerDownloader.onError();
            }
        }).execute(FileManager.checkedNameURL(song.getUrlSong()));
    }

    protected void dialogDownloadSuccess(final Song song) {
        if (!checkActivityNotDestroy(this)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.downloadSuccessful)
                .setMessage(song.getTitle())
                .setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayerActivity.intentToPlayerActivity(BaseFetchWebActivity.this, song.getSingId());
                    }
                })
                .setNegativeButton(R.string.ok, null)
                .show();
    }
}
