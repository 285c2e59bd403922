/*
 * Binds a list of TLDynamic entries to rows of one shared item layout, choosing one of three row
 * shapes per entry: an add-image slot, an image grid or a video thumbnail. getItemViewType
 * classifies each entry, and getView inflates or recycles a row through DynamicHolder, then sets
 * which sub-layouts are visible. Two inner click listeners act on the entry at the position
 * captured when the row was bound. Local entries get resend and delete buttons. Resending reorders
 * the list and starts DynamicIssueService, while deleting asks for confirmation and then removes
 * the entry through DynamicMediator; both then call notifyDataSetChanged.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.dynamic.DynamicIssueService;
import com.belrevex.moca.view.dynamic.PublishDialogActivity;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;

import java.util.List;

public class TimeLineSelfListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Stored by reference, not copied; resend and delete reorder and remove entries in this very
	 * list, so any other holder of the same list object sees those changes.
	 */
	private List<TLDynamic> items = null;
	
	/**
	 * Looked up by name in the constructor and used only to delete a local entry after the user
	 * confirms.
	 */
	private DynamicMediator dynamicMediator;

	/**
	 * Loads remote thumbnails into row image views with a placeholder; local files bypass it and
	 * are decoded synchronously inside getView.
	 */
	private ImageManager asyncImageLoader;
	
	
	public TimeLineSelfListAdapter(Context context, List<TLDynamic> items, ImageManager asyncImageLoader) {
		this.context = context;
		this.items = items;
		this.asyncImageLoader = asyncImageLoader;
		
		// The cast assumes the mediator registered under this name is a DynamicMediator; any other
		// type throws ClassCastException while the adapter is being built.
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
	}

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an entry's id changes when resend moves it within the
		// list.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 2 for video whatever its files, 1 for any other entry with at least one file
		// name, and 0 otherwise. For example, an image entry with a null or empty file array
		// returns 0 and is drawn as the add-image slot.
		TLDynamic dynamic = items.get(position);
		
		if (dynamic.getType() == TLDynamic.VIDEO_TYPE) {
			return 2;
		}
		
		if (dynamic.getFileNames() != null && dynamic.getFileNames().length != 0) {
			return 1;	
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest value getItemViewType returns (2), since ListView's recycler
		// uses the type as an index.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All three types share one layout, so each branch below sets every sub-layout's
		// visibility explicitly; a recycled row otherwise keeps what its previous entry showed.
		DynamicHolder holder;
		int itemViewType = getItemViewType(position);

		if (convertView == null) {
			// A new row resolves every child view once and keeps them in a DynamicHolder tag,
			// which later binds read back instead of searching the view tree.
			holder = new DynamicHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.timeline_self_list_item, null);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.imageView2_1 = (ImageView) convertView.findViewById(R.id.imageView2_1);
			holder.imageView2_2 = (ImageView) convertView.findViewById(R.id.imageView2_2);
			holder.imageView3_1 = (ImageView) convertView.findViewById(R.id.imageView3_1);
			holder.imageView3_2 = (ImageView) convertView.findViewById(R.id.imageView3_2);
			holder.imageView3_3 = (ImageView) convertView.findViewById(R.id.imageView3_3);
			holder.imageView4_1 = (ImageView) convertView.findViewById(R.id.imageView4_1);
			holder.imageView4_2 = (ImageView) convertView.findViewById(R.id.imageView4_2);
			holder.imageView4_3 = (ImageView) convertView.findViewById(R.id.imageView4_3);
			holder.imageView4_4 = (ImageView) convertView.findViewById(R.id.imageView4_4);
			holder.videoImageView = (ImageView) convertView.findViewById(R.id.videoImageView);
			
			holder.imageLayout1 = convertView.findViewById(R.id.imageLayout1);
			holder.imageLayout2 = convertView.findViewById(R.id.imageLayout2);
			holder.imageLayout3 = convertView.findViewById(R.id.imageLayout3);
			holder.imageLayout4 = convertView.findViewById(R.id.imageLayout4);
			holder.videoLayout = convertView.findViewById(R.id.videoLayout);
			
			holder.parentLayout = convertView.findViewById(R.id.parentLayout);
			
			holder.resendButton = (Button) convertView.findViewById(R.id.button_resend);
			holder.deleteButton = (Button) convertView.findViewById(R.id.button_del);
			holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.layout_button);
			
			holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			holder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);
			convertView.setTag(holder);
		} else {
			holder = (DynamicHolder) convertView.getTag();
		}
		
		TLDynamic dynamic = items.get(position);
		
		//处理发布失败按钮
		if (dynamic.isLocal()) {
			holder.buttonLayout.setVisibility(View.VISIBLE);
			// While sending, delete becomes INVISIBLE rather than GONE so the bar keeps its width,
			// and resend shows the sending label with clicks disabled; new listeners are attached
			// only in the not-sending case.
			if (dynamic.isSending()) {
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.resendButton.setText("发送中");
				holder.resendButton.setClickable(false);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.resendButton.setText("重新发送");
				holder.resendButton.setClickable(true);
				// Each listener captures the current position and looks the entry up again when
				// clicked.
				holder.resendButton.setOnClickListener(new OnFailedItemClickListener(TimeLineListAdapter.TimeLineClickType.RESEND, position));
				holder.deleteButton.setOnClickListener(new OnFailedItemClickListener(TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL, position));
			}
		} else {
			holder.buttonLayout.setVisibility(View.GONE);
		}
		holder.dateTextView.setText(DateUtil.formatTime(dynamic.getSendTime()));
		
		//显示image详情
		if (itemViewType == 0) {
			// Type 0 shows only the add-image placeholder in the single-image slot; its listener
			// is built with position 0, which OnMyClickListener treats as opening the publish
			// screen whichever row it sits in.
			holder.imageLayout1.setVisibility(View.VISIBLE);
			holder.imageLayout2.setVisibility(View.GONE);
			holder.imageLayout3.setVisibility(View.GONE);
			holder.imageLayout4.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.GONE);
			holder.contentTextView.setVisibility(View.GONE);
			holder.countTextView.setVisibility(View.GONE);
			holder.imageView1.setImageResource(R.drawable.timeline_add_image);
			holder.imageLayout1.setOnClickListener(new OnMyClickListener(0));
		} else if (itemViewType == 1) {
			// The whole row opens the entry; content goes through ExpressionUtil here, while the
			// video branch sets it as plain text.
			holder.parentLayout.setOnClickListener(new OnMyClickListener(position));
			holder.contentTextView.setText(ExpressionUtil.getExpressionString(context, dynamic.getContent(), false));
			holder.contentTextView.setVisibility(View.VISIBLE);
			// Each file count selects one grid layout and hides the others, and the counter shows
			// how many files there are.
			if (dynamic.getFileNames().length == 1) {
				holder.countTextView.setText("共1张");
				holder.imageLayout1.setVisibility(View.VISIBLE);
				holder.imageLayout2.setVisibility(View.GONE);
				holder.imageLayout3.setVisibility(View.GONE);
				holder.imageLayout4.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				if (dynamic.isLocal()) {
					// Local file names are handed straight to BitmapUtil and decoded with a 100 by
					// 100 sampling target; remote ones are fetched by uid and file name through
					// the image loader, showing default_image_bg until loaded.
					holder.imageView1.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[0], 100.0F, 100.0F));
				} else {
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[0], true), holder.imageView1, R.drawable.default_image_bg);
				}
			} else if (dynamic.getFileNames().length == 2) {
				holder.countTextView.setText("共2张");
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.VISIBLE);
				holder.imageLayout3.setVisibility(View.GONE);
				holder.imageLayout4.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				if (dynamic.isLocal()) {
					holder.imageView2_1.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[0], 100.0F, 100.0F));
					holder.imageView2_2.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[1], 100.0F, 100.0F));
				} else {
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[0], true), holder.imageView2_1, R.drawable.default_image_bg);
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[1], true), holder.imageView2_2, R.drawable.default_image_bg);
				}
			} else if (dynamic.getFileNames().length == 3) {
				holder.countTextView.setText("共3张");
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.GONE);
				holder.imageLayout3.setVisibility(View.VISIBLE);
				holder.imageLayout4.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				if (dynamic.isLocal()) {
					holder.imageView3_1.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[0], 100.0F, 100.0F));
					holder.imageView3_2.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[1], 100.0F, 100.0F));
					holder.imageView3_3.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[2], 100.0F, 100.0F));
				} else {
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[0], true), holder.imageView3_1, R.drawable.default_image_bg);
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[1], true), holder.imageView3_2, R.drawable.default_image_bg);
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[2], true), holder.imageView3_3, R.drawable.default_image_bg);
				}
			} else if (dynamic.getFileNames().length > 3) {
				// More than three files use the four-cell grid: only indices 0 to 3 are drawn
				// while the counter shows the full length, so 6 files give four thumbnails and a
				// count of 6.
				holder.countTextView.setText("共" + dynamic.getFileNames().length + "张");
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.GONE);
				holder.imageLayout3.setVisibility(View.GONE);
				holder.imageLayout4.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				if (dynamic.isLocal()) {
					holder.imageView4_1.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[0], 100.0F, 100.0F));
					holder.imageView4_2.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[1], 100.0F, 100.0F));
					holder.imageView4_3.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[2], 100.0F, 100.0F));
					holder.imageView4_4.setImageBitmap(
							BitmapUtil.decodeSampledBitmap(dynamic.getFileNames()[3], 100.0F, 100.0F));
				} else {
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[0], true), holder.imageView4_1, R.drawable.default_image_bg);
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[1], true), holder.imageView4_2, R.drawable.default_image_bg);
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[2], true), holder.imageView4_3, R.drawable.default_image_bg);
					asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
							dynamic.getFileNames()[3], true), holder.imageView4_4, R.drawable.default_image_bg);
				}
			}
			
		} else if (itemViewType == 2) {
			holder.parentLayout.setOnClickListener(new OnMyClickListener(position));
			holder.contentTextView.setText(dynamic.getContent());
			holder.contentTextView.setVisibility(View.VISIBLE);
			// Video rows hide the counter and every image grid, leaving only the thumbnail layout
			// visible.
			holder.countTextView.setVisibility(View.GONE);
			holder.imageLayout1.setVisibility(View.GONE);
			holder.imageLayout2.setVisibility(View.GONE);
			holder.imageLayout3.setVisibility(View.GONE);
			holder.imageLayout4.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			if (dynamic.isLocal()) {
				// A local video's thumbnail is built from its first file at 150 by 200 using the
				// entry's thumbnail time; the remote case passes false to getImageUrl where the
				// image branches pass true.
				holder.videoImageView.setImageBitmap(
						BitmapUtil.createVideoThumbnail(dynamic.getFileNames()[0], 
								150, 200, dynamic.getThumbTime()));
			} else {
				asyncImageLoader.displayImage(ImageUrlUtil.getImageUrl(dynamic.getUid(), 
						dynamic.getFileNames()[0], false), holder.videoImageView, R.drawable.default_image_bg);
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Position 0 always opens the publish dialog. Local images open the local image viewer with
	 * all file names, remote images and videos open the detail screen keyed by uid and entry id,
	 * and a local video click does nothing.
	 */
	private class OnMyClickListener implements View.OnClickListener {
		
		private int position;
		public OnMyClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (position == 0) {
				//0则是选择图片
				intent.setClass(context, PublishDialogActivity.class);
			} else {
				TLDynamic dynamic = items.get(position);
				if (dynamic.getType() == TLDynamic.IMAGE_TYPE) {
					if (dynamic.isLocal()) {
						intent = new Intent(context, ViewImagesLocalActivity.class);
						intent.putExtra("images", dynamic.getFileNames());
						// Starts the viewer here and returns, so the shared startActivity at the
						// end is not reached a second time.
						context.startActivity(intent);
						return;
					} else {
						intent = new Intent(context, DynamicDetailActivity.class);
						intent.putExtra("userId", dynamic.getUid());
						intent.putExtra("dynamicId", dynamic.getId());
					}
				} else if (dynamic.getType() == TLDynamic.VIDEO_TYPE) {
					if (dynamic.isLocal()) {
						// A local video has no viewer in this adapter, so the click is ignored.
						return;
					} else {
						intent = new Intent(context, DynamicDetailActivity.class);
						intent.putExtra("userId", dynamic.getUid());
						intent.putExtra("dynamicId", dynamic.getId());
					}
				}
			}
			context.startActivity(intent);
		}
	}
	
	/**
	 * Handles the resend and delete buttons of a local entry, reading the entry from the list by
	 * the position captured at bind time.
	 */
	private class OnFailedItemClickListener implements View.OnClickListener {
	
		private TimeLineListAdapter.TimeLineClickType type;
		private int position;
		public OnFailedItemClickListener(TimeLineListAdapter.TimeLineClickType type, int position) {
			this.type = type;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			final TLDynamic dynamic = items.get(position);
			if (type == TimeLineListAdapter.TimeLineClickType.RESEND) {
				// Guards against a click while the label already shows the sending state, since a
				// listener from an earlier bind can still be attached to the button.
				if (((Button)v).getText().equals("发送中")) {
					return;
				}
				Intent intent = new Intent(context, DynamicIssueService.class);
				Bundle bundle = new Bundle();
				// The whole entry goes to the service as a Serializable extra, together with type
				// 1.
				bundle.putSerializable("dynamic", dynamic);
				intent.putExtras(bundle);
				intent.putExtra("type", 1);
				// Resending moves the entry to index 1, directly after slot 0, marks it as sending
				// and rebinds the list. If the entry is already at index 1, it is marked as sending
				// and only the tapped button is updated, because no reorder is needed.
				if (position != 1) {
					// Removed by object, not index, then inserted at 1; sending is set before
					// notifyDataSetChanged so the rebind draws the sending state instead of the
					// resend buttons.
					items.remove(dynamic);
					dynamic.setSending(true);
					items.add(1, dynamic);
					notifyDataSetChanged();
				} else {
					dynamic.setSending(true);
					((Button)v).setText("发送中");
					v.setClickable(false);
				}
				
				// The service starts only after the list already shows the entry as sending.
				context.startService(intent);
			} else if (type == TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL) {
				// Nothing changes until the user confirms; on confirm the entry is deleted through
				// the mediator by id, removed from the list by object, and the list rebinds.
				CusDialogView.showMessageSureDialogView(context, "确定要删除吗？", 
						new CusDialogView.DialogListener() {
					@Override
					public void addDialogListener(CusDialogView dialog) {
						dialog.dismiss();
						dynamicMediator.deleteLocalDynamic(dynamic.getId());
						items.remove(dynamic);
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Holds one row's child views as the row's tag, grouped by the grid they belong to (one to
	 * four cells) plus the video, button and text views.
	 */
	static class DynamicHolder {
		
		ImageView imageView1;
		ImageView imageView2_1;
		ImageView imageView2_2;
		ImageView imageView3_1;
		ImageView imageView3_2;
		ImageView imageView3_3;
		ImageView imageView4_1;
		ImageView imageView4_2;
		ImageView imageView4_3;
		ImageView imageView4_4;
		ImageView videoImageView;
		
		
		
		View imageLayout1;
		View imageLayout2;
		View imageLayout3;
		View imageLayout4;
		View videoLayout;
		
		View parentLayout;
		
		Button resendButton;
		Button deleteButton;
		RelativeLayout buttonLayout;
		
		
		TextView contentTextView;
		TextView countTextView;
		TextView dateTextView;
	}
	
}
