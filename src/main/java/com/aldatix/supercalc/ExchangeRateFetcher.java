/*
 * Singleton that keeps a table of exchange rates, stores it in the private file "ExchangeRate.dat"
 * and refreshes it on a background worker thread. requestRate runs on the caller's thread: it
 * loads or creates the table, checks the network, reports an already fresh rate at once, and then
 * either starts the worker or leaves a request for the running worker. run works in passes, each
 * taking the pending index or a full refresh in priority order, retrying fetchRates, saving the
 * table when anything changed and posting a message whose handler calls onRateUpdated. activity
 * must be set before use, because the priority table and the file access go through it.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.aldatix.supercalcGp.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 為替レートの更新
 * <p>
 * シングルトン
 */
public class ExchangeRateFetcher extends Thread implements Runnable {
	private Thread fetchThread;
	/**
	 * Index being fetched in the worker's current pass, or -1 during a full refresh or when no
	 * single index is in progress.
	 */
	private int currentIndex = -1;
	/**
	 * Single-index request waiting for the worker; a newer one replaces it, and while it is set
	 * the worker abandons its current pass at the next check.
	 */
	private int pendingIndex = -1;
	/** A full refresh (index -1) waits for the worker's next pass, in the order of getPriority. */
	private boolean fullRefresh;
	public CalcActivity activity;
	public ExchangeRates rateTable;
	/**
	 * Currency codes from the first line of a raw resource, split on commas, loaded on first use
	 * by getPriority.
	 */
	private String[] priorityCodes;

	private static ExchangeRateFetcher instance = new ExchangeRateFetcher();

	private ExchangeRateFetcher() {
	}

	public static ExchangeRateFetcher getInstance() {
		return instance;
	}

	/**
	 * ネットワークの接続状態取得
	 * <p>
	 * 接続状態確認で使用
	 */
	private boolean isNetworkAvailable(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null) {
			// True only when an active network exists and reports itself connected; no active
			// network gives false.
			return cm.getActiveNetworkInfo().isConnected();
		} else {
			return false;
		}
	}

	/**
	 * 優先通貨の取得
	 */
	public int getPriority(int index) {
		if (priorityCodes == null) {
			loadPriorityTable();
		}

		// An out-of-range slot, like a missing table, maps to table index 0.
		if ((index < 0) || (index >= priorityCodes.length)) {
			return 0;
		}
		if (rateTable == null) {
			return 0;
		}

		String currencyCode = priorityCodes[index];
		// Maps a priority slot to a table index through the currency code: with the line "X,Y",
		// slot 1 gives the index of "Y" in the table.
		return rateTable.indexByCode.get(currencyCode);
	}

	public void loadPriorityTable() {
		Resources res = activity.getResources();
		BufferedReader reader = null;
		try {
			InputStream in = res.openRawResource(R.raw.exchange_priority_table);
			reader = new BufferedReader(new InputStreamReader(in));
			// Only the first line is read; an IOException leaves priorityCodes unchanged.
			String line = reader.readLine();
			priorityCodes = line.split(",");
		} catch (IOException e) {
			// nop
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// nop
			}
		}
	}

	/**
	 * 為替レートの更新、補充
	 */
	public synchronized boolean requestRate(int index) {

		// The saved file is tried first; only when it gives no table is a new one built.
		if (rateTable == null) {
			loadRateTable();
		}

		if (rateTable == null) {
			rateTable = new ExchangeRates(activity);
		}

		if (!isNetworkAvailable(activity)) {
			return false;
		}

		// Runs once: a full refresh or a stale rate goes on to fetching, while a fresh rate is
		// reported to the exchange screen with false and needs no fetch.
		while (true) {
			if ((index == -1) || (!rateTable.isRateFresh(index))) {
				break;
			}
			if ((activity != null) && (activity.getCalcId() == 2)) {
				((ExchangeCalcActivity)activity).onRateUpdated(index, false);
			}
			return false;
		}

		// While a worker runs, a full refresh waits for its next pass, and a request for the index
		// already in progress is dropped. Any other index becomes the pending one, which the worker
		// picks up on its next pass.
		if (fetchThread != null) {
			if (index == -1) {
				fullRefresh = true;
				return true;
			}
			if (currentIndex == index) {
				return false;
			}
			pendingIndex = index;
			return true;
		}

		// Runs once and starts the worker, setting its fields first so its first pass sees them;
		// requestRate(-1) leaves pendingIndex at -1 and fullRefresh true, so that pass does a full
		// refresh.
		while (true) {
			if (fetchThread != null) {
				break;
			}
			pendingIndex = index;
			currentIndex = -1;
			fullRefresh = (index == -1);
			fetchThread = new Thread(this);
			fetchThread.start();
			break;
		}

		return true;
	}

	/**
	 * 為替レートの消去
	 */
	public void resetRateTable() {
		// Without an activity the current table is kept.
		if (activity != null) {
			rateTable = new ExchangeRates(activity);
		}
	}

	/**
	 * 為替レートの読込
	 */
	public void loadRateTable() {
		try {
			if (activity != null) {
				// Any failure, such as a missing file or a class mismatch, leaves rateTable null,
				// so requestRate builds a new table.
				try (FileInputStream fileIn = activity.openFileInput("ExchangeRate.dat")) {
					ObjectInputStream in = new ObjectInputStream(fileIn);
					rateTable = (ExchangeRates)in.readObject();
					in.close();
				}
			} else {
				rateTable = null;
			}
		} catch (Exception e) {
			rateTable = null;
		}
	}

	/**
	 * 為替レートの保存
	 */
	public void saveRateTable() {
		try {
			if (activity != null) {
				// With MODE_PRIVATE each save replaces the previous file.
				try (FileOutputStream fileOut = activity.openFileOutput("ExchangeRate.dat", Context.MODE_PRIVATE)) {
					ObjectOutputStream out = new ObjectOutputStream(fileOut);
					out.writeObject(rateTable);
					out.close();
				}
			}
		} catch (Exception e) {
			// nop
		}
	}

	/**
	 * 新しい為替レートを取得
	 */
	@Override
	public void run() {
		while (true) {
			int firstIndex;
			int lastIndex;
			int i;
			int rateIndex;
			boolean isChanged;
			int status;
			int j;

			firstIndex = 0;
			// Defaults to the whole table; a single-index pass narrows this to one entry below.
			lastIndex = rateTable.getCurrencyCount();
			currentIndex = -1;

			// Each pass takes the pending request, else a full refresh asked for. When neither is
			// left, the loop ends and the worker exits.
			if (pendingIndex != -1) {
				currentIndex = pendingIndex;
				pendingIndex = -1;
			}
			if (currentIndex != -1) {
				firstIndex = currentIndex;
				lastIndex = currentIndex + 1;
			}
			if (currentIndex == -1) {
				if (!fullRefresh) {
					break;
				}
				fullRefresh = false;
			}

			isChanged = false;
			status = 0;

			i = firstIndex;
			while (i < lastIndex) {
				rateIndex = i;
				// In a full refresh, slot i is read through the priority order rather than used as
				// a table index.
				if (currentIndex == -1) {
					rateIndex = getPriority(i);
				}
				// A newer request or a cleared activity stops the pass with status 2.
				if ((pendingIndex != -1) || (activity == null)) {
					status = 2;
					break;
				}
				// Fresh rates count as success and are skipped without a fetch.
				if (rateTable.isRateFresh(rateIndex)) {
					status = 1;
					++i;
					continue;
				}
				status = 0;
				j = 0;
				// Up to 10 tries, the first two with a 3000 ms timeout and later ones 5000 ms;
				// status 1, 0 or 2 ends the tries, 3 retries, and ten results of 3 leave status 0,
				// ending the pass.
				while (true) {
					if (j >= 10) {
						break;
					}
					if ((pendingIndex != -1) || (activity == null)) {
						status = 2;
						break;
					}
					int timeout = 3000;
					if (j >= 2) {
						timeout = 5000;
					}
					status = rateTable.fetchRates(rateIndex, timeout);
					if (status == 1) {
						isChanged = true;
						break;
					} else if (status == 0) {
						break;
					} else if (status == 2) {
						break;
					} else if (status == 3) {
						status = 0;
					}
					++j;
				}
				if (status == 1) {
					++i;
					continue;
				}
				break;
			}

			if (status == 1) {
				// The message's what is currentIndex, so a full refresh reports -1.
				handler.sendEmptyMessage(currentIndex);
			}
			if (isChanged) {
				saveRateTable();
			}
			// A finished single-index pass clears a repeat request for the same index.
			if ((status == 1) && (currentIndex != -1) && (currentIndex == pendingIndex)) {
				pendingIndex = -1;
			}
			// After a single-index pass the loop runs again, so a new pending index or a full
			// refresh asked for meanwhile still gets its own pass.
			if ((currentIndex != -1) || (pendingIndex != -1)) {
				continue;
			}

			break;
		}
		// Clearing this lets the next requestRate start a new worker.
		fetchThread = null;
	}

	/**
	 * Messages run on the looper of the thread that created this instance, not on the worker;
	 * onRateUpdated is called with true.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((activity != null) && activity.getCalcId() == 2) {
				((ExchangeCalcActivity)activity).onRateUpdated(msg.what, true);
			}
		}
	};
}
