package com.renreto.imly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renreto.imly.view.CustomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {

    /**
     * Kept across both launches in a test; the "more" key holds the cached app list.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity activity;
    private CustomNavigationView drawer;

    private void start(boolean waitForApps) throws Exception {
        activity = launch();
        drawer = activity.findViewById(R.id.navigation);
        if (waitForApps) {
            // The adapter appears only once a list arrived, from the server or from the cache.
            waitFor(() -> drawer.adapter != null);
        } else {
            // With nothing to wait for, the failed fetch is given a fixed 500 ms to end.
            Thread.sleep(500);
            idle();
        }
    }

    private boolean isOpen() {
        // Settles first so an open or close still sliding is read at its end.
        return settle(activity).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void theServedAppsButThisOneAreShownAndCachedAndOnlyTheFirstFetchOpensTheDrawer() throws Exception {
        start(true);
        // Two apps: the served list without this app's own package, as the cached list below also
        // shows.
        assertEquals(2, drawer.adapter.getCount());
        assertEquals("com.example.notes", ((JSONObject) drawer.adapter.getItem(0)).optString("pkg"));
        View cell = drawer.adapter.getView(0, null, activity.findViewById(R.id.grid));
        assertEquals("Notes", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAppsLayout).getVisibility());
        assertTrue(isOpen());
        assertTrue(preferences.getString("more", "").contains("com.example.puzzle"));
        assertFalse(preferences.getString("more", "").contains("com.renreto.imly"));
        // The second launch finds the list already cached, so the drawer stays closed.
        start(true);
        assertFalse(isOpen());
    }

    @Test
    public void withTheServerDownTheCachedListShowsAndWithoutOneTheGridStaysHidden() throws Exception {
        // Stopped before launch and with no cache, nothing fills the grid, so it stays hidden.
        server.stop();
        start(false);
        assertEquals(View.GONE, activity.findViewById(R.id.moreAppsLayout).getVisibility());
        // commit writes synchronously, so the next launch reads this cache.
        preferences.edit().putString("more", "[{\"name\":\"Notes\",\"pkg\":\"com.example.notes\"}]").commit();
        start(true);
        assertEquals(1, drawer.adapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAppsLayout).getVisibility());
        // A list from the cache alone does not open the drawer.
        assertFalse(isOpen());
    }

    @Test
    public void tappingAnAppLaunchesItWhenInstalledElseOpensItsStorePageOrAsksForData() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity makes notes count as installed; puzzle is not, so
        // tapping it goes to its store page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        start(true);
        GridView grid = activity.findViewById(R.id.grid);
        // Arguments are view, position and id; the view may be null here.
        grid.performItemClick(null, 0, 0);
        assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
        // With no active network the store page is not opened and a toast asks for data instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        grid.performItemClick(null, 1, 1);
        assertEquals("Please enable your data connection.", ShadowToast.getTextOfLatestToast());
    }

    private String tap(int button) {
        ((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
        assertTrue(isOpen());
        activity.findViewById(button).performClick();
        assertFalse(isOpen());
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void theSocialButtonsCloseTheDrawerAndOpenTheirPages() throws Exception {
        start(true);
        assertEquals("https://twitter.com/ExampleStudio", tap(R.id.twitter));
        assertEquals("https://plus.google.com/u/0/100000000000000000000", tap(R.id.gplus));
        assertEquals("fb://page/ExampleStudio.apps", tap(R.id.facebook));
        String web = "https://www.facebook.com/ExampleStudio.apps/";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(web, tap(R.id.facebook));
    }
}
