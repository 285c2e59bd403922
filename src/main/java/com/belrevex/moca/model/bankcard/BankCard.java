/*
 * Models a user's bank card together with a fixed catalogue of supported banks, held in two
 * parallel static arrays that are indexed by bankId minus one. listBanks builds one card for each
 * catalogue entry, setting only its bankId. getName and getIcon then look up their values from
 * bankId on demand. Both arrays must therefore keep equal lengths and matching order, or a bankId
 * will pair the wrong name with an icon or throw.
 */
package com.belrevex.moca.model.bankcard;

import com.belrevex.moca.R;

import java.util.ArrayList;
import java.util.List;

public class BankCard {
    
    /**
     * Entry i pairs with bankIcons[i]. Both arrays are public and non-final, so reordering or
     * reassigning either one changes what every bankId resolves to.
     */
    public static String[] bankNames = new String[] {"中国工商银行", "中国建设银行", "中国银行", "中国农业银行", "招商银行", "交通银行", "民生银行"};
    public static int[] bankIcons = new int[] {R.drawable.bank_icon_icbc, R.drawable.bank_icon_ccb, R.drawable.bank_icon_boc, R.drawable.bank_icon_abc, R.drawable.bank_icon_cmb, R.drawable.bank_icon_bcm, R.drawable.bank_icon_cmbc};

    /**
     * Returns a new list on each call. Card number and holder fields stay null, so with seven
     * icons the ids run 1 to 7.
     */
    public static List<BankCard> listBanks() {
        List<BankCard> cards = new ArrayList<BankCard>();
        // Bank ids are 1-based, running 1 to bankIcons.length.
        for(int i=0;i<bankIcons.length;i++) {
            BankCard card = new BankCard();
            card.setBankId(i+1);
            cards.add(card);
        }
        return cards;
    }
    
    private int icon;

	private String name;
	
	private int bankId;
	
	private String cardNumber;
	
	private String holderName;
	
	private String holderPhone;
	
	private String holderIdNumber;

	public int getIcon() {
	    // This is recomputed from bankId on every call and overwrites any setIcon value. A bankId
	    // of 0, the default, or past the arrays throws ArrayIndexOutOfBoundsException.
	    icon = bankIcons[bankId-1];
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
	    // Like getIcon, so bankId 1 gives bankNames[0].
	    name = bankNames[bankId-1];
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getHolderPhone() {
		return holderPhone;
	}

	public void setHolderPhone(String holderPhone) {
		this.holderPhone = holderPhone;
	}

	public String getHolderIdNumber() {
		return holderIdNumber;
	}

	public void setHolderIdNumber(String holderIdNumber) {
		this.holderIdNumber = holderIdNumber;
	}
	
	
}
