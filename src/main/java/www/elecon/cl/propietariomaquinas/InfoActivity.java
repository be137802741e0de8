/*
 * Info screen reached from the navigation drawer: it shows the app name resource and the build's
 * version name, and its action bar Up arrow closes it.
 */
package www.elecon.cl.propietariomaquinas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Opened from the drawer's Info item: shows the app's name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Info");
        ((TextView) findViewById(R.id.InfoNombre)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.InfoVersion)).setText("Versión " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home, so finishing returns to whichever screen
        // opened this one rather than starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
