package com.google.ads;

import java.util.Set;

/**
 * Stand-in for the banner ad SDK's AdRequest: it only holds the keywords.
 */
public class AdRequest {

	private Set<String> keywords;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
