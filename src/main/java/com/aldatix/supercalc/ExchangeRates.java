/*
 * Keeps an n×n conversion table, with one fetch time per column, indexed by the currency codes
 * read from the raw exchange_table resource. fetchRates fills the columns one at a time and
 * replaces a column only when the server reply gives a valid rate for every known code.
 * isRateFresh lets callers skip columns fetched within the last hour. The table is updated in
 * place, so every holder of this object sees a new column once it is written.
 */
package com.aldatix.supercalc;

import android.content.Context;

import com.aldatix.supercalcGp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Rate table shared through ExchangeRateFetcher and saved as ExchangeRate.dat.
 * rates[t][s] converts currency s into t; timestamps[s] is when column s was fetched.
 */
public class ExchangeRates implements Serializable {

    private static final long serialVersionUID = 1L;

    // A column younger than this (1 h) is not fetched again.
    private static final long FRESH = 60 * 60 * 1000L;

    public double[][] rates;
    public Calendar[] timestamps;
    /**
     * Maps each code to its index for both rows and columns. The constructor assigns indexes in
     * the order the codes appear.
     */
    public HashMap<String, Integer> indexByCode;

    /**
     * The empty table: codes from line 7 of exchange_table, 1 on the diagonal, 0 elsewhere, every
     * column dated 2000-01-01 so that none is fresh.
     */
    public ExchangeRates(Context c) {
        String[] codes = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(c.getResources().openRawResource(R.raw.exchange_table)));
            // The first six lines are skipped unread. Only the seventh is used, and its order
            // fixes every index.
            for (int i = 0; i < 6; i++) {
                br.readLine();
            }
            codes = br.readLine().split(",");
        } catch (IOException e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        int n = codes.length;
        indexByCode = new HashMap<String, Integer>();
        rates = new double[n][n];
        timestamps = new Calendar[n];
        for (int i = 0; i < n; i++) {
            indexByCode.put(codes[i], i);
            rates[i][i] = 1;
            timestamps[i] = Calendar.getInstance();
            // clear() before set drops the current time of day, so the stamp is midnight of that
            // date in the default time zone.
            timestamps[i].clear();
            timestamps[i].set(2000, Calendar.JANUARY, 1);
        }
    }

    public int getCurrencyCount() {
        return rates.length;
    }

    public boolean isRateFresh(int i) {
        // A column that was never fetched keeps the constructor's date, so it is not fresh.
        return System.currentTimeMillis() - timestamps[i].getTimeInMillis() < FRESH;
    }

    /**
     * Fetches column i from GET &lt;exchange_rate_url&gt;rates?base=&lt;code i&gt;, whose reply holds one
     * "CODE,RATE" line per currency (units of CODE per 1 unit of the base). Runs on the worker.
     * Returns 1 updated, 0 no update (404, a code missing, a bad number), 2 aborted (no activity),
     * 3 retry (I/O error, timeout, other status).
     */
    public int fetchRates(int i, int timeoutMs) {
        CalcActivity activity = ExchangeRateFetcher.getInstance().activity;
        if (activity == null) {
            return 2;
        }
        String base = null;
        // The reverse lookup scans every entry. If no code has index i, base stays null and the
        // URL ends in "base=null".
        for (Map.Entry<String, Integer> e : indexByCode.entrySet()) {
            if (e.getValue() == i) {
                base = e.getKey();
            }
        }

        HttpURLConnection con = null;
        try {
            URL url = new URL(activity.getString(R.string.exchange_rate_url) + "rates?base=" + base);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return 0;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return 3;
            }

            // Boxed, so a code missing from the reply stays null and is caught below.
            Double[] column = new Double[rates.length];
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines with an unknown code or no comma are ignored, and a repeated code keeps
                // its last value.
                String[] field = line.split(",");
                Integer k = indexByCode.get(field[0]);
                if (k != null && field.length > 1) {
                    // For a base of USD, a line "JPY,150" stores 150 in rates[JPY][USD].
                    column[k] = Double.valueOf(field[1]);
                }
            }
            br.close();
            // All or nothing: one missing code returns 0 before anything is written, so the old
            // column and its stamp remain.
            for (Double rate : column) {
                if (rate == null) {
                    return 0;
                }
            }

            for (int k = 0; k < rates.length; k++) {
                rates[k][i] = column[k];
            }
            // The stamp is taken only after the whole column has been written.
            timestamps[i] = Calendar.getInstance();
            return 1;
        } catch (NumberFormatException e) {
            return 0;
        } catch (IOException e) {
            return 3;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
