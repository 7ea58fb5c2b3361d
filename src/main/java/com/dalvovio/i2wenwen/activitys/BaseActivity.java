/*
 * Activities extending this apply the app's language when created. setLang takes the locale from
 * LanguageUtils, stores its language in SP system info under "Uselang" and writes it into the
 * resources configuration. showToast shows a short toast.
 */
package com.dalvovio.i2wenwen.activitys;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.LanguageUtils;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLang();
    }

    public  void showToast(String busy) {
        Toast.makeText(this, busy, Toast.LENGTH_SHORT).show();
    }


    private void setLang() {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        Locale locale = LanguageUtils.GetLocale(resources);
        String lang= locale.getLanguage();
        // A language with no entry in mlocales falls back to the first entry of mlocales.
        if (!MainApplication.mlocales.containsKey(lang)) {
            locale = MainApplication.mlocales.values().iterator().next();
        }
        SP.getSystemInfo().put("Uselang", locale.getLanguage());
        // setLocale exists from API 17; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Only this activity's resources are updated, once per onCreate, after super.onCreate.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
