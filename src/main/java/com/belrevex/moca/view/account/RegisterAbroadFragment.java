/*
 * Shows the overseas registration screen. It inflates its layout, sets the title bar text and
 * makes it visible, and attaches a click listener to the Facebook button. That listener only
 * writes a test log entry.
 */
package com.belrevex.moca.view.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.LogUtils;

public class RegisterAbroadFragment extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_abroad_fragment, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * the button of facebook login
         */
        view.findViewById(R.id.send_facebook_login).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tap only logs this tag; no login flow is started here.
                        LogUtils.logTest("send_facebook_login");
                    }
                });
        // The title view comes from the inflated layout, so onViewCreated must run after
        // onCreateView has returned it.
        TextView titleTv = (TextView) view.findViewById(R.id.title_bar_centerTextview);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("海外注册");
	}

}
