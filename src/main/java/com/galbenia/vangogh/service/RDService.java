/*
 * A bound service whose binder answers one question: given two JSON arrays of filesystem paths,
 * which arrays name at least one file that exists. The answer is packed into bit flags. onBind
 * hands out the same binder instance for every bind, and the other lifecycle methods just defer to
 * Service.
 */
package com.galbenia.vangogh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnera.RootCheckApi;
import com.selnera.StringUtils;

import java.io.File;

import org.json.JSONArray;

public class RDService extends Service {

    private final RootCheckApi.RootCheckStub binder = new RootCheckApi.RootCheckStub() {
        // bit 0: a path of the first list exists; bit 1: a path of the second list exists
        @Override
        public int detect(String suStrings, String allStrings) {
            // Worked values: a hit in only the first list gives 1, a hit in only the second gives
            // 2, hits in both give 3, and no hits or two empty strings give 0.
            int result = 0;
            File file;
            // A parse failure in this block is swallowed and leaves bit 0 clear, but the second
            // list is still checked.
            try {
                if (StringUtils.isNotEmpty(suStrings)) {
                    JSONArray suJsonArray = new JSONArray(suStrings);
                    for (int i = 0; i < suJsonArray.length(); i++) {
                        String path = suJsonArray.getString(i);
                        file = new File(path);
                        if (file.exists()) {
                            // A plain assignment works because no bit can be set yet at this
                            // point.
                            result = 1;
                            // Stops at the first existing path, so the paths after it are not
                            // checked.
                            break;
                        }
                    }
                }
            } catch (Throwable e) {}

            try {
                if (StringUtils.isNotEmpty(allStrings)) {
                    JSONArray allJsonArray = new JSONArray(allStrings);
                    for (int i = 0; i < allJsonArray.length(); i++) {
                        String path = allJsonArray.getString(i);
                        file = new File(path);
                        if (file.exists()) {
                            // OR keeps bit 0 from the first list while setting bit 1.
                            result |= 1 << 1;
                            break;
                        }
                    }
                }

            } catch (Throwable e) {}
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { 
        return super.onStartCommand(intent, flags, startId); 
    }
}
