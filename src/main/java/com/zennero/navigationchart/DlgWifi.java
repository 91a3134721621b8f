/*
 * Modal dialog for choosing a download method from three radio buttons, mapped to 0, 1 and 2. Each
 * button's click handler checks itself and clears the other two, which keeps the selection single
 * by hand. SetDownLoadWay presets the choice and GetDownLoadWay reads it back.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

public class DlgWifi extends DlgModalView {
	public DlgWifi(Context context, String title) {
		super(context, title, R.layout.wifi_dlg, 0, true, 2);

		RadioButton radioButton = (RadioButton) findViewById(R.id.radioButton1);
		// Each click looks up all three buttons again and then sets their states explicitly,
		// rather than relying on any grouping of the buttons.
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
				RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
				RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				radioButton3.setChecked(false);
			}
		});

		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
				RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
				RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
				radioButton3.setChecked(false);
			}
		});

		RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		radioButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
				RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
				RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
				radioButton1.setChecked(false);
				radioButton2.setChecked(false);
				radioButton3.setChecked(true);
			}
		});
	}

	// 下载方式0、1、2分别对应三个单选按钮
	void SetDownLoadWay(int nDownLoadWay) {
		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);

		// Any value other than 1 or 2, including negatives, selects the first button. For example,
		// SetDownLoadWay(5) followed by GetDownLoadWay() returns 0.
		if (nDownLoadWay == 1) {
			radioButton1.setChecked(false);
			radioButton2.setChecked(true);
			radioButton3.setChecked(false);
		} else if (nDownLoadWay == 2) {
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(true);
		} else {
			radioButton1.setChecked(true);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
		}
	}

	// 下载方式0、1、2分别对应三个单选按钮
	int GetDownLoadWay() {

		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);

		// The buttons are tested in order. When neither of the first two is checked, including
		// when none is checked, the result is 2.
		if (radioButton1.isChecked()) {
			return 0;
		} else if (radioButton2.isChecked()) {
			return 1;
		} else {
			return 2;
		}
	}
}
