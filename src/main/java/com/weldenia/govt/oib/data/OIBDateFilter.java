/*
 * Holds the range's two dates as unparsed text; nothing here checks their format or that the start
 * comes before the end.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

/**
 * A picked date range. Both dates are ddMMyyyy0000 strings.
 */
public class OIBDateFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String startDate, endDate;

	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
