/*
 * Lets the signed-in user enter or edit one bank card: bank, card number, holder name, holder id
 * number and phone. onCreate resolves the mediators, finds the views, fills the bank spinner from
 * BankCard's parallel name and icon arrays, then loads any stored card on a worker thread. Worker
 * threads report through mHandler, which runs on the main thread, dismisses the progress dialog
 * and then fills the form, shows an error or closes the screen after a save. Spinner positions
 * start at 0, while bank ids passed to and read from the mediator start at 1.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.BankCard;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加银行卡
 * 
 */
public class BindBankCardActivity extends NoRunwayAbstractActivity {

    private Context context = this;

    private Spinner pickBankView;

    private EditText cardNumberView;

    private EditText holderNameView;

    private EditText holderIdView;

    private EditText holderPhoneView;

    private FlowerTaskService transactionMediator;

    private UserMediator userMediator;

    /**
     * Message codes the worker threads post to mHandler; the error message carries its text in
     * obj.
     */
    private static final int MSG_ADD_ERROR = -1;

    private static final int MSG_ADD_SUCCESS = 1;

    private static final int MSG_GET_SUCCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_card_activity);

        // Mediators come first because initData's thread uses them, and views come before the
        // spinner data because the adapter is set on pickBankView.
        initMediator();
        initView();
        initSpinnerData();
        initData();
    }

    private void bindData() {
        BankCard bankCard = transactionMediator.getBankCard();
        // No card, or one without a holder id number, counts as nothing saved: the form stays
        // empty and the title is unchanged.
        if (bankCard == null || StringUtil.isEmpty(bankCard.getHolderIdNumber())) {
            return;
        }
        // The stored bank id is 1-based and the spinner is 0-based. For example, bank id 3 selects
        // position 2. This pairs with the +1 sent on save.
        pickBankView.setSelection(bankCard.getBankId() - 1);
        cardNumberView.setText(bankCard.getCardNumber());
        cardNumberView.setTextColor(Color.BLACK);
        holderNameView.setText(bankCard.getHolderName());
        holderNameView.setTextColor(Color.BLACK);
        holderIdView.setText(bankCard.getHolderIdNumber());
        holderIdView.setTextColor(Color.BLACK);
        holderPhoneView.setText(bankCard.getHolderPhone());
        holderPhoneView.setTextColor(Color.BLACK);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("修改银行卡");
    }

    private void initData() {
        // The load runs off the main thread; on MCException nothing is posted, so the form simply
        // stays blank.
        new Thread() {
            @Override
            public void run() {
                String uid = userMediator.getCurrentUser().getUid();
                try {
                    transactionMediator.loadBankCard(uid);
                    mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void initMediator() {
        transactionMediator = (FlowerTaskService) mediatorManager.getMediator("TransactionMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    private void initSpinnerData() {
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        // bankIcons is read with the same index, so it needs at least as many entries as
        // bankNames.
        for (int i = 0; i < BankCard.bankNames.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", BankCard.bankIcons[i]);
            map.put("text", BankCard.bankNames[i]);
            list.add(map);
        }
        // Each map feeds its "icon" value to image_bank and its "text" value to text_bank, so
        // spinner position i shows entry i of the two arrays.
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, list, R.layout.bank_spinner_item, new String[] {
                "icon", "text" }, new int[] { R.id.image_bank, R.id.text_bank });

        pickBankView.setAdapter(simpleAdapter);

    }

    private void initView() {
        pickBankView = (Spinner) findViewById(R.id.spinner_bank);
        cardNumberView = (EditText) findViewById(R.id.edittext_card_number);
        holderNameView = (EditText) findViewById(R.id.edittext_card_name);
        holderIdView = (EditText) findViewById(R.id.edittext_card_id);
        holderPhoneView = (EditText) findViewById(R.id.edittext_card_phone);
    }

    /**
     * 返回true是中文，false不是中文
     */
    public boolean isChinese(char c) {
        // Besides CJK ideographs, general punctuation, CJK symbols and halfwidth or fullwidth
        // forms also count, so fullwidth Latin letters pass while ASCII letters, digits and spaces
        // fail.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * 检查中文输入
     */
    public boolean checkNameChese(String name) {
        boolean isChinese = false;

        // Returns false at the first character outside those blocks; an empty name has no
        // characters and returns true, while "张 三" gives false because of the ASCII space.
        char[] charTemp = name.toCharArray();

        for (int i = 0; i < name.length(); i++) {
            if (!isChinese(charTemp[i])) {
                return isChinese;
            }
        }
        isChinese = true;
        return isChinese;

    }

    public void onClickSave(View view) {
        final String cardNumber = cardNumberView.getText().toString();
        final String cardholderName = holderNameView.getText().toString();

        // This check comes before the blank check, so an empty name passes here and is stopped by
        // isBlank below.
        if(!checkNameChese(cardholderName)) {
            Toast.makeText(getApplicationContext(), "持卡人只能输入中文", Toast.LENGTH_LONG).show();
            return;
        }

        final String cardholderId = holderIdView.getText().toString();
        final String cardholderTelephone = holderPhoneView.getText().toString();
        // SimpleAdapter uses the position as the item id, and AdapterView reports Long.MIN_VALUE
        // as its invalid row id when nothing is selected.
        final long bankId = pickBankView.getSelectedItemId();

        if (bankId == Long.MIN_VALUE) {
            ToastUtil.showToast(R.string.verify_empty, context);
            return;

        }

        // The holder id number is not part of this blank check; checkIdNumber below is its only
        // test.
        if (InputValidator.isBlank(cardNumber) || InputValidator.isBlank(cardholderName)
                || InputValidator.isBlank(cardholderTelephone)) {
            ToastUtil.showToast(R.string.verify_empty, context);
            return;
        }

        // These validators receive the context, and this method returns on false without a message
        // of its own.
        if (!InputValidator.checkCardNumber(context, cardNumber)) {
            return;
        }

        if (!InputValidator.checkIdNumber(context, cardholderId)) {
            return;
        }

        if (!InputValidator.checkPhone(context, cardholderTelephone)) {
            return;
        }

        // Shown here and dismissed by mHandler on whichever message the save thread posts.
        ProgressDialogHelper.show(getString(R.string.common_wait), context);

        new Thread() {
            @Override
            public void run() {
                String uid = userMediator.getCurrentUser().getUid();
                try {
                    // The position is turned back into a 1-based bank id, so position 0 sends "1",
                    // matching the minus one applied in bindData.
                    transactionMediator.saveBankCard(uid, (bankId + 1) + "", cardNumber, cardholderName,
                            cardholderTelephone, cardholderId);
                    mHandler.sendEmptyMessage(MSG_ADD_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_ERROR, e.getMessage()));
                }
            }
        }.start();

    }

    public void onClickBack(View view) {
        finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissal runs for every message, including the load result, which was started
            // without a dialog.
            ProgressDialogHelper.dismiss();

            switch (msg.what) {
            case MSG_ADD_ERROR:
                ToastUtil.showToast(msg.obj.toString(), context);
                break;

            case MSG_ADD_SUCCESS:
                ToastUtil.showToast("添加成功", context);
                // Only a successful save closes the screen; an error leaves the form filled for
                // another try.
                finish();
                break;

            case MSG_GET_SUCCESS:
                bindData();
                break;
            }
        }
    };

}
