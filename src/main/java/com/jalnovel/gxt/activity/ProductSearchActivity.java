/*
 * Empty activity: it calls the base onCreate and sets no layout or behaviour.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;

import x.y.afinal.app.BaseActivity;

public class ProductSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
