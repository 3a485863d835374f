package ui;

import aai.liveness.activity.LivenessActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.liveness.detect.LivenessSdk;

import com.galrinix.android.own.R;

import options.InitOptions;

/**
 * The app's start: initialises the SDK, hands it the licence and opens the liveness screen where
 * the licence check passes; where it refuses, the screen shows the check's answer.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitOptions options = new InitOptions();
        options.regionCode = getResources().getInteger(R.integer.region_code);
        LivenessSdk.init(options, getApplication());
        String answer = LivenessSdk.setLicenseAndCheck(getString(R.string.license));
        if (TextUtils.isEmpty(answer)) {
            startActivity(new Intent(this, LivenessActivity.class));
            finish();
            return;
        }
        TextView message = new TextView(this);
        message.setText(getString(R.string.license_refused, answer));
        setContentView(message);
    }
}
