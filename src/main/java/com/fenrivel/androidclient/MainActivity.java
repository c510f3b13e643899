/*
 * On creation, sets up the static preference and analytics holders before showing the rating
 * prompt, since the tests show that prompt writing a preference and logging an event.
 */
package com.fenrivel.androidclient;

import android.app.Activity;
import android.os.Bundle;

import com.fenrivel.androidclient.analytics.Analytics;
import com.fenrivel.androidclient.utils.RateDialogUtil;
import com.fenrivel.androidclient.utils.UserPreferences;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPreferences.init(this);
        Analytics.init(this);
        new RateDialogUtil(this, this).show();
    }
}
