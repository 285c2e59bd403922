/*
 * Shows a dialog titled with the given phone number that offers two actions. Item 0 starts a call
 * through an ACTION_CALL tel: intent; item 1 copies the number to the clipboard and confirms with
 * a long toast. Either choice dismisses the dialog.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.ToastUtil;

public class PhoneDialog {
    public static void showPhoneDialog(final Context context, final String phone) {
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(new String[] { "呼叫", "复制" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // ACTION_CALL dials at once instead of opening the dialer, which Android
                    // allows only with the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                    break;
                case 1:
                    MainApplication.getInstance().copyToClipboard(phone);
                    ToastUtil.showLongToast("复制成功", context);
                    break;
                }
                dialog.dismiss();
            }
        }).create();
        dialog.setTitle(phone);
        dialog.show();
    }
}
