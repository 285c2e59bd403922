/*
 * Shows one person's profile from a NearbyPeaple: nickname, VIP mark, rank, gender, age, id,
 * signature, seat, distance, last-active time, and a fan board grid whose clicks open
 * FansRankActivity. One shared instance comes from getInstance, and its layout is inflated only
 * once. The first onViewCreated runs initMediator and then initView. addData stores a new person
 * and renders it again if the view exists, which relies on the mediator set earlier.
 * refreshNickName updates only the nickname.
 */
package com.belrevex.moca.view.setting.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.nearby.FansBoard;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.rank.FansRankActivity;
import com.belrevex.moca.view.rank.RankShowUtils;
import com.belrevex.moca.view.vip.VIPShowUtils;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;

import java.util.ArrayList;
import java.util.Date;

public class PersonageMaterialFragment extends Fragment {

	private String TAG = PersonageMaterialFragment.class.getSimpleName();

	private Activity context;
	private PullToRefreshZoomScrollView scrollView;
	private static PersonageMaterialFragment matFrag = null;
	/**
	 * The person shown; initView reads it, and the grid click reads it when the click happens, so
	 * each uses the value from the latest addData.
	 */
	private NearbyPeaple nearByPeople;
	private UserMediator userMediator;
	private View view = null;
	private LinearLayout ll_fanslayout;
	private GridView board_gridVeiw;
	/**
	 * Kept so refreshNickName can change the nickname without running initView again.
	 */
	private TextView tvNick;
	private boolean isFirst;

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.personage_material_item_view, null);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Only the first call initializes, so the retained view keeps what it already shows.
		if (!isFirst) {
			if (view != null) {
				initMediator();
				initView(view);
			}
			isFirst = true;
		}
	}

	public static PersonageMaterialFragment getInstance() {
		if (matFrag == null) {
			matFrag = new PersonageMaterialFragment();
		}
		return matFrag;
	}
	
	public void addData(PullToRefreshZoomScrollView scrollView, NearbyPeaple nearByPeople) {
		this.scrollView = scrollView;
		this.nearByPeople = nearByPeople;
		// Renders again only when the view exists, a scroll view is given and the person is
		// non-null; otherwise the person is just stored.
		if (view != null && scrollView != null && nearByPeople != null) {
			initView(view);
		}
	}

	/**
	 * Looks up the views on each call, so it can run again on the same view; it needs userMediator
	 * already set.
	 */
	private void initView(View view) {

		TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick);
		tvNick = tv_nick;
		ImageView iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
		TextView tv_rank = (TextView) view.findViewById(R.id.tv_rank);
		ImageView iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
		TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
		TextView mocaId = (TextView) view.findViewById(R.id.moca_id);
		TextView signature = (TextView) view.findViewById(R.id.tv_signature);
		TextView address = (TextView) view.findViewById(R.id.tv_address);
		TextView distance = (TextView) view.findViewById(R.id.tv_distance);
		TextView active = (TextView) view.findViewById(R.id.tv_active);
		ll_fanslayout = (LinearLayout) view.findViewById(R.id.ll_fanslayout);
		board_gridVeiw = (GridView) view.findViewById(R.id.boardGridView);
		board_gridVeiw.setSelector(new ColorDrawable(Color.TRANSPARENT));
		board_gridVeiw.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Any cell opens the same rank screen for the profile owner, whatever position was
				// clicked.
				Intent intent = new Intent(PersonageMaterialFragment.this.context,FansRankActivity.class);
				intent.putExtra("uid", nearByPeople.getUid());
				intent.putExtra("nickName", nearByPeople.getNickName());
				PersonageMaterialFragment.this.context.startActivity(intent);
			}
		});

		// Hidden first, so rendering a person without a fan board hides a board that an earlier
		// person showed.
		ll_fanslayout.setVisibility(View.GONE);
		if (nearByPeople != null) {
			ArrayList<FansBoard> boardLs = nearByPeople.getFans_board();
			if (boardLs != null && boardLs.size() > 0) {
				ll_fanslayout.setVisibility(View.VISIBLE);
				BoardAvatarAdapter boardAvatarAdapter=null;
					boardAvatarAdapter = new BoardAvatarAdapter(context, boardLs, nearByPeople.getUid(), nearByPeople.getNickName());
				board_gridVeiw.setAdapter(boardAvatarAdapter);
			}
		}

		if (nearByPeople != null) {
			tv_nick.setText(ExpressionUtil.getExpressionString(context, nearByPeople.getNickName(), false));
			// The user's own profile uses showVipMarkBySelf, and any other profile uses
			// showVipMark.
			if (nearByPeople.getUid().equals(userMediator.getCurrentUserId())) {
				VIPShowUtils.showVipMarkBySelf(nearByPeople.getVipLevel(), iv_vip);
			} else {
				VIPShowUtils.showVipMark(nearByPeople.getVipLevel(), iv_vip);
			}
			RankShowUtils.showServiceRankView(context,nearByPeople.getUid(), nearByPeople.getCity_code(),
					nearByPeople.getLocal_rank(), nearByPeople.getSex(), tv_rank);
			// SEX_MALE gets the male icon. Every other value gets the female icon.
			iv_gender.setImageResource(nearByPeople.getSex() == Person.SEX_MALE ? R.drawable.setting_img_male	: R.drawable.setting_img_female);
			// String.valueOf is needed because setText with an int would treat the value as a
			// resource id.
			tv_age.setText(String.valueOf(nearByPeople.getAge()));
			mocaId.setText(String.valueOf(nearByPeople.getUid()));
			// VISIBLE is set again so that a signature shows after an earlier empty one hid the
			// view.
			if (StringUtil.isEmpty(nearByPeople.getSignature())) {
				signature.setVisibility(View.GONE);
			} else {
				signature.setText(String.valueOf(nearByPeople.getSignature()));
				signature.setVisibility(View.VISIBLE);
			}
			// An empty seat leaves the address text as it was.
			if (!StringUtil.isEmpty(nearByPeople.getSeat())) {
				address.setText(String.valueOf(nearByPeople.getSeat()));
			}
			distance.setText(nearByPeople.getDistanceStr());

			Date pubDate;
			// Any parse or format failure is caught and only logged, leaving the active text
			// unchanged.
			try {
				pubDate = DateUtil.parseDate(nearByPeople.getLastLoginTime());
				active.setText(DateUtil.formatDate(pubDate)+ "活跃");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshNickName(NearbyPeaple nearByPeople) {
		// Does nothing before initView has run or when given null.
		if (tvNick != null && nearByPeople != null) {
			tvNick.setText(ExpressionUtil.getExpressionString(context, nearByPeople.getNickName(), false));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Must run before initView, which compares the person's uid with the current user id.
	 */
	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
