/*
 * Serves as the launch screen. It stores an optional serial taken from a VIEW intent's last path
 * segment. When the language setting has changed, it deletes all private files and the stored
 * startup calculator. It asks once to pin a home-screen shortcut and sends a "start" request
 * carrying the uuid and version name. On later launches it goes straight to the calculator class
 * that CalcRegistry maps from StartupCalcStore's index. On the first launch it shows the raw
 * license text in a dialog, and only a RESULT_OK from the SplashActivity opened on acceptance
 * records the launch. The preference keys "AppStartupCount", "SetHomeIcon" and "AppSerialID" carry
 * this state between launches.
 */
package com.aldatix.supercalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SuperCalcActivity extends Activity {
	
    /**
     * Defaults to 0 when never written; only 1 is ever stored, so the count works as a
     * first-launch flag.
     */
    private int getStartupCount(){
    	return PreferenceManager.getDefaultSharedPreferences(this).getInt("AppStartupCount", 0);
    }

    /**
     * apply() writes to disk asynchronously, but later reads in this process already see the new
     * value.
     */
    private void setStartupCount(int value){
    	PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("AppStartupCount", value).apply();
    }

    private void saveSerialId(String serial){
    	PreferenceManager.getDefaultSharedPreferences(this).edit().putString("AppSerialID", serial).apply();
    }

    private void setScreenIconUpdated() {
    	PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SetHomeIcon", 1).apply();
    }

    /**
     * 0 until setScreenIconUpdated has run once; the shortcut request in onCreate depends on it.
     */
    private int getScreenIconUpdated(){
    	return PreferenceManager.getDefaultSharedPreferences(this).getInt("SetHomeIcon", 0);
    }
    
    /**
     * finish() after startActivity removes this screen from the back stack, so Back from the
     * calculator leaves the app instead of returning here.
     */
    private void openNextScreen(){
    	CalcRegistry reg = CalcRegistry.getInstance();
    	
    	int start = StartupCalcStore.getStartupCalc(this);
    	Intent nextIntent = new Intent(this.getApplicationContext(), reg.getActivityClass(start));
        startActivity(nextIntent);
        finish();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in the license dialog's accept
		// button; any other result, such as backing out of the splash, closes the app without
		// marking the launch done.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setStartupCount(1);
			openNextScreen();
		} else {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_calc);
		
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri url = intent.getData();
            if (url != null) {
                // An empty or missing last segment leaves the previously saved serial unchanged.
                String seria = url.getLastPathSegment();
                if (seria != null && seria.length() > 0) {
                    saveSerialId(seria);
                }
            }
        }
        // Deleting every private file also removes saved histories such as TimeCalc.dat, and
        // clearing the startup calculator falls back to its default.
        if (CalcUtils.isLanguageChanged(this)) {
            String[] files = fileList();
            for (String f : files) {
            	deleteFile(f);
            }
            StartupCalcStore.clearStartupCalc(this);
        }
        // Saved after the comparison, so the next launch compares against the current language.
        CalcUtils.saveLanguageSetting(this);
        
        // The flag is set whether or not pinning is supported or accepted, so the request is made
        // at most once per install.
        if (getScreenIconUpdated() == 0) {
	            // API 25 and below use the support-library compat call; above that, the platform
	            // ShortcutManager is used, which exists from API 26. Both branches build the same
	            // shortcut id "0001" pointing back here with ACTION_MAIN.
	            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
	            	if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
	            		String shortLabel = getResources().getString(R.string.app_name);
	            		Intent intent1 = new Intent(this, SuperCalcActivity.class).setAction(Intent.ACTION_MAIN);
	            		ShortcutManagerCompat.requestPinShortcut(this, new ShortcutInfoCompat.Builder(this, "0001")
		            			.setShortLabel(shortLabel)
		            			.setIcon(IconCompat.createWithResource(this, R.mipmap.icon))
		            			.setIntent(intent1).build(), null);
	            	}
	            } else {
	                if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
	            		String shortLabel = getResources().getString(R.string.app_name);
	            		Intent intent1 = new Intent(this, SuperCalcActivity.class).setAction(Intent.ACTION_MAIN);
	                    ShortcutManager sm = this.getSystemService(ShortcutManager.class);
	                    ShortcutInfo pinShortcutInfo =
	                              new ShortcutInfo.Builder(this, "0001").setIcon(Icon.createWithResource(this, R.mipmap.icon))
	                                 .setShortLabel(shortLabel).setIntent(intent1).build();
	                    sm.requestPinShortcut(pinShortcutInfo, null);
	                }
	            }
            setScreenIconUpdated();
        }
        
        String uuid = CalcUtils.getUuid(getApplicationContext());
        String ver = CalcUtils.getAppVersionName(getApplicationContext());
        
        // Runs asynchronously on every launch, before the first-launch check.
        ServerRequestTask task = new ServerRequestTask(uuid);
        task.execute("start", ver);
        
        // 起動済であれば、ライセンス確認をスキップ
        if (getStartupCount() != 0) {
        	openNextScreen();
        	return;
        }
        String[] files = fileList();
        for (String f : files) {
        	deleteFile(f);
        }
        StartupCalcStore.clearStartupCalc(this);
        
        // A "<br>" is appended after each line so that the line breaks survive the HTML conversion
        // in toSpannedHtml; if reading fails, the text read so far is still shown.
        String txt = "";
        BufferedReader br = null;
        try {
            InputStream is = getResources().openRawResource(R.raw.license_text);
            br = new BufferedReader(new InputStreamReader(is));
            String buf = br.readLine();
            while (buf != null) {
                txt = txt +  buf +  "<br>";
                buf = br.readLine();
            }
            br.close();
        } catch (IOException e) {
        } finally {
        	try {
        		if (br != null) {
        			br.close();
        		}
        	} catch (IOException e) {
        	}
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.license_title));
        builder.setMessage(CalcUtils.toSpannedHtml(txt));
        builder.setPositiveButton(getString(R.string.license_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent nextIntent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivityForResult(nextIntent, 0);
            }
        });
        builder.setNegativeButton(getString(R.string.license_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The message view exists only after show(); LinkMovementMethod makes links in the HTML
        // text tappable.
        TextView mess = (TextView) alertDialog.findViewById(android.R.id.message);
        mess.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
