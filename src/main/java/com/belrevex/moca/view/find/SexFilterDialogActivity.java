/*
 * Shows a gender filter for the nearby list, using the right-hand layout when the intent flag
 * "isIdenty" is true. It reads the stored filter, checks the matching radio button, and on a user
 * change saves the new value through the setting mediator and closes. Setting the initial check
 * fires the same listener, so the listener is attached first and isInitGender is cleared only
 * afterwards, which keeps that first event from saving.
 */
package com.belrevex.moca.view.find;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.view.base.AbstractActivity;

public class SexFilterDialogActivity extends AbstractActivity{
	private SettingMediator settingMediator;

	/** 男 1， 女 0**/
	private int gender;
	
	private RadioGroup genderTypeRadio;

	private boolean isFromIendty=false;
	/** 初始化性别单选按钮的标志 **/
	private boolean isInitGender = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromIendty=getIntent().getBooleanExtra("isIdenty", false);
		if(isFromIendty){
			setContentView(R.layout.discovery_sex_filter_view_right);
		}else{
			setContentView(R.layout.discovery_sex_filter_view);
		}
		initView();
	}
	
	private void initView() {
		genderTypeRadio = (RadioGroup) findViewById(R.id.genderTypeRadio);
		settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
		// Defaults to 0 (female) when no preference is stored; 0, 1 and 2 mean female, male and
		// all.
		gender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 0);
		genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
		initRadioSelected();
		// From here on, any change the user makes saves and closes the dialog.
		isInitGender = false;
	}
	
	private OnCheckedChangeListener genderCheckedChangeListener = new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// Any id other than the three buttons leaves gender unchanged and saves nothing.
			switch (checkId) {
			case R.id.maleRadio:
				gender = 1;
				updateGender(gender);
				break;
			case R.id.femaleRadio:
				gender = 0;
				updateGender(gender);
				break;
			case R.id.allRadio:
				gender = 2;
				updateGender(gender);
				break;
			}
		}
	};
	
	/** 根据用户的性别偏好设置单选按钮 **/
	private void initRadioSelected() {
		// A stored value outside 0–2 leaves every button unchecked.
		switch (gender) {
		case 0:// 女
			RadioButton femaleBtn = (RadioButton) findViewById(R.id.femaleRadio);
			femaleBtn.setChecked(true);
			break;
		case 1:// 男
			RadioButton maleBtn = (RadioButton) findViewById(R.id.maleRadio);
			maleBtn.setChecked(true);
			break;
		case 2:// 所有
			RadioButton allBtn = (RadioButton) findViewById(R.id.allRadio);
			allBtn.setChecked(true);
			break;
		}
	}
	
	/** 
	 * 初始化的时候也会调用 所以用isInitGender标志 做判断
	 * @param gender 偏好类型
	 */
	private void updateGender(int gender){
		// Without this check the initial setChecked would save and call finish(), closing the
		// dialog as soon as it opened.
		if(!isInitGender){
			// Saved as text: choosing "all" stores "2".
			settingMediator.updateSetting(PrefKeys.nearbyFilterGender, String.valueOf(gender));
			finish();
		}
	}
	
	public void onCancel(View view){
		finish();
	}
}
