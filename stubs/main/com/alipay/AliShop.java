package com.alipay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the pay store, a billing service that can't be had here: it answers unpaid
 * (RESULT_CANCELED) and closes.
 */
public class AliShop extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
