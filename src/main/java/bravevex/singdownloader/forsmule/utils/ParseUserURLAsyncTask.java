/*
 * Builds a User from a profile page whose HTML is already loaded. doInBackground finds the profile
 * picture URL in a styled div and pairs it with the name given to the constructor. onPostExecute,
 * on the UI thread, dismisses the progress HUD and calls onSuccess with the User, or calls onError
 * when no picture URL was found or parsing failed. The context must be an Activity.
 */
package bravevex.singdownloader.forsmule.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import bravevex.singdownloader.forsmule.model.User;

public class ParseUserURLAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    private OnTaskComplete listener;
    KProgressHUD hud;
    private User userSing;
    private String name = "";

    public static interface OnTaskComplete {

        void onSuccess(Object user);
        void onError();

    }

    /**
     * The name is not parsed from the page; it is copied into the User as given.
     */
    public ParseUserURLAsyncTask(Context context,String name, OnTaskComplete listener) {
        this.listener = listener;
        this.context = context;
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(!((Activity)context).isFinishing()){
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Fetching User")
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

            Document doc = Jsoup.parse(params[0]);
            Elements content = doc.select("div[class=_jpy3xdb]");
            String imageLink = "";
            for(Element e1 : content){
                // the profile picture URL sits inside the inline style's url("...")
                String value = e1.attr("style");
                try {
                    imageLink = value.substring(value.indexOf("https://"), value.indexOf("\")"));
                    Log.e("content", imageLink);
                }catch(Exception e){
                    imageLink = "";
                }
            }
            // The User exists only when a non-empty picture URL was found, so a null userSing
            // leads to onError.
            if(imageLink != null && imageLink.length() > 0) {
                userSing = new User();
                userSing.setName(name);
                userSing.setProfilePic(imageLink);
            }


        }catch (Throwable e){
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
        if(listener != null){
            if(userSing != null) {

                listener.onSuccess(userSing);

            }else
                listener.onError();

        }
    }


}
