package com.weldenia.govt.oib.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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
public class NotificationAction extends PopupWindow {
	private final Activity activity;

	/**
	 * @param mode always 1 from the caller; not used
	 * @param broadcastMessage the raw broadcast answer ("" before the first one)
	 */
	public NotificationAction(Activity activity, int mode, String broadcastMessage) {
		super(activity);
		this.activity = activity;
		final List<OIBNotification> notifications = Utils.getNotifications(broadcastMessage);

		View content = activity.getLayoutInflater().inflate(R.layout.popup_notification, null);
		ListView lvNotification = (ListView) content.findViewById(R.id.lvNotification);
		lvNotification.setEmptyView(content.findViewById(R.id.txtMessage));
		lvNotification.setAdapter(new NotificationAdapter(notifications));
		lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (notifications.get(position).isExpiring()) {
					((ActionResponseHandler) NotificationAction.this.activity).doneExpireSoonAction();
					dismiss();
				}
			}
		});

		setContentView(content);
		setWidth((int) (320 * activity.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Shows the popup below the anchor.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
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
			View row = super.getView(position, convertView, parent);
			OIBNotification notification = getItem(position);
			TextView text = (TextView) row.findViewById(android.R.id.text1);
			text.setText(notification.getBraoadcastMsg());
			text.setTextColor(notification.isExpiring() ? Color.RED : Color.BLACK);
			return row;
		}
	}
}
