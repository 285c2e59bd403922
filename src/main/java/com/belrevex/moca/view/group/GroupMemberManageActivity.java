/*
 * Shows a group's member list and its join applications as two tabs that share one fragment
 * container, with tab bar and right-title action only for roles other than member or visitor.
 * initView reads the role, group id and join-message flag from the launching intent and registers
 * a title-refresh receiver; onResume rebinds the fragment creator and, on the first resume only,
 * opens the application tab when the flag is set, else the member tab. Broadcasts switch the right
 * title between "管理" and "清空" by sending fragment; tapping "管理" opens the operation chooser for a
 * result, which is forwarded to the member fragment. The receiver registered in initView is
 * unregistered in onDestroy.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.view.account.FragmentCreator;
import com.belrevex.moca.view.base.RunwayBaseFragmentActivity;

public class GroupMemberManageActivity extends RunwayBaseFragmentActivity implements OnClickListener{

	private static final String TAG = GroupMemberManageActivity.class.getSimpleName();
	/**
	 * Role values read from GROUP_ROLE_KEY; any value other than GROUP_MEMBER or GROUP_VISITOR
	 * (for example 1) takes the same branches as the master and gets the management controls.
	 */
	public static final int GROUP_MASTER = 2;
	public static final int GROUP_MEMBER = 0; 
	public static final int GROUP_VISITOR = 3;
	/**
	 * Request code for the operation chooser; onActivityResult ignores every other code.
	 */
	private static final int REQUEST_KEY = 4;
	
	public static final String GROUP_ROLE_KEY = "GROUP_ROLE_KEY";
	public static final String GROUP_ID_KEY = "GROUP_ID_KEY";
	public static final String GROUP_JOIN_MSG = "GROUP_JOIN_MSG";
	
	private RefreshRightTitleTVReceiver refreshRightTitleTVReceiver = null;//标题刷新接收器
	
	private TextView rightTitleTextView;	
	private int type;
	private String groupID;
	public boolean group_join_msg;
	
	/**
	 * Guards the initial tab choice so later resumes keep whichever tab the user last picked.
	 */
	boolean isFirst=true;
	
	private LinearLayout managerTab;
	
	private RelativeLayout tabMember;				//成员
	private RelativeLayout tabApplication;	//申请
	
	private TextView tvMember;
	private TextView tvApplication;
	private View     lineMember;
	private View     lineApplication;
	
	  /**
     * 主页面中Fragment的加载器
     */
    protected FragmentCreator mFragmentCreator;
    /**
     * Set only by showMemberFragment, so it stays null until the member tab has been shown, and
     * then onActivityResult and oprationSelection do nothing.
     */
    Fragment memberFragment;

	@Override
	public int getTitleStyle() {
		titleManager.setTitles(2, "", "成员管理", 1, "");
		return 1;
	}

	@Override
	protected void initMediator() {		
	}
	
	@Override
	protected void setListener() {		
	}
	
	@Override
	protected void initView() {
		//注册标题刷新广播
		registerRightTitleTVReceiver();
		
		Intent intent=getIntent();
		if (intent != null) {
			// A missing role defaults to master, which shows the management controls.
			type=intent.getIntExtra(GROUP_ROLE_KEY, GROUP_MASTER);
			groupID=intent.getStringExtra(GROUP_ID_KEY);
			group_join_msg = intent.getBooleanExtra(GROUP_JOIN_MSG, false);
		}
		mView = (ViewGroup) View.inflate(this, R.layout.activity_group_member_number, null);
		rightTitleTextView = (TextView) findViewById(R.id.tv_right);
		managerTab = (LinearLayout) findViewById(R.id.manager_tab);
		
		tabMember = (RelativeLayout) findViewById(R.id.tab_member);
		tabApplication = (RelativeLayout) findViewById(R.id.tab_application);
		
		tabMember.setOnClickListener(this);
		tabApplication.setOnClickListener(this);
		
		if(type == GROUP_MEMBER || type==GROUP_VISITOR){
			rightTitleTextView.setVisibility(View.GONE);
			managerTab.setVisibility(View.GONE);
		}else{
			rightTitleTextView.setVisibility(View.VISIBLE); 
			managerTab.setVisibility(View.VISIBLE);
		}
		
		tvMember = (TextView) findViewById(R.id.tv_member);
		tvApplication = (TextView) findViewById(R.id.tv_application);
		
		lineMember = findViewById(R.id.line_member);
		lineApplication = findViewById(R.id.line_application);
	}
	
	private void showMemberFragment(){
		clearSelection();
		tvMember.setSelected(true);
		lineMember.setSelected(true);
		// memberFragment is read from the creator right after the member tag is created; the
		// application tab does not touch it, so it keeps the last member fragment.
		mFragmentCreator.createFragmentMine("GROUP_MEMBER_FRAGMENT", false, null);

		memberFragment=mFragmentCreator.getCurFragment();
	}
	private void showApplicationFragment(){
		clearSelection();
		tvApplication.setSelected(true);
		lineApplication.setSelected(true);
		
		mFragmentCreator.createFragmentMine("GROUP_APPLICATION_FRAGMENT", false, null);
	}

	@Override
	protected void onClickEvent(View v) {		
	}

	@Override
	protected void initData() {		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // Rebinding on every resume keeps the creator pointed at this activity's frame layout and
        // fragment manager before any tab is shown below.
        mFragmentCreator = FragmentCreator.getInstance();
        mFragmentCreator.setMainViewLayout(R.id.frame_layout);
        mFragmentCreator.setFragmentManager(getSupportFragmentManager());
        
        if(isFirst){
        	if(group_join_msg){//是否是申请人消息
        		showApplicationFragment();
        		}
        	else{
        		showMemberFragment();
        	}
        	isFirst=false;
        }
        
        // Reapplies the role-based visibility from initView on each resume.
        if(rightTitleTextView!=null){
        	if(type == GROUP_MEMBER || type==GROUP_VISITOR){
    			rightTitleTextView.setVisibility(View.GONE);
    			managerTab.setVisibility(View.GONE);
    		}else{
    			rightTitleTextView.setVisibility(View.VISIBLE); 
    			managerTab.setVisibility(View.VISIBLE);
    		}
        }
	}
	
	/**
	 * 清除所有的选中状态。 
	 */
	private void clearSelection() { 
		tvMember.setSelected(false);
		lineMember.setSelected(false);
		
		tvApplication.setSelected(false);
		lineApplication.setSelected(false);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on REQUEST_KEY with RESULT_OK, non-null data and an existing member fragment;
		// the result goes both to the creator and to the member fragment.
		switch(requestCode){
		case REQUEST_KEY:
			if(resultCode== Activity.RESULT_OK){
				if(data != null){
					if(memberFragment!=null){
						// The text becomes "完成" but the title stays hidden until a broadcast shows
						// it again.
						rightTitleTextView.setText("完成");
						rightTitleTextView.setVisibility(View.GONE);
						mFragmentCreator.addOnActivityResult(requestCode, resultCode, data);
						((GroupMemberFragment)memberFragment).onMemberResult(requestCode, resultCode, data);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onLeftClick() {
		finish();
		
	}
	@Override
	public void onRightClick() {
		// The action follows the current title text set by the receiver; the "清空" branch does
		// nothing.
		if("管理".equals(rightTitleTextView.getText())){
			Intent intent=new Intent(GroupMemberManageActivity.this,GroupMemberOprationActivity.class);
			// The role decides which buttons the chooser shows: 2 gives master delete plus manager
			// setting, 1 gives manager delete.
			intent.putExtra(GroupMemberOprationActivity.GROUP_PASS_KEY, type);
			startActivityForResult(intent, REQUEST_KEY);
		}
		else if("清空".equals(rightTitleTextView.getText())){
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tab_member:
			showMemberFragment();
			break;
		case R.id.tab_application:
			showApplicationFragment();
			break;
		}
		
	}
	
	/**
	 * 管理员管理成员操作
	 */
	void oprationSelection(){
		// Called by the adapter after every checkbox change.
		if(memberFragment!=null)
			((GroupMemberFragment)memberFragment).oprationSelection();
	}
	
	/**
	 * 注册标题刷新
	 */
	private void registerRightTitleTVReceiver(){
		refreshRightTitleTVReceiver = new RefreshRightTitleTVReceiver();
		IntentFilter intentFilter = new IntentFilter(GroupFacade.REFRESH_RIGHT_TITLE_ACTION);
		this.registerReceiver(refreshRightTitleTVReceiver, intentFilter);
	}
	
	/**
	 * 标题刷新接收器
	 */
	public class RefreshRightTitleTVReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String tag = intent.getStringExtra("REFRESH_TAG");
			
			if(GroupFacade.REFRESH_RIGHT_TITLE_ACTION.equals(action)){
				// Members and visitors keep the title hidden whatever tag is sent.
				if(type == GROUP_MEMBER || type==GROUP_VISITOR){
					rightTitleTextView.setVisibility(View.GONE);
				}else{
					// The tag names the sending fragment; an unknown tag leaves the title
					// unchanged.
					if("GroupMemberFragment".equals(tag)){
						rightTitleTextView.setText("管理");
						rightTitleTextView.setVisibility(View.VISIBLE);
					}else if("GroupApplicationFragment".equals(tag)){
						// On the application tab the text is "清空" but the title stays hidden.
						rightTitleTextView.setText("清空");
						rightTitleTextView.setVisibility(View.GONE);
					}
				}
				
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		this.unregisterReceiver(refreshRightTitleTVReceiver);
		super.onDestroy();
	}
}
