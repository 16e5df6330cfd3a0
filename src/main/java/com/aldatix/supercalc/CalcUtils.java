package com.aldatix.supercalc;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Utility for each calculators.
 *
 */
public class CalcUtils {

    /**
     * Measure the width of string.
     * @param text Measured string.
     * @param textSize Measured text size.
     * @param typeface Used typeface.
     * @return Width of text.
     */
    public static float measureTextWidth(final String text, final float textSize, final Typeface typeface) {
        // Creates a new Paint on every call, so no state carries over between measurements.
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * Fit the size of string to target width.
     * @param text Measured string.
     * @param width Target width.
     * @param startTextSize When measuring started the initial text size.
     * @param minTextSize Min text size.
     * @param typeface Used typeface.
     * @return Fitted text size.
     */
    public static float fitTextSize(final String text, final int width, final float startTextSize, final float minTextSize, final Typeface typeface) {
        // A zero or negative width gives nothing to fit against, so the start size comes back
        // unchanged.
        if (width <= 0) {
            return startTextSize;
        }

        float textSize = startTextSize;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        float textwidth = paint.measureText(text);
        // Shrinks in 0.5 steps until the text fits or the minimum is reached. Once the size is at
        // or below minTextSize, it is clamped to exactly minTextSize.
        while (width < textwidth) {
            if (minTextSize >= textSize) {
                textSize = minTextSize;
                break;
            }
            textSize -= 0.5;
            paint.setTextSize(textSize);
            textwidth = paint.measureText(text);
        }

        // A further 1.0 is taken off only when the size actually shrank and did not stop at the
        // minimum, and never below it. Example: start 20, fits at 18.5, returns 17.5. If it fits
        // at 20, it returns 20.
        if ((startTextSize != textSize) && (minTextSize != textSize)) {
            textSize = Math.max(minTextSize, textSize - 1.0f);
        }

        return textSize;
    }

    /**
     * Return month name for graph.
     * @param monthAsString month value
     * @return month name
     */
    public static String getMonthName(final String monthAsString) {
        final String englishMonths[] = {
            "January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October",
            "November", "December"
        };

        String monthName = monthAsString;
        if (!isJapaneseLocale()) {
            // The string is converted only outside the Japanese locale, so in Japanese the input
            // comes back as is. Non-numeric input throws NumberFormatException here. "3" gives
            // "March", while "0" or "13" come back unchanged.
            int month = Integer.valueOf(monthAsString);
            if (month > 0 && month < 13) {
                monthName = englishMonths[month - 1];
            }
        }
        return monthName;
    }

    /**
     * Return resource string by name.
     * @param name resouce name
     * @param activity activity
     * @return resource string
     */
    public static String getStringResourceByName(final String name, final Activity activity) {
        String pkg = activity.getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = activity.getResources().getIdentifier(name, "string", pkg);
        return activity.getResources().getString(resId);
    }

    /**
     * Save language setting
     * @param applicationContext activity
     */
    public static void saveLanguageSetting(final Context applicationContext) {
        // The stored value is 1 for the Japanese locale and 0 for every other locale.
        // getLanguageSetting and isLanguageChanged read it with the same meaning.
        int localeIdx = 0;
        if (isJapaneseLocale()) {
            localeIdx = 1;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        pref.edit().putInt("AppLanguage", localeIdx).apply();
    }

    /**
     * Clear the background of the view.
     * @param view Target view to clear the background.
     */
    public static void clearBackground(final View view) {
        if (view != null) {
            ViewCompat.setBackground(view, null);
        }
    }

    /**
     * Set the background of the view.
     * @param view Target view to set the background.
     * @param resourceId Background resource id.
     * @param context Context object
     */
    public static void setBackgroundResource(final View view, final int resourceId, final Context context) {
        Drawable bg = ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
        if (view != null && bg != null) {
            ViewCompat.setBackground(view, bg);
        }
    }

    /**
     * Return current locale setting.
     * @return True means Japanese locale, false means other locales.
     */
    public static boolean isJapaneseLocale() {
        // This is an exact match against ja_JP, so "ja" without a country, or any other region,
        // counts as non-Japanese.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return true;
        }
        return false;
    }

    /**
     * Copy string to clipboard.
     * @param context Context.
     * @param text Copied text.
     * @return True means successful.
     */
    public static boolean copyToClipboard(final Context context, final String text) {
        // Any exception, including a null clipboard service, is reported as false.
        try {
            ClipboardManager clipboard;
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Return whether value string is within specified range.
     * @param valuStr Validated value.
     * @param nIntegerDigits Max digits of integer part.
     * @param nDecimalDigits Max digits of decimal part.
     * @return True means value is within allowable range.
     */
    public static boolean isWithinDigits(final String valuStr, final int nIntegerDigits, final int nDecimalDigits) {
        // Counts characters, not digits: everything before the first '.' is the integer part and
        // everything after it is the decimal part. "123.45" gives 3 and 2, "-12" gives 3 and 0,
        // and "5." gives 1 and 0.
        int intgerPart = valuStr.length();
        int decimalPart = 0;

        if (valuStr.indexOf(".") != -1) {
            intgerPart = valuStr.indexOf(".");
            decimalPart = valuStr.length() - valuStr.indexOf(".") - 1;
        }
        if (intgerPart > nIntegerDigits) {
            return false;
        }
        if (decimalPart > nDecimalDigits) {
            return false;
        }
        return true;
    }

    /**
     * Return language setting
     * @param applicationContext Current application context.
     * @return 0:English 1:Japanese
     */
    public static int getLanguageSetting(final Context applicationContext) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Defaults to 1 (Japanese) when nothing has been saved yet.
        return prefer.getInt("AppLanguage", 1);
    }

    /**
     * Set HTML format string.
     * @param str Source string.
     * @return Converted string.
     */
    @SuppressWarnings("deprecation")
    public static Spanned toSpannedHtml(final String str) {
        // The two-argument fromHtml exists from API 24. Older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(str);
    }

    /**
     * Return regular font path for current locale.
     * @return Asset path for font.
     */
    public static String getRegularFontPath() {
        if (CalcUtils.isJapaneseLocale()) {
            return "fonts/CalculatorGothic.ttf";
        }
        return "fonts/CalculatorGothicEng.ttf";
    }

    /**
     * Return medium weight font path for current locale.
     * @return Asset path for font.
     */
    public static String getMediumFontPath() {
        if (CalcUtils.isJapaneseLocale()) {
            return "fonts/CalculatorGothicMedium.ttf";
        }
        return "fonts/CalculatorGothicEngMedium.ttf";
    }

    /**
     * Return bold font path.
     * @return Asset path for font.
     */
    public static String getBoldFontPath() {
        return "fonts/CalculatorGothicBold.ttf";
    }

    /**
     * Compare the saved language setting with the current OS locale.
     *
     * @param applicationContext activity
     * @return False when the saved language setting equals the current OS locale, true otherwise.
     */
    public static boolean isLanguageChanged(final Context applicationContext) {
        // Any stored value other than 0 or 1 always reports a mismatch.
        switch (getLanguageSetting(applicationContext)) {
        case 0:
            // LanguageSetting is English.
            if (!isJapaneseLocale()) {
                return false;
            }
            break;
        case 1:
            // LanguageSetting is Japanese.
            if (isJapaneseLocale()) {
                return false;
            }
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Return unique ID.
     * @param context Context object.
     * @return Return unique ID.
     */
    public static String getUuid(final Context context) {
        // The lookup order is preferences, then the external file, then a new random UUID.
        // Whichever value is found ends up in both places when storage permission is granted.
        String infoStr = "";
        String uuidStr = "";

        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/ACMESOFT/" + context.getPackageName() + "/info.dat";

        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        infoStr = prefer.getString("UUID", "");

        // An empty stored string counts as no ID.
        if (infoStr.length() > 0) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    File infoFile = new File(filePath);
                    // mkdir creates a single level, so the grandparent is created before the
                    // parent. If either one is missing, the open fails with an IOException, which
                    // is ignored.
                    infoFile.getParentFile().getParentFile().mkdir();
                    infoFile.getParentFile().mkdir();
                    try (FileOutputStream fos = new FileOutputStream(infoFile, false)) {
                        fos.write(infoStr.getBytes());
                    }
                } catch (IOException e1) {
                    // ignore
                }
            }
            // The preference value is returned even when writing the file fails or permission is
            // denied.
            return infoStr;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                File infoFile = new File(filePath);
                // A missing file throws FileNotFoundException, so control falls through to
                // generating a new UUID.
                FileInputStream fis = new FileInputStream(infoFile);
                // The buffer is sized by available(), and non-empty file content is stored to
                // preferences without any other check; an empty file gets a new UUID below.
                byte[] buff = new byte[fis.available()];
                fis.read(buff);
                uuidStr = new String(buff);
                fis.close();

                if (uuidStr.length() > 0) {
                    SharedPreferences.Editor editor = prefer.edit();
                    editor.putString("UUID", uuidStr);
                    editor.apply();
                    return uuidStr;
                }
            } catch (IOException e) {
                // ignore
            }
        }

        // Reached when there is no stored ID and no readable, non-empty file, including when
        // permission is denied.
        uuidStr = UUID.randomUUID().toString();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                File infoFile = new File(filePath);
                infoFile.getParentFile().getParentFile().mkdir();
                infoFile.getParentFile().mkdir();
                try (FileOutputStream fos = new FileOutputStream(infoFile, false)) {
                    fos.write(uuidStr.getBytes());
                }
            } catch (IOException e) {
                // ignore
            }
        }

        SharedPreferences.Editor editor = prefer.edit();
        editor.putString("UUID", uuidStr);
        editor.apply();
        return uuidStr;
    }

    /**
     * Return application version name.
     *
     * @param context the Context
     * @return application version name.
     */
    public static String getAppVersionName(final Context context) {
        // Returned if the package lookup throws NameNotFoundException.
        String versionName = "1.0.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }
        return versionName;
    }
}
