/*
 * Shared base for the calculator screens. A subclass calls redirectIfNeeded and then initCalc with
 * its id, which sets the layout and title from CalcRegistry, records the id as the startup
 * calculator and registers the activity with ExchangeRateFetcher. Every dialog opened through
 * showPopup raises the popup flag until it is dismissed, and canNavigate reports the opposite of
 * that flag. Saved history is replayed object by object into the onItemLoaded or onItemRestored
 * hooks. The history item menu and the options menu route choices to the other hooks, the
 * clipboard, mail, a share chooser, the calculator list or the help overlay.
 */
package com.aldatix.supercalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base screen of every calculator: licence gate, layout and title by calculator id, saved
 * history files, the history item menu, and the options menu (calculator list, help, clear).
 */
public abstract class CalcActivity extends Activity {
	private static final int MENU_CALCLIST = 1;
	private static final int MENU_HELP = 2;
	private static final int MENU_CLEAR = 3;

	/**
	 * Set by initCalc. It also picks the history menu entries, whether the Clear menu item
	 * appears, and which row is highlighted in the calculator list.
	 */
	private int calcId;
	/**
	 * Raised by showPopup and lowered only by the dismiss listener that showPopup installs, so a
	 * dialog shown any other way leaves it unchanged.
	 */
	private boolean popupShowing;

	/**
	 * Sends the user to the launcher while the licence has not been accepted.
	 * @return true when this screen has been finished
	 */
	protected boolean redirectIfNeeded() {
		// A missing preference reads as 0, so a first launch is redirected as well. Any other
		// count, even a negative one, lets the screen continue.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("AppStartupCount", 0) != 0) {
			return false;
		}
		startActivity(new Intent(this, SuperCalcActivity.class));
		finish();
		return true;
	}

	protected void initCalc(int id) {
		calcId = id;
		CalcRegistry reg = CalcRegistry.getInstance();
		// Must run before any findViewById lookup, since the typeface helpers below look up views
		// in this layout.
		setContentView(reg.getLayoutRes(id));
		setTitle(reg.getTitleRes(id));
		StartupCalcStore.setStartupCalc(this, id);
		// fetchRates reads this field to get the rate URL string, and returns 2 while it is null.
		ExchangeRateFetcher.getInstance().activity = this;
	}

	public int getCalcId() {
		return calcId;
	}

	public boolean canNavigate() {
		return !isPopupShowing();
	}

	public boolean isPopupShowing() {
		return popupShowing;
	}

	public void setPopupShowing(boolean showing) {
		popupShowing = showing;
	}

	protected void loadHistory(String file) {
		readItems(file, false);
	}

	protected void restoreHistory(String file) {
		readItems(file, true);
	}

	/**
	 * Reads an Integer count and that many objects; a missing or unreadable file is skipped.
	 */
	private void readItems(String file, boolean restore) {
		// Any exception, such as a missing file or a stream that ends before count objects, stops
		// reading silently. Objects already handed to a hook stay delivered, and a count of 0
		// delivers nothing.
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(file));
			int count = (Integer) in.readObject();
			for (int i = 0; i < count; i++) {
				Object item = in.readObject();
				if (restore) {
					onItemRestored(item);
				} else {
					onItemLoaded(item);
				}
			}
			in.close();
		} catch (Exception e) {
		}
	}

	public void showItemMenu(final int position, final String text) {
		CalcRegistry reg = CalcRegistry.getInstance();
		int[] labels = reg.getHistoryMenuLabelRes(calcId);
		// labels gives each row's text and items gives its code at the same index, so items needs
		// at least as many entries as labels.
		final int[] items = reg.getHistoryMenuItems(calcId);
		String[] names = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			names[i] = getString(labels[i]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position and text are captured when the menu opens, so the chosen action applies
				// to the row that opened it.
				onItemMenuSelected(items[which], position, text);
			}
		});
		showPopup(builder.create());
	}

	/**
	 * Shows a dialog with the popup flag set until it is dismissed, so keys are ignored meanwhile.
	 */
	private void showPopup(Dialog dialog) {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				setPopupShowing(false);
			}
		});
		setPopupShowing(true);
		dialog.show();
	}

	private void onItemMenuSelected(int code, int position, String text) {
		switch (code) {
		case 0:
			onCopyItem(position);
			break;
		case 1:
			onItemAction(position);
			break;
		case 2:
			CalcUtils.copyToClipboard(this, text);
			break;
		case 3:
			try {
				// The mailto: URI carries no address, so the recipient is chosen in the mail app.
				// When no app handles the intent, the exception is caught and nothing happens.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_TEXT, text));
			} catch (ActivityNotFoundException e) {
			}
			break;
		case 4:
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(send, null));
			break;
		case 5:
			onItemDelete(position);
			break;
		case 6:
			onHistoryCleared();
			break;
		case 7:
			onSelectionCleared();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CALCLIST, Menu.NONE, R.string.menu_calclist);
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.menu_help);
		// Only ids 0 and 3 get Clear. For them, MENU_CLEAR calls onClearMenuItem, which does
		// nothing unless overridden.
		if (calcId == 0 || calcId == 3) {
			menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.menu_clear);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CALCLIST:
			showCalcList();
			return true;
		case MENU_HELP:
			showHelp();
			return true;
		case MENU_CLEAR:
			onClearMenuItem();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showCalcList() {
		final CalcRegistry reg = CalcRegistry.getInstance();
		final List<Integer> ids = reg.getCalcIds();
		List<CalcListItem> items = new ArrayList<CalcListItem>();
		for (int id : ids) {
			CalcListItem item = new CalcListItem();
			item.setIconResource(reg.getIconRes(id));
			item.setTitle(getString(reg.getTitleRes(id)));
			item.setSubtitle(getString(reg.getDescriptionRes(id)));
			item.setSelected(id == calcId);
			items.add(item);
		}
		final Dialog dialog = new Dialog(this, R.style.calclist_style);
		ListView list = new ListView(this);
		list.setAdapter(new CalcListAdapter(this, R.layout.row_calclist, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				int id = ids.get(position);
				// Dismissing first clears the popup flag. Choosing the current calculator only
				// closes the list, while any other choice starts that calculator's activity and
				// finishes this one.
				dialog.dismiss();
				if (id != calcId) {
					startActivity(new Intent(CalcActivity.this, reg.getActivityClass(id)));
					finish();
				}
			}
		});
		dialog.setContentView(list);
		showPopup(dialog);
	}

	private void showHelp() {
		final View hint = findViewById(R.id.hintView);
		if (hint == null) {
			return;
		}
		hint.setVisibility(View.VISIBLE);
		onHintShown();
		// The listener is set again on each help request. A tap hides the hint and calls
		// onFrontViewShown, after onHintShown ran when the hint appeared.
		hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalcUtils.clearBackground(v);
				v.setVisibility(View.GONE);
				onFrontViewShown();
			}
		});
	}

	public String resolveString(String name) {
		return CalcUtils.getStringResourceByName(name, this);
	}

	public void setButtonTypeface(int id, Typeface tf, float px) {
		Button button = (Button) findViewById(id);
		if (button == null) {
			return;
		}
		button.setTypeface(tf);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setTextViewTypeface(int id, Typeface tf) {
		TextView view = (TextView) findViewById(id);
		if (view == null) {
			return;
		}
		view.setTypeface(tf);
	}

	public void setTextViewTypefaceSize(int id, Typeface tf, float px) {
		TextView view = (TextView) findViewById(id);
		view.setTypeface(tf);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public abstract void onItemLoaded(Object item);

	public void onItemRestored(Object item) {
	}

	public abstract void onCopyItem(int position);

	public abstract void onItemAction(int position);

	public abstract void onItemDelete(int position);

	public abstract void onHistoryCleared();

	public abstract void onHintShown();

	public abstract void onFrontViewShown();

	public void onClearMenuItem() {
	}

	public void onSelectionCleared() {
	}
}
