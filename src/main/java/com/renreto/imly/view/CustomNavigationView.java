/*
 * A navigation drawer that inflates a panel with three social-link buttons and a grid of other
 * apps loaded as a JSON list from a remote server. After construction, initDrawer must be called:
 * it stores the DrawerLayout that every button handler closes, then requests the list. On success,
 * the list is stripped of this app's own package, shown, cached in default SharedPreferences under
 * "more", and the drawer opens once on first run. On failure, the grid is rebuilt from that cache.
 * Tapping a grid item goes through isPackageInstalled, launchApp and openPlayStore to either start
 * the app or show its store page.
 */
package com.renreto.imly.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.renreto.imly.R;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.JsonArrayListener;
import unnamed.MoreAppsAdapter;
import unnamed.Priority;
import unnamed.RequestError;

public class CustomNavigationView extends NavigationView implements AdapterView.OnItemClickListener {
    /**
     * Stays null until one of the initDrawer callbacks builds it, so onItemClick ignores taps
     * before a list has loaded, and each load replaces it.
     */
    public MoreAppsAdapter adapter;

    /**
     * Null until initDrawer runs, yet openFacebook, openTwitter and openGooglePlus each call
     * closeDrawer on it, so initDrawer has to come first.
     */
    public DrawerLayout drawerLayout;

    /**
     * Every constructor ends in initViews, so the panel and button listeners exist whichever way
     * the view is created.
     */
    public CustomNavigationView(Context context) {
        super(context);
        initViews();
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        // With this view as the root, the inflated layout is attached as its child, which is why
        // the findViewById calls below can find the buttons.
        LayoutInflater.from(getContext()).inflate(R.layout.moreapps, this);

        findViewById(R.id.facebook).setOnClickListener(this::openFacebook);
        findViewById(R.id.twitter).setOnClickListener(this::openTwitter);
        findViewById(R.id.gplus).setOnClickListener(this::openGooglePlus);
    }

    /**
     * Counts only a connected network.
     */
    public final boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only path to false. The returned info is discarded; only whether the lookup
     * succeeded matters.
     */
    public final boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void initDrawer(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;

        // Hidden until a fresh or cached list is shown. If the request fails and nothing is
        // cached, it stays hidden.
        findViewById(R.id.moreAppsLayout).setVisibility(GONE);
        // Fetch the app list; on failure fall back to the cached copy
        HttpRequest.HttpRequestBuilder requestBuilder = HttpClient.get("http://apps.example/adlist.php?time=" +
                System.currentTimeMillis());
        // The current time appended to the URL above makes each request address distinct.
        requestBuilder.setPriority(Priority.IMMEDIATE);
        requestBuilder.build().getAsJsonArray(new JsonArrayListener() {
            @Override
            public void onResponse(JSONArray response) {
                // A null response skips everything, leaving the grid hidden and the cache
                // unchanged.
                if (response != null) {
                    JSONArray apps = new JSONArray();
                    try {
                        // Copies each entry whose "pkg" differs from this app's package name. For
                        // example, four entries with one matching this app yield a three-entry
                        // array.
                        for (int i = 0; i < response.length(); i++) {
                            if (!response.optJSONObject(i).optString("pkg").equals(getContext().getPackageName()))
                                apps.put(response.optJSONObject(i));
                        }
                        // Reached only if the whole loop finished. Any exception, such as an entry
                        // that is not an object, leaves response as the unfiltered array.
                        response = apps;
                    } catch (Exception ignored) {
                    }
                    View moreAppsLayout = findViewById(R.id.moreAppsLayout);
                    moreAppsLayout.setVisibility(VISIBLE);
                    GridView gridView = moreAppsLayout.findViewById(R.id.grid);
                    adapter = new MoreAppsAdapter(getContext(), response);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(CustomNavigationView.this);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Stores the shown list as a string so that onError can parse it back when a
                    // later request fails.
                    preferences.edit().putString("more", response.toString()).apply();

                    // The flag reads true while absent, so only the first successful load opens
                    // the drawer. It is then set to false so later loads leave the drawer closed.
                    if (preferences.getBoolean("isFirstTime", true)) {
                        preferences.edit().putBoolean("isFirstTime", false).apply();
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            }

            @Override
            public void onError(RequestError requestError) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Without a previously cached "more" value, nothing is shown.
                if (preferences.contains("more")) {
                    try {
                        // A cached string that does not parse throws JSONException inside this
                        // try, leaving the grid hidden.
                        JSONArray response = new JSONArray(preferences.getString("more", "[]"));
                        View moreAppsLayout = findViewById(R.id.moreAppsLayout);
                        moreAppsLayout.setVisibility(VISIBLE);
                        GridView gridView = moreAppsLayout.findViewById(R.id.grid);
                        adapter = new MoreAppsAdapter(getContext(), response);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(CustomNavigationView.this);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * getLaunchIntentForPackage gives null for a package with no launchable activity, which
     * returns false. Any exception while starting it also returns false, which lets onItemClick
     * fall back to the store page.
     */
    public final boolean launchApp(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent;

        try {
            intent = packageManager.getLaunchIntentForPackage(packagename);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void openFacebook(View view) {
        // Closes the drawer before leaving the screen. The intent is first pinned to the native
        // app's package, and if no activity handles it, the same page opens as a web link instead.
        drawerLayout.closeDrawer(GravityCompat.START);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/ExampleStudio.apps"));
            intent.setPackage("com.facebook.katana");
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/ExampleStudio.apps/")));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // Items are the JSON objects the adapter was built from, and "pkg" names the target
            // app's package.
            JSONObject obj = (JSONObject) adapter.getItem(position);
            String pkg = obj.optString("pkg");
            // An installed app is started, falling back to its store page if launching fails. An
            // app that is not installed goes straight to the store page.
            if (isPackageInstalled(pkg, getContext())) {
                if (!launchApp(getContext(), pkg)) {
                    openPlayStore(getContext(), pkg);
                }
            } else {
                openPlayStore(getContext(), pkg);
            }
        }
    }

    /**
     * This handler has no fallback: if nothing can open the link, the tap only closes the drawer.
     */
    public final void openGooglePlus(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://plus.google.com/u/0/100000000000000000000")));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public final void openPlayStore(Context context, String packagename) {
        // With no connected network, a toast is shown and no store intent is started.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, "Please enable your data connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Tries the store app's market scheme first; if no activity handles it, the same package
        // id is opened as a web store address.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    /**
     * Like openGooglePlus, the tap only closes the drawer when no activity can open the profile
     * link.
     */
    public final void openTwitter(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://twitter.com/ExampleStudio")));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
