/*
 * Shows a two-level place picker. The first dialog lists the title of each `TitledItems` entry.
 * Choosing one opens a second dialog listing that entry's items. Picking an item passes its text
 * to the callback and dismisses that dialog. The first builder is kept and reused on later calls.
 */
package com.belrevex.moca.view.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrevex.moca.model.TitledItems;

import java.util.ArrayList;

public class CityListDialog {
	private ArrayList<TitledItems> districtList;
	private Context mContext;
	private AlertDialog.Builder builder;
	private String[] states;
	private String[] cities;
	private DialogClickCallback clickCallback;

	public CityListDialog(Context context,ArrayList<TitledItems> districtList, DialogClickCallback clickCallback) {
		this.mContext = context;
		this.districtList = districtList;
		this.clickCallback = clickCallback;
	}
	
	public interface DialogClickCallback {
		void dialogCallback(String place);
	}

	public void showCitysDialogView() {
		// With a null or empty list, `states` keeps its earlier value, which is null before any
		// successful call.
		if (districtList != null && districtList.size() > 0) {
			states = new String[districtList.size()];
			for (int i = 0; i < districtList.size(); i++) {
				states[i] = districtList.get(i).getTitle();
			}
		}
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
		}
		builder.setItems(states, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// `which` indexes `districtList` directly, because `states` was filled in the same
				// order.
				ArrayList<String> citylItems = districtList.get(which).getItems();
				// The shared `cities` field is replaced on each first-level pick. The inner
				// listener reads it, so it always refers to the latest list.
				cities = new String[citylItems.size()];
				for (int i = 0; i < citylItems.size(); i++) {
					cities[i] = citylItems.get(i);
				}
				AlertDialog.Builder cBuilder = new AlertDialog.Builder(mContext);
				cBuilder.setItems(cities, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clickCallback.dialogCallback(cities[which]);
						dialog.dismiss();
					}
				});
				cBuilder.show();
			}
		});
		AlertDialog provinceDialog = builder.create();
		provinceDialog.show();
	}
}
