/*
 * An activity that only runs the base activity's creation step and sets no layout.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;

import x.y.afinal.app.BaseActivity;

public class AddContactActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
