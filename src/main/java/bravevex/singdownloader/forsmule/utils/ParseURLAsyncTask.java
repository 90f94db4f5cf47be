/*
 * Scrapes a recording page whose HTML is already loaded. doInBackground takes the page HTML and
 * its address as params, uses Jsoup to fill shared fields with the media link, cover image,
 * singers and title, and builds a Song from them. onPostExecute then runs on the UI thread and
 * does one of three things: it hands the Song to the listener, looks for a missing media link by
 * loading the player page in a WebView (fetchLinkFromWeb), or checks the page title to choose
 * between onRender and a failure toast. The context must be an Activity, because it is cast to
 * one.
 */
package bravevex.singdownloader.forsmule.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import bravevex.singdownloader.forsmule.model.Song;

public class ParseURLAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    private OnTaskComplete listener;
    KProgressHUD hud;
    /**
     * Scraped values start as empty strings, so a length of 0, not null, means "not found".
     * doInBackground writes them on the worker thread, and onPostExecute and the WebView callbacks
     * read them later.
     */
    String title = "";
    String linkFile = "";
    String imageLink = "";
    String singer = "";
    private Song sing;
    String url = "";
    String docString = "";
    /**
     * Holds the last twitter:player:stream content seen. fetchLinkFromWeb loads this page, and
     * onPageStarted compares against it to recognise the player page's own start event.
     */
    String twitterPlayer = "";
    String otherSinger = "";

    /**
     * onSuccess receives a Song whose media URL is set. onError is raised only from the WebView
     * fallback. onRender is raised when no Song was built and the title matches no known error
     * page.
     */
    public static interface OnTaskComplete {

        void onSuccess(Song song);
        void onError();
        void onRender();

    }

    public ParseURLAsyncTask(Context context, OnTaskComplete listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // While the Activity is finishing, no HUD is created and hud stays null, which
        // onPostExecute checks for.
        if(!((Activity)context).isFinishing()){
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }


    }

    @Override
    protected String doInBackground(String... params) {

        StringBuffer buffer = new StringBuffer();
        try {

            // params[0] is the page HTML, not a URL, and params[1] is the page address. Fewer than
            // two params throw, which ends in the catch below.
            docString = params[0];
            url = params[1];


            // Starts true and is cleared once a stream content type equals "audio/mp4", after
            // which it stays false. While it is true, found links go through replaceToTs. Its
            // final value is passed to the Song.
            boolean isMP4 = true;

            Document doc = Jsoup.parse(params[0]);
            Elements content = doc.select("meta[name=twitter:image:src]");

            Elements music = doc.select("meta[name=twitter:player:stream:content_type]");

            Elements singerLinks = doc.select("a[class=_rn6qg6]");

            Elements linkFromJS = doc.select("script[type=application/ld+json]:not([src~=[a-zA-Z0-9./\\s]+)");

            Elements titleLinks = doc.select("a[class=_zlqgep]");
            Elements streamPlayer = doc.select("meta[name=twitter:player:stream]");

            // The document title is only a fallback, because the first a._zlqgep link text
            // replaces it below. titleModeReturn reads this value.
            title = doc.title();
            // First attempt: one pass per stream content-type tag, each over every .vjs-tech
            // element, and the last src wins. Example: content type "video/mp4" with src
            // ".../x/video.m3u8" keeps the flag true and yields ".../x/240_video.ts".
            for(Element e1 : music){
                String contentType = e1.attr("content");

                if(contentType.equals("audio/mp4")){
                    isMP4 = false;
                }
                Elements contents = doc.select(".vjs-tech");

                for(Element e : contents){

                    String url = e.attr("src");
                    Log.e("linkFile0", url);
                    if(isMP4) {
                        linkFile = replaceToTs(url);

                    }else {
                        linkFile = url;
                    }

                    Log.e("linkFile", linkFile);
                }

            }

            // Second attempt, only when nothing was found: audio#jp_audio_0 is used for
            // "audio/mp4" and video#jp_video_0 for anything else.
            if(linkFile != null && linkFile.length() == 0){
                for(Element e1 : music){
                    String contentType = e1.attr("content");
                    String sourceName = "video#jp_video_0";
                    if(contentType.equals("audio/mp4")){
                        isMP4 = false;
                        sourceName = "audio#jp_audio_0";
                    }
                    Elements contents = doc.select(sourceName);



                    for(Element e : contents){

                        String url = e.attr("src");
                        Log.e("linkFile12", url);
                        if(isMP4) {
                            linkFile = replaceToTs(url);

                        }else {
                            linkFile = url;
                        }

                        Log.e("linkFile", linkFile);
                    }

                }
            }

            // Checked last. When this URL names a media file by extension, it replaces any link
            // found above, and the analytics event marks that a link already existed. A non-media
            // URL is only kept in twitterPlayer for the WebView fallback.
            for(Element e1 : streamPlayer){
                String url = e1.attr("content");
                twitterPlayer = url;

                Log.e("twitterPlayer", linkFile);

                if(url.contains(".mp4")
                        || url.contains(".m4a")
                        || url.contains(".m3u8")
                        || url.contains(".mp3")) {

                    if(linkFile != null && linkFile.length() == 0) {
                        linkFile = replaceToTs(url);
                    }else{
                        FirebaseAnalytics.getInstance(context).logEvent("failFileHaveTwitter",null);
                        linkFile = replaceToTs(url);
                    }

                }

            }
            for(Element e1 : content){
                imageLink = e1.attr("content");
                Log.e("content", imageLink);
            }

            // The first singer link sets singer, and the second sets otherSinger and ends the
            // loop. Three or more links give a count, so four links yield "4 singers". Exactly two
            // give the second title, and one leaves otherSinger empty.
            int i = 0;
            for(Element e1 : singerLinks){

                if(i == 0){
                    singer = e1.attr("title");
                    Log.e("singer", singer);

                    i++;
                }else {
                    if(singerLinks.size() > 2){
                        otherSinger = singerLinks.size()+" singers";
                    }else {
                        otherSinger = e1.attr("title");
                    }


                    break;
                }

            }
            for(Element e : titleLinks){
                title = e.text();
                Log.e("title", title);
                break;
            }

            // A Song is built when a link was found, or when only the player URL is known. In the
            // second case its URL is empty until fetchLinkFromWeb fills it. With neither, sing is
            // null and onPostExecute falls back to titleModeReturn.
            if(linkFile != null && linkFile.length() > 0) {
                sing = new Song(title.trim(), singer.trim(), imageLink, "", linkFile, isMP4);
                sing.setOtherSinger(otherSinger);
            }else {
                if(twitterPlayer != null && twitterPlayer.length() > 0){
                    sing = new Song(title.trim(), singer.trim(), imageLink, "", linkFile, isMP4);
                    sing.setOtherSinger(otherSinger);
                }else {
                    sing = null;

                }
            }

        } catch (Throwable e) {

            // Any failure, including a parse error, leaves sing as it was at that moment and only
            // records an analytics event.
            FirebaseAnalytics.getInstance(context).logEvent("failFetchCrash",null);

            e.printStackTrace();
        }

        return buffer.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (hud!=null && hud.isShowing()){
            if(!((Activity)context).isFinishing()) {
                hud.dismiss();
            }

        }
        // This runs on the UI thread, which is why the WebView fallback starts here and not in
        // doInBackground.
        if(listener != null){
            if(sing != null){
                if(linkFile != null && linkFile.length() > 0) {
                    listener.onSuccess(sing);
                    FirebaseAnalytics.getInstance(context).logEvent("successFetch",null);
                }else if(twitterPlayer != null && twitterPlayer.length() > 0){
                    fetchLinkFromWeb();
                }
            }else {
                // With no Song, a title holding no known error text leads to onRender. An error
                // title has already shown a toast in titleModeReturn and is only logged, with no
                // listener call.
                if(titleModeReturn() == 0){
                    listener.onRender();
                }else {
                    FirebaseAnalytics.getInstance(context).logEvent("failFetch",null);
                }
            }

        }
    }

    // HLS playlist links are turned into the 240p transport stream segment
    private String replaceToTs(String url){
        // For example, ".../abc/video.m3u8" becomes ".../abc/240_video.ts". URLs without
        // "video.m3u8" are returned unchanged.
        if(url.contains("video.m3u8")){
            return url.substring(0, url.indexOf("video.m3u8"))+"240_video.ts";
        }else if(url.contains(".mp4")){
        }

        return url;
    }

    private String parseHLSMetadata(InputStream is){
        String res = "";
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    if( inputLine.contains("360_video")){
                        return "360_video.ts";
                    }
                }
                in.close();
                res = "240_video.ts";
            }
        } catch (IOException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    private String sourceDoc(String doc){
        if(doc.contains("<audio")){
            doc = doc.substring(doc.indexOf("<audio"), doc.indexOf("</audio"));

        }else if(doc.contains("<video")){
            doc = doc.substring(doc.indexOf("<video"), doc.indexOf("</video"));
        }else {
            doc = "Not have audio or video";
        }
        return doc;
    }

    /**
     * Loads the player page in a WebView created in code, with JavaScript and DOM storage enabled
     * so the player script can run. The media URL is taken from the navigations it starts. This
     * must run on the UI thread.
     */
    private void fetchLinkFromWeb(){
        final WebView webViewFetch = new WebView(context);
        webViewFetch.getSettings().setLoadWithOverviewMode(true);
        webViewFetch.getSettings().setUseWideViewPort(true);
        webViewFetch.setPadding(-5, -5, 0, 0);
        webViewFetch.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewFetch.getSettings().setJavaScriptEnabled(true);
        webViewFetch.getSettings().setDomStorageEnabled(true);
        webViewFetch.getSettings().setAllowFileAccessFromFileURLs(true);
        webViewFetch.getSettings().setAllowFileAccess(true);
        webViewFetch.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Log.e("progress",""+progress);


            }
        });
        webViewFetch.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("urlTwStart",url);
                if(listener != null) {

                    // Acts only while the Song's URL is still empty. Setting the URL below makes
                    // later page starts do nothing, so this path sends onSuccess at most once.
                    if (sing.getUrlSong() != null && sing.getUrlSong().length() == 0) {

                        if (url != null && url.length() > 0) {
                            if(url.contains(".mp4")
                                    || url.contains(".m4a")
                                    || url.contains(".m3u8")
                                    || url.contains(".mp3")){
                                if(sing != null) {
                                    // Same rewrite as replaceToTs: ".../k/video.m3u8" becomes
                                    // ".../k/240_video.ts".
                                    if(url.contains("video.m3u8")){
                                        url = url.substring(0, url.indexOf("video.m3u8"))+"240_video.ts";
                                    }
                                    linkFile = url;
                                    sing.setUrlSong(url);
                                    listener.onSuccess(sing);
                                    FirebaseAnalytics.getInstance(context).logEvent("successFetchWebTwitter",null);
                                    webViewFetch.stopLoading();
                                }
                            }else {
                                // The player page's own start event equals twitterPlayer and is
                                // ignored. Any other non-media navigation counts as a failure.
                                if(!url.equals(twitterPlayer)){
                                    FirebaseAnalytics.getInstance(context).logEvent("failFetchWebTwitter",null);
                                    listener.onError();
                                }


                            }
                        }
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Log.e("urlTw",url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A player page that fails to load is reported to the listener; a failed part of
                // it is only logged.
                if(listener != null) {
                    FirebaseAnalytics.getInstance(context).logEvent("failFetchWebTwitter",null);
                    if (request.isForMainFrame()) listener.onError();
                }
            }
        });
        webViewFetch.loadUrl(twitterPlayer);
    }

    /**
     * Maps error-page titles to codes, showing a toast for each match. The codes are 1 for no
     * connection (checked in several languages), 2 for removed content, 3 for a not-found page,
     * and 0 for anything else, including an empty title. If a title holds several phrases, the
     * first check wins.
     */
    private int titleModeReturn(){

        if(title != null && title.length() > 0){
            if(title.contains("Webpage not available") || title.contains("Página da Web não disponível") || title.contains("Laman web tidak tersedia") || title.contains("Halaman web tidak tersedia")){
                Toast.makeText(context,"No internet connected. Please check your network again",Toast.LENGTH_LONG).show();
                return 1;
            }else if(title.contains("Content Removed")){
                Toast.makeText(context,"Recording is deleted by user",Toast.LENGTH_LONG).show();
                return 2;
            }else if(title.contains("Smule - Page Not Found (404)")){
                Toast.makeText(context,"Invalid link. Please check again.",Toast.LENGTH_LONG).show();
                return 3;
            }
        }
        return 0;
    }

}
