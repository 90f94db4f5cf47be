/*
 * Pairs two string arrays by index: the list shows R.array.language_names, and the tapped position
 * picks the code from R.array.language_codes. The code is saved through UserManager and applied
 * with BaseActivity's changeLanguage. MainActivity is then started on a cleared back stack and
 * this screen closes, so every screen built afterwards applies the saved code in
 * BaseActivity.onCreate.
 */
package bravevex.singdownloader.forsmule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;


import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.utils.UserManager;

/**
 * Lists the languages the app has texts for. The chosen one is stored and applied, and the main
 * screen is opened again so it shows in that language.
 */
public class ChangeLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.change_language);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // position indexes this array directly, so both arrays must keep the same order, and codes
        // must have at least as many entries as names.
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        ListView lstLanguage = findViewById(R.id.lstLanguage);
        lstLanguage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
        lstLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is saved before it is applied because the new MainActivity takes its
                // language from the stored code in BaseActivity.onCreate, not from this screen's
                // locale.
                UserManager.saveUserLanguageCode(ChangeLanguageActivity.this, codes[position]);
                changeLanguage(ChangeLanguageActivity.this, codes[position]);
                Intent intent = new Intent(ChangeLanguageActivity.this, MainActivity.class);
                // CLEAR_TOP finishes any MainActivity already in the task, along with the screens
                // above it, so the main screen is recreated in the new language instead of reused.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    public static void intentToChangeLanguage(Activity activity) {
        activity.startActivity(new Intent(activity, ChangeLanguageActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen and changes no language.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
