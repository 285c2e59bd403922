package com.belrevex.moca.model.bankcard;

import com.belrevex.moca.R;

import java.util.ArrayList;
import java.util.List;

public class BankCard {
    
    /**
     * bankNames and bankIcons are parallel: entry i of each describes the same bank, so both must
     * keep equal length and order.
     */
    public static String[] bankNames = new String[] {"中国工商银行", "中国建设银行", "中国银行", "中国农业银行", "招商银行", "交通银行", "民生银行"};
    public static int[] bankIcons = new int[] {R.drawable.bank_icon_icbc, R.drawable.bank_icon_ccb, R.drawable.bank_icon_boc, R.drawable.bank_icon_abc, R.drawable.bank_icon_cmb, R.drawable.bank_icon_bcm, R.drawable.bank_icon_cmbc};

    public static List<BankCard> listBanks() {
        List<BankCard> cards = new ArrayList<BankCard>();
        // Indices are 1-based, running 1 to bankIcons.length.
        for(int i=0;i<bankIcons.length;i++) {
            BankCard card = new BankCard();
            card.setIndex(i+1);
            cards.add(card);
        }
        return cards;
    }
    
    private int icon;

	private String name;
	
	private int index;
	
	private String branch;
	
	private String address;
	
	private String hotline;
	
	private String website;

	public int getIcon() {
	    // This is recomputed from index on every call and overwrites any setIcon value. An index
	    // of 0, the default, or past the arrays throws ArrayIndexOutOfBoundsException.
	    icon = bankIcons[index-1];
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
	    // Like getIcon, so index 1 gives bankNames[0].
	    name = bankNames[index-1];
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
	
	
}
