/*
 * Lets the user pick up to six profile tags from server-supplied tag groups and hands the picks
 * back to the caller when leaving. The caller's picks arrive as a string list extra and are shown
 * in a top grid. They are also mirrored as the enabled state of matching NamedFlag entries in a
 * list of groups, each row holding its own checkbox grid. Groups are first read through
 * loadContactGroups on the main thread, then replaced by a background loadGroupContacts result
 * delivered through the handler. A checkbox change flows from the grid adapter through the list
 * adapter into onCheckCallback, which updates the picks, the tip text and every flag with the same
 * name.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.NamedFlag;
import com.belrevex.moca.model.NamedFlagList;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class EditProfileTagActivity extends NoRunwayAbstractActivity implements ILabelOnCheckedCallback {
	
	/**
	 * Intent extra key used both for the incoming picks and for the list returned in the result.
	 */
	public static final String KEY_LABEL_LIST = "labelList";
	
	public static final int REQUEST_EDIT = 11;
	
	/**
	 * Message what value for a finished background group load.
	 */
	public static final int LABELLIST = 1;
	
	private Context context = this;
	
	private GridView mylabelGridview;
	
	private TextView tipTextview;
	
	private ListView labelListview;
	
	//存放系统的标签
	private ArrayList<NamedFlagList> labelList;
	//存放自己的标签
	private ArrayList<String> mylabelList;

	private LabelListAdapter labelListAdapter;
	
	private MyLabelGridAdapter mylabelAdapter;
	
	private UserMediator userMediator;
	
	/**
	 * Runs on the main thread; arg1 carries an error code from the worker, and zero means success,
	 * in which case obj holds the loaded groups.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 != 0){
				ToastUtil.showErrorToast(msg.arg1, context);
			}else{
				switch (msg.what) {
				case LABELLIST:
					
					List<NamedFlagList> labelList = (List<NamedFlagList>) msg.obj;
					updateLabelListView(labelList);
					break;

				default:
					break;
				}
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_tag_layout);
		// Must be set before initView and the loads below, which both use it.
		userMediator = (UserMediator) this.mediatorManager.getMediator("UserMediator");
		initView();
		try {
			// Loaded synchronously so the list shows groups at once; a failure only logs, leaving
			// the list empty until the background load answers.
			List<NamedFlagList> labelList = userMediator.loadContactGroups(userMediator.getCurrentUserId());
			updateLabelListView(labelList);
		} catch (MCException e) {
			e.printStackTrace();
		}
		// Refreshes the groups off the main thread; its result replaces those shown above.
		new GetLabelThread().start();
	}
	
	@Override
	public void onBackPressed() {
		// The current picks go back to the caller as the result on every back press, including one
		// made through onClickBack.
		Intent data = new Intent();
		data.putStringArrayListExtra(KEY_LABEL_LIST, mylabelList);
		setResult(RESULT_OK, data);
		LogUtil.info("MMM", mylabelList.size()+"");
		super.onBackPressed();
	}

	/**
	 * A null or empty result is ignored, so an empty refresh keeps the groups already shown.
	 */
	private void updateLabelListView(List<NamedFlagList> labelList){
		if(labelList==null||labelList.size()<=0){
			return;
		}
		// The list adapter holds this same list object, so its contents are replaced in place
		// rather than assigning a new list.
		this.labelList.clear();
		for(NamedFlagList namedFlagList:labelList){
			this.labelList.add(namedFlagList);
		}
		// Rebuilds one grid adapter per group before the flags are marked.
		labelListAdapter.notifyDataSetChanged();
		// Re-applies the picks because new groups arrive with their own flag states; for example
		// picks a and b enable every flag named a or b in any group.
		for(int i=0;i<mylabelList.size();i++){
			updateLabelListChecked(true, mylabelList.get(i));
		}
		updateTipTextview();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	private void initView() {
		tipTextview = (TextView) findViewById(R.id.tip_textview);
		labelListview = (ListView) findViewById(R.id.label_listview);
		// Created before the list adapter, which keeps this reference for its whole life.
		labelList = new ArrayList<>();
		labelListAdapter = new LabelListAdapter(context, labelList, this);
		labelListview.setAdapter(labelListAdapter);
		
		
		mylabelGridview = (GridView) findViewById(R.id.mylabel_gridview);
		// The picks list is shared with the top grid's adapter and changed in place by checks and
		// removals.
		mylabelList = getIntent().getStringArrayListExtra(KEY_LABEL_LIST);
		if(mylabelList==null){
			mylabelList = new ArrayList<>();
		}
		mylabelAdapter = new MyLabelGridAdapter(context, mylabelList);
		mylabelGridview.setAdapter(mylabelAdapter);
		// The groups are still empty here, so flags are marked again in updateLabelListView once
		// groups load.
		for(int i=0;i<mylabelList.size();i++){
			updateLabelListChecked(true, mylabelList.get(i));
		}
		updateTipTextview();
	}

	@Override
	public void onCheckCallback(boolean isChecked, String text) {
		if(isChecked){
			// The contains checks keep the picks free of duplicates and make a repeated uncheck do
			// nothing.
			if(!mylabelList.contains(text)){
				mylabelList.add(text);
			}
		}else{
			if(mylabelList.contains(text)){
				mylabelList.remove(text);
			}
		}
		mylabelAdapter.notifyDataSetChanged();
		updateTipTextview();
		// Syncing by name keeps a tag that appears in several groups checked or unchecked in all
		// of them.
		updateLabelListChecked(isChecked, text);
	}
	
	private void updateTipTextview(){
		// Six is the pick limit, also used in LabelGridAdapter.getView; with four picks the tip
		// says two more may be added.
		int total = 6;
		int canuse = total-mylabelList.size();
		tipTextview.setText("还可以添加"+canuse+"个标签");
	}
	
	/**
	 * Matches by exact name across all groups, then rebuilds every row's grid adapter so the
	 * checkboxes redraw.
	 */
	private void updateLabelListChecked(boolean isChecked ,String text){
		for(int i=0;i<labelList.size();i++){
			NamedFlagList namedFlagList = labelList.get(i);
			List<NamedFlag> namedFlags = namedFlagList.getFlags();
			for(int j=0;j<namedFlags.size();j++){
				NamedFlag namedFlag = namedFlags.get(j);
				String name = namedFlag.getName();
				if(name.equals(text)){
					namedFlag.setEnabled(isChecked);
				}
			}
		}
		labelListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Exits without posting a message when there is no current user, leaving the groups from
	 * onCreate in place.
	 */
	class GetLabelThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = mHandler.obtainMessage();
			msg.what = LABELLIST;
			try {
				
				User user = userMediator.getCurrentUser();
				if(user==null){
					return;
				}
				List<NamedFlagList> labelList = userMediator.loadGroupContacts(user.getUid(),user.getSex());
				
				
				msg.arg1 = 0;
				msg.obj = labelList;
			} catch (MCException e) {
				e.printStackTrace();
				// The error code goes into arg1 so the handler shows an error toast instead of
				// updating the list.
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Shows one row per group with a title and a nested grid, and forwards checkbox changes from
	 * the grids to the activity callback.
	 */
	class LabelListAdapter extends BaseAdapter implements ILabelOnCheckedCallback{
		private Context context;
		private LayoutInflater inflater;
		private List<NamedFlagList> labelList;
		private ViewHolder holder;
		/**
		 * Holds one grid adapter per group, kept index-aligned with labelList so getView can pick
		 * the one for its position.
		 */
		private List<LabelGridAdapter> gridAdapterList;
		private ILabelOnCheckedCallback labelOnCheckedCallback;

		public LabelListAdapter(Context context,List<NamedFlagList> labelList,ILabelOnCheckedCallback labelOnCheckedCallback) {
			this.gridAdapterList = new ArrayList<LabelGridAdapter>();
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.labelList = labelList;
			this.labelOnCheckedCallback = labelOnCheckedCallback;
			for(int i=0;i<labelList.size();i++){
				List<NamedFlag> list = labelList.get(i).getFlags();
				gridAdapterList.add(new LabelGridAdapter(context, list, this));
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Rebuilt on every refresh because labelList is changed in place and its groups may
			// differ from before.
			gridAdapterList.clear();
			for(int i=0;i<labelList.size();i++){
				List<NamedFlag> list = labelList.get(i).getFlags();
				LabelGridAdapter labelGridAdapter = new LabelGridAdapter(context, list, this);
				gridAdapterList.add(labelGridAdapter);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.label_list_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			NamedFlagList namedFlagList = labelList.get(position);
			
			// The views are looked up on every call, so the holder only saves the tag cast.
			holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
			holder.labelGridView = (GridView) convertView.findViewById(R.id.label_gridview);
			holder.titleTextView.setText(namedFlagList.getName());
			holder.labelGridView.setAdapter(gridAdapterList.get(position));
			return convertView;
		}

		@Override
		public void onCheckCallback(boolean isChecked, String text) {
			if(labelOnCheckedCallback==null){
				return;
			}
			labelOnCheckedCallback.onCheckCallback(isChecked, text);
		}
		
		class ViewHolder{
			TextView titleTextView;
			GridView labelGridView;
		}
	}
	
	/**
	 * Shows one group's flags as checkboxes and reports each check change by the checkbox text.
	 */
	class LabelGridAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
		private Context context;
		private LayoutInflater inflater;
		private List<NamedFlag> labelList;
		private ViewHolder holder;
		private ILabelOnCheckedCallback labelOnCheckedCallback;


		
		public LabelGridAdapter(Context context,List<NamedFlag> labelList,ILabelOnCheckedCallback labelOnCheckedCallback) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.labelList = labelList;
			this.labelOnCheckedCallback = labelOnCheckedCallback;
		}
		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.label_grid_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			NamedFlag namedFlag = labelList.get(position);
			
			holder.labelCheckbox = (CheckBox) convertView.findViewById(R.id.checkbox_label);
			holder.labelCheckbox.setText(namedFlag.getName());
			holder.labelCheckbox.setOnCheckedChangeListener(this);
			holder.labelCheckbox.setChecked(namedFlag.isEnabled());
			// At six picks every unchecked box is disabled so no seventh can be added, while
			// checked boxes stay enabled so they can be cleared; below six all boxes are enabled.
			if((6 - mylabelList.size())==0 && !holder.labelCheckbox.isChecked()){
				holder.labelCheckbox.setEnabled(false);
			}else{
				holder.labelCheckbox.setEnabled(true);
			}
			
			
			
			return convertView;
		}
		
		class ViewHolder{
			CheckBox labelCheckbox;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// The tag name is read back from the checkbox text set in getView.
			String text = buttonView.getText().toString();
			if(labelOnCheckedCallback==null){
				return;
			}
			labelOnCheckedCallback.onCheckCallback(isChecked, text);
		}
		
		
	}
	
	/**
	 * Shows the picks in the top grid; tapping one removes it.
	 */
	class MyLabelGridAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<String> labelList;
		private ViewHolder holder;
		
		public MyLabelGridAdapter(Context context,List<String> labelList){
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.labelList = labelList;
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.label_grid_item_mine, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String labelStr = labelList.get(position);
			
			holder.labelTextview = (TextView) convertView.findViewById(R.id.label_textview);
			holder.labelTextview.setText(labelStr);
			holder.labelTextview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured when the view was bound, then unchecks that
					// name in every group and updates the tip.
					String delLabel = mylabelList.remove(position);
					mylabelAdapter.notifyDataSetChanged();
					updateLabelListChecked(false, delLabel);
					updateTipTextview();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView labelTextview;
		}
		
	}
	
	
	
	
}
