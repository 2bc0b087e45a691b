package com.renreto.imly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.testing.TestWorkerBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.renreto.imly.fcm.MyFirebaseMessagingService;
import com.renreto.imly.fcm.MyWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;
import java.util.concurrent.Executors;

public class PushTest extends AppTest {

    /**
     * Both go through the proxy; PICTURE is served and MISSING fails to load.
     */
    private static final String PICTURE = "http://images.example/files/push.png";
    private static final String MISSING = "http://images.example/files/missing.png";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created anew for each test, so no state carries over.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Keys and values alternate; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /** Receives the message on another thread, as the messaging SDK does. */
    private void receive(RemoteMessage message) throws Exception {
        // get waits and rethrows any failure; idle then runs what the service posted to the main
        // thread.
        Executors.newSingleThreadExecutor().submit(() -> service.onMessageReceived(message)).get();
        idle();
    }

    /** The notification shown, which is taken down for the next. */
    private Notification shown() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected; cancelAll leaves the next call to see only the
        // next one.
        assertEquals(1, all.size());
        app.getSystemService(NotificationManager.class).cancelAll();
        return all.get(0);
    }

    @Test
    public void aTextPushShowsItsTextAndTappingOpensTheAppWithTheDataOrTheRedirect() throws Exception {
        receive(message("title", "Sale", "message", "All stickers free"));
        Notification notification = shown();
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("All stickers free", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("All stickers free", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries the message fields as JSON in "data".
        assertTrue(tap.getStringExtra("data").contains("\"title\":\"Sale\""));

        // A notification-form message: body becomes message, and the link makes the tap a view of
        // the link.
        receive(message("gcm.n.e", "1", "gcm.n.title", "News", "gcm.n.body", "Read it", "gcm.n.link", "https://news.example/"));
        tap = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://news.example/", tap.getDataString());
        assertTrue(tap.getStringExtra("data").contains("\"message\":\"Read it\""));
    }

    @Test
    public void aPushWithAPictureShowsItBigOrItsTextWhenThePictureFails() throws Exception {
        receive(message("title", "New", "message", "Stickers", "img", PICTURE));
        Bitmap picture = (Bitmap) shown().extras.get(Notification.EXTRA_PICTURE);
        // The picture decoded from PICTURE is 200 px wide.
        assertEquals(200, picture.getWidth());
        receive(message("title", "New", "message", "Stickers", "img", MISSING));
        // A failed picture falls back to the big-text style.
        assertEquals("Stickers", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void anAdShowsInAWebViewOverOtherAppsIfAllowedAndAStoreLinkOpensTheStore() throws Exception {
        receive(message("ads", "<b>Try Puzzle</b>"));
        // Without overlay permission no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowSettings.setCanDrawOverlays(true);
        receive(message("ads", "<b>Try Puzzle</b>"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The overlay window type is what shows it over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("<b>Try Puzzle</b>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://store.example/details?id=com.example.puzzle");
        assertEquals("market://details?id=com.example.puzzle", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        receive(message("adsUrl", "https://ads.example/page.html"));
        page = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals("https://ads.example/page.html", shadowOf(page).getLastLoadedUrl());
        // Ads never raise a notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenIsAddedThenUpdatedAndSavedOnlyWhenTheServerTakesIt() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        service.onNewToken("first");
        // The token is saved on another thread only once the server accepts it, hence waitFor.
        waitFor(() -> "first".equals(preferences.getString("token", null)));
        service.onNewToken("second");
        waitFor(() -> "second".equals(preferences.getString("token", null)));
        // The second token replaces the first on the server; the stored value starts with the
        // package name and a space.
        assertEquals(1, server.tokens.size());
        assertTrue(server.tokens.get("second").startsWith("com.renreto.imly "));

        // Removing the saved token makes the same token be sent again.
        preferences.edit().remove("token").commit();
        service.onNewToken("second");
        waitFor(() -> "second".equals(preferences.getString("token", null)));

        preferences.edit().putString("token", "unknown").commit();
        // The server does not know "unknown", so the update fails and nothing is saved; with no
        // change to wait for, a fixed sleep is used.
        MyFirebaseMessagingService.sendTokenToServer(app, "third", "FR");
        Thread.sleep(500);
        idle();
        assertEquals("unknown", preferences.getString("token", null));
        assertFalse(server.tokens.containsKey("third"));
    }

    private void work(String... keysAndValues) throws Exception {
        Data.Builder input = new Data.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            input.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        MyWorker worker = TestWorkerBuilder.from(app, MyWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(input.build()).build();
        // doWork runs off the main thread; get waits for it.
        Executors.newSingleThreadExecutor().submit(worker::doWork).get();
    }

    @Test
    public void myWorkerShowsItsPictureOrTextWhenThereIsNoneOrItFails() throws Exception {
        work("title", "Hi", "message", "Picture", "img", PICTURE);
        assertEquals(200, ((Bitmap) shown().extras.get(Notification.EXTRA_PICTURE)).getWidth());
        work("title", "Hi", "message", "Text only");
        assertEquals("Text only", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        work("title", "Hi", "message", "Lost picture", "img", MISSING);
        assertEquals("Lost picture", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void glideTakesItsDefaultOptionsFromMyGlideModule() {
        // MyGlideModule makes ARGB_8888 the default decode format.
        assertEquals(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).getOptions(),
                Glide.with(app).asBitmap().getOptions());
    }

    @Test
    public void theCountryComesFromTheSimThenTheNetworkUnlessCdmaThenTheLocale() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The last fallback is the locale's country.
        String locale = app.getResources().getConfiguration().locale.getCountry();
        telephony.setSimCountryIso("fr");
        telephony.setNetworkCountryIso("de");
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("FR", MyFirebaseMessagingService.getCountryCode(app));
        // An empty SIM country falls back to the network country.
        telephony.setSimCountryIso("");
        assertEquals("DE", MyFirebaseMessagingService.getCountryCode(app));
        // On CDMA the network country is skipped for the locale.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals(locale, MyFirebaseMessagingService.getCountryCode(app));
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // A code of three letters is not taken.
        telephony.setNetworkCountryIso("xyz");
        assertEquals(locale, MyFirebaseMessagingService.getCountryCode(app));
        // The checks above only tell the sources apart when the locale is not DE.
        assertNotEquals("DE", locale);
    }
}
