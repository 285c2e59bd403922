/*
 * Shows group join requests, each with an agree button whose state comes from the request's status
 * and permission flag. addList replaces the contents and refreshes the list. Tapping agree runs
 * GroupFacade.agreeGroupApplication on the application executor. mHandler then receives the result
 * on the thread that created the adapter, dismisses the progress dialog, shows a toast and, on
 * success, notifies the SendAgreeListener. setSendAgreeListener must be called before any agree
 * call succeeds, because the success case calls the listener without a null check.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.group.GroupApplicationInfo;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群申请适配器
 */
public class GroupApplicationAdapter extends BaseAdapter {
	
	private List<GroupApplicationInfo> dataList = new ArrayList<GroupApplicationInfo>();
	
	private Context mContext;
	
	private GroupFacade groupMediator;
	
	/**
	 * Message codes sent from the worker to mHandler for the agree outcome.
	 */
	private static final int AGRESS_SUCCESS = 0X01;
	
	private static final int AGRESS_ERROR = 0X02;
	
	private SendAgreeListener sendAgreeListener = null;
	
	/**
	 * A single shared holder that is reassigned on every getView call; it is valid only during
	 * that call.
	 */
	private ViewHolder viewHolder;
	
	/**
	 * The no-argument Handler attaches to the looper of the thread that creates the adapter, so
	 * that must be the UI thread for toasts and listener calls to run there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch(msg.what){
			case  AGRESS_SUCCESS :
				ToastUtil.showToast("已同意", mContext);
				sendAgreeListener.sendAgree();
				break;
			case  AGRESS_ERROR:
				ToastUtil.showToast("同意失败", mContext);
				break;
			}
		}
	};
	
	/**
	 * Replaces the list rather than appending to it; passing null clears the list.
	 */
	public void addList(List<GroupApplicationInfo> list){
		dataList.clear();
		if(list != null){
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public GroupApplicationAdapter(Context context,GroupFacade groupMediator){
		this.mContext = context;
		this.groupMediator = groupMediator;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_application_item, null);
			viewHolder.avatarImageView = (ImageView)convertView.findViewById(R.id.avatarImageView);
			viewHolder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			viewHolder.nicknameTextView = (TextView)convertView.findViewById(R.id.group_application_nickname);
			viewHolder.ageTextView = (TextView) convertView.findViewById(R.id.group_application_age);
			viewHolder.applicationBtn = (Button) convertView.findViewById(R.id.group_application_btn);
			viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.group_application_vip);
			viewHolder.genderImageView = (ImageView) convertView.findViewById(R.id.genderImageView);
			viewHolder.dynamicTextView = (TextView) convertView.findViewById(R.id.group_application_dynamic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final GroupApplicationInfo gaInfo = dataList.get(postion);
		final Person person = gaInfo.getPerson();
		String avater = ImageUrlUtil.getHeadAvatarUrl(person.getUid(), person.getAvatar());
		viewHolder.avatarImageView.setTag(avater);
		ImageManager.getInstance().displayImageAt(avater, viewHolder.avatarImageView,R.drawable.avatar_default);
		viewHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, person.getNickName(), false));
		// Set in both cases so a recycled row never keeps the other limit: 6 ems for VIP,
		// otherwise 10.
		viewHolder.nicknameTextView.setMaxEms(person.getVipLevel()==VIPLevel.VIP?6:10);
		
		VIPShowUtils.showVipMark(person.getVipLevel(),viewHolder.vipImageView);
		// VIDEO_AUTH_STATE_PASSED shows the badge. Any other value removes it.
		viewHolder.authImageView.setVisibility(person.getVideoAuth()==Person.VIDEO_AUTH_STATE_PASSED?View.VISIBLE:View.GONE);
		
		// Age is written when a birthday is present and cleared otherwise.
		if(StringUtil.isNotEmpty(person.getBirthDay())){
			String age = String.valueOf(DateUtil.getAge(person.getBirthDay()));
			viewHolder.ageTextView.setText(age);
		}else{
			viewHolder.ageTextView.setText("");
		}
		
		// SEX_MALE shows male and any other value shows female.
		viewHolder.genderImageView.setImageResource(person.getSex()==Person.SEX_MALE?R.drawable.setting_img_male:R.drawable.setting_img_female);
		
		// Empty content clears the text so a recycled row does not show another request's message.
		if(!StringUtil.isEmpty(gaInfo.getContent())){
			viewHolder.dynamicTextView.setText(gaInfo.getContent());
		}else{
			viewHolder.dynamicTextView.setText("");
		}

		// Button state changes only when status is non-empty. Status must be numeric, because
		// parseInt throws on anything else. "0" gives an enabled 同意 button and "1" gives a
		// disabled 已同意 one.
		if(!StringUtil.isEmpty(gaInfo.getStatus())){
			// An acnAgree value of 1 shows the button; any other value hides it.
			if(gaInfo.getAcnAgree() == 1){ 
				viewHolder.applicationBtn.setVisibility(View.VISIBLE);
			    System.out.println("gaInfo.getStatus()"+gaInfo.getStatus());
				if(Integer.parseInt(gaInfo.getStatus()) == 0){
					viewHolder.applicationBtn.setBackgroundResource(R.drawable.to_agree_selector);
					viewHolder.applicationBtn.setText("同意");
					viewHolder.applicationBtn.setEnabled(true);
					viewHolder.applicationBtn.setTextColor(mContext.getResources().getColor(R.color.white));
				}else if(1 == Integer.parseInt(gaInfo.getStatus())){
					viewHolder.applicationBtn.setBackgroundResource(R.drawable.has_agree_selector);
					viewHolder.applicationBtn.setText("已同意");
					viewHolder.applicationBtn.setEnabled(false);
					viewHolder.applicationBtn.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			}else{
				viewHolder.applicationBtn.setVisibility(View.GONE);
			}
		}
		
		// The new listener captures this row's gaInfo and position, so a reused button is rebound
		// each time the id is non-empty.
		if(!StringUtil.isEmpty(gaInfo.getId())){
			//同意加入群
			viewHolder.applicationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    LogUtil.info("ID","同意的ID："+gaInfo.getId());
					agreeApplicationGroup(postion,gaInfo.getId(),gaInfo.getType());
				}
			});
		}
		return convertView;
	}
	
	/**
	 * 同意加群
	 */
	private void agreeApplicationGroup(int postion,final String id,final String type){
		// The network call runs on the executor from MainApplication.getExecutor(). Its outcome is posted
		// back through mHandler, and every path sends exactly one message so the progress dialog
		// is always dismissed.
		MainApplication.getExecutor().submit(new Runnable() { 
			@Override
			public void run() {
				// Taking the message from mHandler targets it at the handler and reuses its pool.
				Message message = mHandler.obtainMessage();
				try {
					groupMediator.agreeGroupApplication(id, type);
					message.what = AGRESS_SUCCESS;
				} catch (MCException e) {
					message.what = AGRESS_ERROR;
					// The error code is passed along in obj with the failure message.
					message.obj = e.getCode();
				}
				mHandler.sendMessage(message);
			}
		});
	}
	
	private class ViewHolder{
		private ImageView avatarImageView;
		private ImageView authImageView ;
		private TextView nicknameTextView;
		private ImageView vipImageView;
		private TextView ageTextView;
		private ImageView genderImageView;
		private Button applicationBtn;
		private TextView dynamicTextView;
	}
	
	/**
	 * Must be set before an agree call can succeed.
	 */
	public void setSendAgreeListener(SendAgreeListener sendAgreeListener){
		this.sendAgreeListener = sendAgreeListener;
	}
	
	/**
	 * Called on the handler thread after an application has been agreed to, for example to reload
	 * the list.
	 */
	public interface SendAgreeListener{
		public void sendAgree();
	}
}
