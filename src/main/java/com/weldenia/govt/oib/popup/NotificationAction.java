/*
 * Parses the broadcast answer once, through Utils.getNotifications, and shows the resulting list.
 * The same list backs both the adapter and onPick, so positions line up. When the list has no
 * rows, txtMessage from the layout is shown instead.
 */
package com.weldenia.govt.oib.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBNotification;
import com.weldenia.govt.oib.interfaces.ActionResponseHandler;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.List;

/**
 * Popup listing the notifications of a broadcast answer. Expiring ones are shown in red; picking
 * one calls the host's ActionResponseHandler.doneExpireSoonAction() and closes the popup.
 */
public class NotificationAction extends ListPopup {
	private final List<OIBNotification> notifications;

	/**
	 * @param mode always 1 from the caller; not used
	 * @param broadcastMessage the raw broadcast answer ("" before the first one)
	 */
	public NotificationAction(Activity activity, int mode, String broadcastMessage) {
		super(activity);
		notifications = Utils.getNotifications(broadcastMessage);

		View content = activity.getLayoutInflater().inflate(R.layout.popup_notification, null);
		ListView lvNotification = setList(content, R.id.lvNotification, new NotificationAdapter(notifications));
		lvNotification.setEmptyView(content.findViewById(R.id.txtMessage));
	}

	@Override
	protected void onPick(int position) {
		// Taps on notifications that are not expiring do nothing and leave the popup open.
		if (notifications.get(position).isExpiring()) {
			((ActionResponseHandler) activity).doneExpireSoonAction();
			dismiss();
		}
	}

	/**
	 * One text row per notification, red when it is about expiring letters.
	 */
	private class NotificationAdapter extends ArrayAdapter<OIBNotification> {
		NotificationAdapter(List<OIBNotification> notifications) {
			super(activity, android.R.layout.simple_list_item_1, android.R.id.text1, notifications);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the simple_list_item_1 row; its text is then
			// replaced with the message.
			View row = super.getView(position, convertView, parent);
			OIBNotification notification = getItem(position);
			TextView text = (TextView) row.findViewById(android.R.id.text1);
			text.setText(notification.getBraoadcastMsg());
			// The colour is set on every call, so a recycled row that was red turns black again.
			text.setTextColor(notification.isExpiring() ? Color.RED : Color.BLACK);
			return row;
		}
	}
}
