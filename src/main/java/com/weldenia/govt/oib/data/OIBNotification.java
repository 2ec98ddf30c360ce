/*
 * Pairs one broadcast message, null until set, with an expiring flag that starts false. It is not
 * Serializable.
 */
package com.weldenia.govt.oib.data;

public class OIBNotification {
	private String braoadcastMsg;
	private boolean isExpiring;
	
	public String getBraoadcastMsg() {
		return braoadcastMsg;
	}
	public void setBraoadcastMsg(String braoadcastMsg) {
		this.braoadcastMsg = braoadcastMsg;
	}
	public boolean isExpiring() {
		return isExpiring;
	}
	public void setExpiring(boolean isExpiring) {
		this.isExpiring = isExpiring;
	}

}
