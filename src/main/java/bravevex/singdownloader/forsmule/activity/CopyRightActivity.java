/*
 * One layout serves two texts. The isPrivacy extra picks the toolbar title and the body string
 * together, and intentToCopyRightActivity is how callers set that extra.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;


import bravevex.singdownloader.forsmule.R;

/**
 * Shows the copyright notice, or the privacy policy when opened with isPrivacy true.
 */
public class CopyRightActivity extends BaseActivity {
    private static final String KEY_IS_PRIVACY = "isPrivacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        boolean isPrivacy = getIntent().getBooleanExtra(KEY_IS_PRIVACY, false);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(isPrivacy ? R.string.privacy : R.string.copyright);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.txtContent)).setText(isPrivacy ? R.string.privacy_text : R.string.copyright_text);
    }

    public static void intentToCopyRightActivity(Activity activity, boolean isPrivacy) {
        Intent intent = new Intent(activity, CopyRightActivity.class);
        intent.putExtra(KEY_IS_PRIVACY, isPrivacy);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only finishes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
