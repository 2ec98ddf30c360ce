/*
 * Serializable holder for the profile's name, nric and email; values are kept exactly as set, so
 * any HTML entities stay encoded here.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

/**
 * The user's profile as the server sends it. Name and email may hold HTML entities.
 */
public class OIBProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name, nric, email;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNric(String nric) {
		this.nric = nric;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
