/*
 * A deprecated screen that shows one help image. Tapping it opens MainActivity and finishes this
 * screen.
 */
package com.belrevex.moca.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.R;

@Deprecated
public class HelpTipsActivity extends AbstractActivity {

	private ImageView tipsImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_tips_activity);
		initViews();
	}
	
	private void initViews(){
		tipsImageView = (ImageView) findViewById(R.id.helpTipsImageView);
		tipsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HelpTipsActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing here means that Back from MainActivity does not return to the tips.
				finish();
			}
		});
	}
	
}
