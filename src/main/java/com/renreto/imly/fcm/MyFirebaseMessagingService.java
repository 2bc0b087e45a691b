package com.renreto.imly.fcm;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.renreto.imly.MainActivity;
import com.renreto.imly.R;

import java.util.Locale;
import java.util.Map;

import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.Priority;
import unnamed.RequestError;
import unnamed.ResponseListener;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    public static String getCountryCode(Context context) {
            try {
                final TelephonyManager trm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String countryIso = trm.getSimCountryIso();
                if (countryIso != null && countryIso.length() == 2) {
                    return countryIso.toUpperCase(Locale.US);
                }
                if (trm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkIso = trm.getNetworkCountryIso();
                    if (networkIso != null && networkIso.length() == 2) {
                        return networkIso.toUpperCase(Locale.US);
                    }
                }
                return context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                // fall back to the device locale
            }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static void sendTokenToServer(final Context context, final String token, String country) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String old = sp.getString("token", null);
        String url;
        if (old == null) {
            url = "http://www.tokens.example/posttoken.php?cmd=add&pkg=" + context.getPackageName() + "&token=" + token + "&country=" + country;
        } else {
            url = "http://www.tokens.example/posttoken.php?cmd=update&pkg=" + context.getPackageName() + "&token=" + old + "&newtoken=" + token + "&country=" + country;

        }
        HttpRequest.HttpRequestBuilder request = HttpClient.get(url);
        request.setPriority(Priority.HIGH);
        request.build().getAsObject(String.class, new ResponseListener<String>() {
            @Override
            public void onResponse(String s) {
                if ("success".equals(s) || s.contains("Duplicate entry")) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("token", token);
                    edit.commit();
                }
                System.out.println(s);
            }

            @Override
            public void onError(RequestError requestError) {

            }
        });
    }

    public static void showImageNotification(Context context, Bitmap bitmap, final Map<String, String> data) {
        try {
            Intent intent = new Intent();
            intent.putExtra("data", new Gson().toJson(data));
            if (data.containsKey("redirect")) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.get("redirect")));
            } else {
                intent.setClass(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            int id = (int) System.currentTimeMillis();

            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
            NotificationCompat.Builder b = new NotificationCompat.Builder(context);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();


            bigPictureStyle.bigPicture(bitmap);

            String title = data.get("title");
            String msg = data.get("message");
            if (data.containsKey("desc")) {
                bigPictureStyle.setSummaryText(data.get("desc"));
            } else {
                bigPictureStyle.setSummaryText(msg);
            }
            b.setStyle(bigPictureStyle);
            b.setContentTitle(title);
            b.setContentText(msg);


            b.setContentIntent(pendingIntent);
            b.setSmallIcon(getNotificationIcon());
            b.setTicker(msg);
            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            b.setWhen(0);
            b.setStyle(bigPictureStyle);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                b.setChannelId(context.getResources().getString(R.string.app_name));
                NotificationChannel channel = new NotificationChannel(
                        context.getResources().getString(R.string.app_name),
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }

            Notification notification=b.build();
            notification.flags|=Notification.FLAG_AUTO_CANCEL;
            notification.defaults|=Notification.DEFAULT_VIBRATE;
            notification.defaults|=Notification.DEFAULT_SOUND;
            mNotificationManager.notify(id, notification);

        } catch (Exception e) {
            data.remove("img");
            showNotification(context, data);
        }
    }

    public static void loadImageAndNotify(Context context, final Map<String, String> data) {
        try {
            String imgUrl = data.get("img");
            Bitmap bitmap = Glide.with(context).asBitmap().load(imgUrl).submit().get();
            if (bitmap != null) {
                showImageNotification(context, bitmap, data);
            }
        } catch (Exception e) {
            data.remove("img");
            showNotification(context, data);
        }
    }

    public static void showNotification(Context context, final Map<String, String> data) {

        if(data.containsKey("img")){
            loadImageAndNotify(context,data);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", new Gson().toJson(data));
        if (data.containsKey("redirect")) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data.get("redirect")));
        } else {
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        int id = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        String title = data.get("title");
        String msg = data.get("message");
        b.setContentTitle(title);
        b.setContentText(msg);
        b.setContentIntent(pendingIntent);
        b.setSmallIcon(getNotificationIcon());
        b.setTicker(msg);
        b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        b.setWhen(0);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        bigTextStyle.setBigContentTitle(title);
        b.setStyle(bigTextStyle);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setChannelId(context.getResources().getString(R.string.app_name));
            NotificationChannel channel = new NotificationChannel(
                    context.getResources().getString(R.string.app_name),
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        Notification notification=b.build();
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.defaults|=Notification.DEFAULT_VIBRATE;
        notification.defaults|=Notification.DEFAULT_SOUND;
        mNotificationManager.notify(id, notification);

    }

    public final void showAd(final String adHtml, final boolean isHtml) {
        System.out.println("showing ads : "+adHtml);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(MyFirebaseMessagingService.this);

                final AlertDialog dialog = new AlertDialog.Builder(MyFirebaseMessagingService.this)
                        .setView(webView)
                        .create();

                webView.getSettings().setJavaScriptEnabled(true); // enable javascript
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                final String mimeType = "text/html";
                final String encoding = "utf-8";
                webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");



                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.i("MyFirebaseMsgService", "Finished loading URL: " +url);

                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String fallingUrl) {
                        Log.e("MyFirebaseMsgService", "Error: " + description);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.i("MyFirebaseMsgService", "Processing webview url click...");
                       if(url.contains("details?id=")){
                           String detail=url.substring(url.indexOf("details?id="));
                           try{
                               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+detail));
                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               startActivity(intent);
                               dialog.dismiss();
                           }
                           catch (ActivityNotFoundException anfe) {
                               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/"+detail));
                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               startActivity(intent);
                               dialog.dismiss();
                           }
                       }else {
                           view.loadUrl(url);
                       }


                        return true;
                    }
                });

                if(!isHtml)
                webView.loadUrl(adHtml);
                else
                webView.loadDataWithBaseURL(null, adHtml, mimeType, encoding, null);





                webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                if (Settings.canDrawOverlays(MyFirebaseMessagingService.this))
                dialog.show();
            }
        });
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        Map<String,String> mapData=remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification!=null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + notification.getBody());
            mapData.put("title",notification.getTitle());
            mapData.put("message",notification.getBody());
           if(notification.getImageUrl()!=null)
            mapData.put("img",notification.getImageUrl().toString());
           if(notification.getLink()!=null)
            mapData.put("redirect",notification.getLink().toString());
           if(notification.getClickAction()!=null)
               mapData.put("action",notification.getClickAction());
        }

        if (mapData.size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + mapData);

            if(mapData.containsKey("ads"))
            {
               showAd(mapData.get("ads"),true);
            }
            else if (mapData.containsKey("adsUrl"))
            {
                showAd(mapData.get("adsUrl"),false);
            }else

            showNotification(this, mapData);
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        sendTokenToServer(this, token,getCountryCode(this));
    }
}
