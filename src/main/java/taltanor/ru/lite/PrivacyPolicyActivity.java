/*
 * Shows a web page in a WebView under a toolbar whose colours follow the theme mode stored through
 * ThemeHelper. onCreate loads the page, installs the toolbar as the action bar with an up arrow,
 * and then recolours it. The back key and the up arrow both end in onBackPressed, which reports
 * the screen as closed to ScreenTracker.
 */
package taltanor.ru.lite;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import taltanor.ru.lite.util.LinkWebViewClient;
import taltanor.ru.lite.util.ScreenTracker;
import taltanor.ru.mathlibrary.ThemeHelper;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView;
    private Toolbar toolbar;

    /**
     * Standard mode gives a clrDarkBackground toolbar with a white title and a white-tinted
     * navigation icon. getNavigationIcon must return non-null here, so this has to run after
     * onCreate enables home-as-up.
     */
    private void applyStandardTheme() {
        this.toolbar.setBackgroundColor(getResources().getColor(R.color.clrDarkBackground));
        this.toolbar.setTitleTextColor(Color.WHITE);
        this.toolbar.getNavigationIcon().setColorFilter(this.toolbar.getContext().getResources().getColor(R.color.clrWhite), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Only dark and standard are matched; any other mode leaves the toolbar with its layout
     * colours.
     */
    private void applyTheme(ThemeHelper.ThemeMode themeMode) {
        if (themeMode == ThemeHelper.ThemeMode.dark) {
            applyDarkTheme();
        } else if (themeMode == ThemeHelper.ThemeMode.standard) {
            applyStandardTheme();
        }
    }

    /**
     * Dark mode gives a white toolbar with a black title and icon, the reverse of
     * applyStandardTheme.
     */
    private void applyDarkTheme() {
        this.toolbar.setBackgroundColor(Color.WHITE);
        this.toolbar.setTitleTextColor(Color.BLACK);
        this.toolbar.getNavigationIcon().setColorFilter(this.toolbar.getContext().getResources().getColor(R.color.clrBlack), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ScreenTracker.onScreenClosed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        this.webView = findViewById(R.id.privacy_policy_web_view);
        this.webView.setWebViewClient(new LinkWebViewClient());
        this.webView.loadUrl("https://t.me/example_contact");

        // Enabling home-as-up below is what puts a navigation icon on the toolbar, so applyTheme,
        // which tints that icon, has to come after these calls.
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.toolbar_title);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        applyTheme(ThemeHelper.getThemeMode(getApplicationContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; routing it through onBackPressed keeps the
        // ScreenTracker call in one place.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
