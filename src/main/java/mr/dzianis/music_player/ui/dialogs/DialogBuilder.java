/*
 * Declares the chainable contract for building and showing dialogs, which Dialogs.create backs
 * with DDialog. Most setters return the builder so calls chain; the chains in Dialogs and
 * WhiteDirsDialog end with showDialog or show. The nested interfaces carry cancel, dismiss, show,
 * item-check, multi-choice and view-click events back to the caller. List content comes either as
 * plain CharSequence arrays or as a DialogItems list paired with an
 * AdapterView.OnItemClickListener.
 */
package mr.dzianis.music_player.ui.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

public interface DialogBuilder{
	interface OnCancelListener{
		void onCancel();
	}

	interface OnDismissListener{
		void onDismiss();
	}

	interface OnShowListener{
		void onShow();
	}

	interface ItemCheckListener{
		/**
		 * Receives the changed item, the whole checked-state array and an int code together, and
		 * answers with a boolean.
		 */
		boolean onItemChecked(Tagged item, boolean[] allChecked, int code);
	}

	/**
	 * Empty marker type: any class passes through ItemCheckListener by implementing it.
	 */
	interface Tagged{
	}

	interface OnMultiChoiceListener{
		/**
		 * Receives all checkbox states at once as one boolean array.
		 */
		void onSelected(boolean[] checked);
	}

	interface OnViewClickListener{
		/**
		 * Returns a boolean, unlike the View.OnClickListener taken by the other button setters.
		 */
		boolean onClick(View view);
	}

	DialogBuilder setTitle(int resid);

	DialogBuilder setTitle(CharSequence title);

	DialogBuilder setPositiveButton(int textId, View.OnClickListener action);

	DialogBuilder setCheckboxItems(int actionId, OnMultiChoiceListener listener);

	DialogBuilder setCustomButton(int textId, OnViewClickListener action);

	DialogBuilder setButtonsDelay(long delay);

	DialogBuilder setView(View view);

	DialogBuilder replaceWithView(View view, int width, int height, int gravity);

	DialogBuilder setViewDismissible(View view, boolean dismissible);

	DialogBuilder setViewWithFlags(View view, boolean addPadding, boolean replace);

	DialogBuilder setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

	DialogBuilder setMessage(CharSequence message);

	DialogBuilder setMessageHtml(CharSequence message, boolean addPadding);

	DialogBuilder setNeutralButton(int neutralId);

	/**
	 * Returns void, so it cannot sit in the middle of a chain; showItems, hidePositiveButton,
	 * setBackColor and dismiss are the same.
	 */
	void setNegativeText(int negativeId);

	/**
	 * Takes the same three arguments as setItems(DialogItems, listener, selectedId).
	 */
	DialogBuilder setListItems(DialogItems items, AdapterView.OnItemClickListener listener, int selectedId);

	DialogBuilder setOnDismissListener(OnDismissListener listener);

	/**
	 * With invokeOnPositive, a dismissal after a positive click does not call the listener.
	 */
	DialogBuilder setOnDismissListener(OnDismissListener listener, boolean invokeOnPositive);

	DialogBuilder setOnShowListener(OnShowListener listener);

	DialogBuilder setUncancelable(boolean uncancelable);

	DialogBuilder setItems(CharSequence[] titles);

	DialogBuilder setItems(DialogItems items, AdapterView.OnItemClickListener listener, int selectedId);

	DialogBuilder setItemsWithListener(CharSequence[] titles, AdapterView.OnItemClickListener listener, int selectNum);

	DialogBuilder setItemsWithListenerAndState(CharSequence[] ts, AdapterView.OnItemClickListener l, int checkNum,
		int[] checkIds);

	DialogBuilder setNegativeButton(int negativeId, View.OnClickListener action);

	DialogBuilder setNegativeButton(int negativeId);

	void showItems(CharSequence[] items);

	DialogBuilder showAt(int gravity);

	DialogBuilder setMessage(int messageId);

	DialogBuilder centerMessage();

	DialogBuilder showSized();

	DialogBuilder setDefaultWidth();

	/**
	 * show and showDialog both return the builder, so the dialog can still be reached after it is
	 * shown.
	 */
	DialogBuilder show();

	DialogBuilder showDialog();

	DialogBuilder setCustomView(View view);

	DialogBuilder requireCheckedItem();

	/**
	 * Hands out the Button itself, so callers can change it after the dialog is built.
	 */
	Button getPositiveButton();

	Button getNegativeButton();

	DialogBuilder setPositiveButton(int positiveId);

	DialogBuilder setNeutralButton(int neutralId, View.OnClickListener action);

	void hidePositiveButton();

	/**
	 * Returns void, unlike setGravity.
	 */
	void setBackColor(int color);

	DialogBuilder setGravity(int gravity);

	void dismiss();

	DialogBuilder clearButtons();

	DialogBuilder setWidthShare(float share);
}
