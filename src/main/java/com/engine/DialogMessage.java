package com.engine;

/**
 * What showMessageBox hands to the UI thread's handler.
 */
public class DialogMessage {
	public final String title;
	public final String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
