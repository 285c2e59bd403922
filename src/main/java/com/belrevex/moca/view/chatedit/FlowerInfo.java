/*
 * Holds the icon resource and text for one flower gift option, plus two parallel static tables
 * pairing each flower drawable with its count.
 */
package com.belrevex.moca.view.chatedit;

import com.belrevex.moca.R;

public class FlowerInfo {
	/** 显示图像资源 */
	private int iconResId;
	/** 显示的信息 */
	private String infoString;
	
	public static int[] FlowrImageDrawable=new int[]{
			R.drawable.gift_flower_1,
			R.drawable.gift_flower_11,
			R.drawable.gift_flower_99,
			R.drawable.gift_flower_520,
			R.drawable.gift_flower_999
	};
	
	/**
	 * Same order as FlowrImageDrawable, so index 3 pairs gift_flower_520 with 520.
	 */
	public static int[] FlowrCountValues=new int[]{
		1,11,99,520,999
	};
	
	public FlowerInfo(int iconResId, String infoString) {
		setIconResId(iconResId);
		setInfoString(infoString);
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getInfoString() {
		return infoString;
	}

	public void setInfoString(String infoString) {
		this.infoString = infoString;
	}
}
