package com.renreto.imly.fcm;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class MyWorker extends Worker {
    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, Object> entry : getInputData().getKeyValueMap().entrySet()) {
            data.put(entry.getKey(), entry.getValue().toString());
        }
        try {
            String imgUrl = data.get("img");
            Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(imgUrl).submit().get();
            if (bitmap != null) {
                MyFirebaseMessagingService.showImageNotification(getApplicationContext(), bitmap, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.remove("img");
            MyFirebaseMessagingService.showNotification(getApplicationContext(), data);
        }
        return Result.success();
    }
}
