/*
 * Builds a full-screen masked dialog with three phone actions: cancel closes it, copy places the
 * number text on the clipboard, and call starts an ACTION_CALL with a tel: URI. All three actions
 * dismiss the dialog after acting. The constructor inflates and wires everything once, so show and
 * hide only display and dismiss the same Dialog.
 */
package com.belrevex.moca.view.setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;

public class CustomServiceDialog {
    private Context mContext;
    private Dialog dialog;

    public CustomServiceDialog(Context context) {
        this.mContext = context;
        dialog = new Dialog(mContext, R.style.mask_dialog);
        // 获取Dialog布局
        LinearLayout dialog_view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null);
        // 获取控件
        TextView cancel_phonenum = (TextView) dialog_view.findViewById(R.id.cancel_phonenum);

        TextView copy_phonenum = (TextView) dialog_view.findViewById(R.id.copy_phonenum);

        TextView call_phonenum = (TextView) dialog_view.findViewById(R.id.call_phonenum);

        cancel_phonenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });

        copy_phonenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = "";
                // The copied text is trimmed before it goes on the clipboard.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content.trim());
                hide();
            }
        });
        call_phonenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = "";
                // ACTION_CALL dials directly rather than opening the dialer, which Android allows
                // only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + content.trim()));
                mContext.startActivity(intent);
                hide();
            }
        });

        // Filling the parent in both directions lets the mask style cover the whole screen behind
        // the options.
        dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }


    public void show() {
        dialog.show();
    }

    /**
     * dismiss is used rather than hide, so a later show displays the same wired dialog again.
     */
    public void hide() {
        dialog.dismiss();
    }
}
