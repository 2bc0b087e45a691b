package com.renreto.imly.fcm;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

public class MyWorker extends Worker {
    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Iterator<Map.Entry<String, Object>> iterator = getInputData().getKeyValueMap().entrySet().iterator();
        Map<String, String> data = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            data.put(next.getKey(), next.getValue().toString());
        }
        try {
            String imgUrl = data.get("img");
            RequestBuilder<Bitmap> r = Glide.with(getApplicationContext()).asBitmap();
            r.load(imgUrl);
            Future<Bitmap> future = r.submit();
            Bitmap bitmap = future.get();
            if (bitmap != null) {
                MyFirebaseMessagingService.showImageNotification(getApplicationContext(), bitmap, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.remove("img");
            MyFirebaseMessagingService.showNotification(getApplicationContext(), data);
        }
        return ListenableWorker.Result.success();
    }
}
