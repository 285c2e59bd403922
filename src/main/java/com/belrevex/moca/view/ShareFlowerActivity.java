/*
 * Shows a screen reporting how many points were just earned, taken from the "integral" extra, and
 * offers a button to the exchange screen. The screen closes itself when the background is tapped,
 * when the exchange screen is opened, or five seconds after any resume.
 */
package com.belrevex.moca.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.setting.ExchangeActivity;

public class ShareFlowerActivity extends AbstractActivity {

    private Context context = this;
    private TextView integralTextview;

    public static final String KEY_INTEGRAL = "integral";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_layout);
        initView();
        final Button inIntegerBtn = (Button) findViewById(R.id.in_integer_button);
        inIntegerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ShareFlowerActivity.this, ExchangeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();

        // Each resume posts a fresh 5000 ms timer. Nothing removes earlier timers, so the screen
        // finishes five seconds after whichever resume came first.
        handler.postDelayed(new Runnable() {
            public void run() {
                ShareFlowerActivity.this.finish();
            }
        }, 5000);

    }

    private void initView() {
        // A caller that omits the extra gets the default of 1, so the text still shows a count.
        int integral = getIntent().getIntExtra(KEY_INTEGRAL, 1);
        integralTextview = (TextView) findViewById(R.id.text_integral);
        integralTextview.setText("获得" + integral + "积分");
    }

    /**
     * Public with a single View parameter so it can serve as a click handler. It closes the screen
     * without opening the exchange screen.
     */
    public void onClickBg(View v) {
        finish();
    }
}
