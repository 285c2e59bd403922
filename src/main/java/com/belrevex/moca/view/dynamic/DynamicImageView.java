/*
 * Renders one feed entry's text and media inside an inflated layout, choosing among a single image
 * in a fixed frame, a grid of images, a play-button thumbnail, or a large picture that opens a
 * dialog. The constructors inflate the layout and fetch the mediators once; showDynamicImageview
 * is then called for each entry on the same instance, hides both media containers and shows at
 * most one according to the entry's type and file count. Taps lead to startViewImage, which checks
 * login before opening the image viewer, to the video manager's CheckPlay, or to a share dialog.
 * The view references and playViewManager are fields reused by every call.
 */
package com.belrevex.moca.view.dynamic;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.group.GroupActiveShare;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.timeline.ImagesGridAdapter;
import com.belrevex.moca.view.video.PlayVideoManager;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description: 动态界面
 *
 */
public class DynamicImageView extends LinearLayout implements PlayVideoManager.ICallback {
	
	/**
	 * Default box for single images and video thumbnails, in dp, converted to pixels with
	 * DensityUtil.dpToPx wherever it is applied.
	 */
	private static final int IMAGE_WIDTH =90;
	private static final int IMAGE_HEIGHT = 130;
	
	/**
	 * Larger dp box used only for the DYNAMIC_HOT picture.
	 */
	private static final int IMAGE_WIDTH_HOT = 230;
	private static final int IMAGE_HEIGHT_HOT = 200;
	
	private Context mContext;
	private ImageView dynamicImageView;
	private TextView dynamicTextView;
	private FrameLayout dynamicFrameLayout;
	private FullHeightGridView dynamic_gridview;
	private ImageView videoplayImageView;//添加用来表示是否是视频

	private ImageManager mAsyncImageLoader;
	private PlayVideoManager playViewManager;
	private UserMediator userMediator;
	private RecommendMediator recommentMediator;

	public DynamicImageView(Context context) {
		super(context);
		
		this.mContext = context;
		initView();
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	private void initView() {
		mAsyncImageLoader = ImageManager.getInstance();

		// Inflated with a null root, so the layout_* attributes on the layout's root element are
		// ignored and addView below gives it default LinearLayout parameters.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dynamic_imageview, null);

		dynamicImageView = (ImageView) view.findViewById(R.id.dynamicImageView);
		dynamicTextView = (TextView) view.findViewById(R.id.dynamicTextView);
		dynamicFrameLayout = (FrameLayout) view.findViewById(R.id.dynamic_image);
		dynamic_gridview = (FullHeightGridView) view.findViewById(R.id.dynamic_images);
		// Universal Image Loader pauses loading while the grid scrolls and while it flings, as the
		// two true flags request.
		dynamic_gridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		videoplayImageView = (ImageView) view.findViewById(R.id.videoplayImageView);
		
		this.addView(view);

		// Mediators are looked up by name in the shared MediatorManager registry and cast; the
		// cast fails if another type is registered under that name.
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator(
				"UserMediator");
		recommentMediator = (RecommendMediator) MediatorManager.getInstance().getMediator("RecommentMediator");
	}
	
	/**
	 * 动态界面的展示（除文字外，根据type的值展示单个图片(如果是视频就显示一个视频展示界面)或者多个图片列表）
	 * @param dynamic
	 */
	public void showDynamicImageview(final TLDynamic dynamic) {
		if (dynamic != null) {
			if (StringUtil.isNotEmpty(dynamic.getContent())) {
				dynamicTextView.setVisibility(View.VISIBLE);
				dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext, dynamic.getContent(), false));
				// Returning false leaves the long click unconsumed, so the view's own long-click
				// handling still runs after the copy dialog opens.
				dynamicTextView.setOnLongClickListener(new OnLongClickListener() {
			        @Override
			        public boolean onLongClick(View v) {
			        	showClipDialog(dynamicTextView.getText().toString());
			           return false;
			        }
			    });
			}else {
				dynamicTextView.setVisibility(View.GONE);
			}
			// Both media containers are hidden first so media from an earlier call on this
			// instance does not stay visible; an entry that matches no branch below shows only its
			// text.
			String [] fileNames = dynamic.getFile_name();
			dynamic_gridview.setVisibility(View.GONE);
			dynamicFrameLayout.setVisibility(View.GONE);
			//展示单张图片
			if( fileNames != null && fileNames.length <= 1 && ( dynamic.getType() == TLDynamic.dynamic_scene )){
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.GONE);
				if(dynamic.isLocal()){
					// A local file is decoded at a sample size bounded by the default box, saved
					// to a temporary file, and that file's size is then applied to both the image
					// and its frame.
					Bitmap bitmap = BitmapUtil.decodeSampledBitmap(fileNames[0], IMAGE_WIDTH, IMAGE_HEIGHT);
					dynamicImageView.setImageBitmap(bitmap);
					String path = BitmapUtil.saveBitmapTemp(bitmap);
					BitmapUtil.applyBitmapSize(mContext, dynamicImageView.getLayoutParams(), path);
					BitmapUtil.applyBitmapSize(mContext, dynamicFrameLayout.getLayoutParams(), path);
				} else {
					// Remote images have no size here, so the image and frame get the fixed
					// default box.
					ViewGroup.LayoutParams layoutParam = dynamicImageView.getLayoutParams();
					layoutParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
					layoutParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
					
					ViewGroup.LayoutParams frameParam = dynamicFrameLayout.getLayoutParams();
					frameParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
					frameParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);

					dynamicImageView.setLayoutParams(layoutParam);
					dynamicFrameLayout.setLayoutParams(frameParam);
				}
				
				
				// In both cases the image is then requested by a URL built from the owner's uid
				// and the first file name.
				mAsyncImageLoader.displayImageAt(
						ImageUrlUtil.getImageUrl(dynamic.getUser_info().getUid(),dynamic.getFile_name()[0],true), dynamicImageView, -1);
				
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startViewImage(dynamic, 0);
					}
				});
			}
			
			// A new manager is built on every call, whatever the type, and the video click
			// handlers read this field when tapped, so they use the manager from the latest call
			// on this view.
			playViewManager = new PlayVideoManager(mContext, userMediator, recommentMediator, dynamic.getUser_info().getUid(), dynamic.getDid(), dynamic.getVideo_url(), 2, this);
			// Branch choice example: an IMAGE_TYPE entry with three files fails this test and
			// reaches the grid branch; with one file it stays here.
			if( fileNames != null && fileNames.length <= 1 && ( dynamic.getType() == TLDynamic.IMAGE_TYPE)){
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.GONE);
				
				if(dynamic.isLocal()){
					Bitmap bitmap = BitmapUtil.decodeSampledBitmap(fileNames[0], IMAGE_WIDTH, IMAGE_HEIGHT);
					dynamicImageView.setImageBitmap(bitmap);
					String path = BitmapUtil.saveBitmapTemp(bitmap);
					BitmapUtil.applyBitmapSize(mContext, dynamicImageView.getLayoutParams(), path);
					BitmapUtil.applyBitmapSize(mContext, dynamicFrameLayout.getLayoutParams(), path);
				} else {
					
					ViewGroup.LayoutParams layoutParam = null;
					ViewGroup.LayoutParams frameParam = null;
					// When the entry carries a size string for its first image, applyBitmapSize
					// derives and returns the layout parameters from it; otherwise the default box
					// is used.
					if (StringUtil.isNotEmpty(dynamic.getImg_size()[0]) ) {
						layoutParam = BitmapUtil.applyBitmapSize(mContext, dynamicImageView.getLayoutParams(), dynamic.getImg_size()[0]);
						frameParam =  BitmapUtil.applyBitmapSize(mContext, dynamicFrameLayout.getLayoutParams(), dynamic.getImg_size()[0]);
					} else {
						layoutParam = dynamicImageView.getLayoutParams();
						layoutParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
						layoutParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
						
						frameParam = dynamicFrameLayout.getLayoutParams();
						frameParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
						frameParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
						
					}
					dynamicImageView.setLayoutParams(layoutParam);
					dynamicFrameLayout.setLayoutParams(frameParam);
				}
				
				mAsyncImageLoader.displayImageAt(
						ImageUrlUtil.getImageUrl(dynamic.getUser_info().getUid(),dynamic.getFile_name()[0],true), dynamicImageView, -1);
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startViewImage(dynamic, 0);
					}
				});
				//展示gridview
			} else if (fileNames != null && fileNames.length > 1  && (dynamic.getType() == TLDynamic.dynamic_scene) || fileNames != null && fileNames.length > 1  && (dynamic.getType() == TLDynamic.IMAGE_TYPE)){
				dynamic_gridview.setVisibility(View.VISIBLE);
				dynamicFrameLayout.setVisibility(View.GONE);
				// The adapter gets the entry's own uid and its local flag, so it can treat local
				// and remote files differently.
				dynamic_gridview.setAdapter(new ImagesGridAdapter(mContext,  dynamic.getUid(), dynamic.getFile_name(), mAsyncImageLoader, dynamic.isLocal()));

				dynamic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped grid position becomes the viewer's starting index.
						startViewImage(dynamic, position);
					}
				});
				// 展示视频标签
			} else if(fileNames != null && fileNames.length >= 1 && (dynamic.getType() == TLDynamic.VIDEO_TYPE)) {
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParam = dynamicImageView.getLayoutParams();
				layoutParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
				layoutParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
				
				ViewGroup.LayoutParams frameParam = dynamicFrameLayout.getLayoutParams();
				frameParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
				frameParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);

				dynamicImageView.setLayoutParams(layoutParam);
				dynamicFrameLayout.setLayoutParams(frameParam);
				mAsyncImageLoader.displayImageAt(ImageUrlUtil.getHeadAvatarUrl(dynamic.getUser_info().getUid(),dynamic.getUser_info().getAvatar()), dynamicImageView, -1);
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playViewManager.CheckPlay();
					}
				});
			} else if(fileNames != null && fileNames.length >= 1 && (dynamic.getType() == TLDynamic.dynamic_auth)) {
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParam = dynamicImageView.getLayoutParams();
				layoutParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
				layoutParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
				
				ViewGroup.LayoutParams frameParam = dynamicFrameLayout.getLayoutParams();
				frameParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
				frameParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);

				dynamicImageView.setLayoutParams(layoutParam);
				dynamicFrameLayout.setLayoutParams(frameParam);
				mAsyncImageLoader.displayImageAt(ImageUrlUtil.getHeadAvatarUrl(dynamic.getUser_info().getUid(),dynamic.getUser_info().getAvatar()), dynamicImageView, -1);
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playViewManager.CheckPlay();
					}
				});
				// 火热的标签
			} else if(StringUtil.isNotEmpty(dynamic.getFile_name_small()) && (dynamic.getType() == TLDynamic.DYNAMIC_HOT)) {
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParam = dynamicImageView.getLayoutParams();
				layoutParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH_HOT);
				layoutParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT_HOT);
				
				ViewGroup.LayoutParams frameParam = dynamicFrameLayout.getLayoutParams();
				frameParam.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH_HOT);
				frameParam.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT_HOT);

				dynamicImageView.setLayoutParams(layoutParam);
				dynamicFrameLayout.setLayoutParams(frameParam);
				mAsyncImageLoader.displayImageAt(dynamic.getFile_name_small(), dynamicImageView, -1);
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog shows the large version of the picture centered, with a close
						// button and a share button.
						CusDialogView.showCommonDialog(mContext, R.layout.circle_dy_hot_dary , new CusDialogView.DialogListener() {
							
							@Override
							public void addDialogListener(final CusDialogView dialogView) {
								dialogView.setPos(Gravity.CENTER);
								
								View view = dialogView.getView();
								final ImageView mImageView = (ImageView) view.findViewById(R.id.charm_bg_iv);
								mAsyncImageLoader.displayAvatar(dynamic.getFile_name_big(), mImageView);
								
								view.findViewById(R.id.close_hot_ary).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										CusDialogView.cusDialogDismiss();
									}
								});
								view.findViewById(R.id.hot_share).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										ShareHelper shareHelper = new ShareHelper(mContext);
										GroupActiveShare groupActiveShare = new GroupActiveShare();
										groupActiveShare.setIcon(dynamic.getFile_name_small());
										// The drawing cache is read and copied with createBitmap
										// before the cache is switched off again, and the copy is
										// what goes into the share.
										mImageView.setDrawingCacheEnabled(true);
										groupActiveShare.setmIconBitmap(Bitmap.createBitmap(mImageView.getDrawingCache()));
										mImageView.setDrawingCacheEnabled(false);
										groupActiveShare.setTitle(dynamic.getNickname()+"-分享了一个排名");
										groupActiveShare.setUrl("http://download.example/app/index.html");
									
										shareHelper.setActiveShare(groupActiveShare);
										// The share carries the small icon, the bitmap copied from
										// the dialog image, a title built from the nickname, and
										// the fixed download page link.
										shareHelper.shareToWxTimeline(true);
									}
								});
							}
						});
					}
				});
			} 
		}
	}

	/**
	 * 跳转到ViewImages页面查看大图
	 * @param dynamic
	 * @param position
	 */
	private void startViewImage(TLDynamic dynamic,int position) {
		// The viewer opens only when navigateToLogin returns false; otherwise nothing more happens
		// here.
		if (!userMediator.navigateToLogin(mContext)) {
			// The viewer receives the owner's uid, the entry id, the full file-name array and the
			// index to show first, plus a flag naming this feed as the source.
			Intent intent = new Intent(mContext, ViewImagesChatActivity.class);
			intent.putExtra("uid", dynamic.getUser_info().getUid());
			intent.putExtra("did", dynamic.getId());
			intent.putExtra("images", dynamic.getFile_name());
			intent.putExtra("showIndex", position);
			intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_DYNAMIC);
			mContext.startActivity(intent);
		}
	}
	
	@TargetApi(11)
	private void showClipDialog(final String text) {
		// The test is strictly greater than 11, so on API level 11 and below a long press opens no
		// dialog.
		if (Build.VERSION.SDK_INT > 11) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String[] items = { "复制", "取消" };
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int item) {
			         // Only the first item copies the text; any other choice does nothing beyond
			         // closing the list.
			         switch (item) {
	                    case 0:
						    ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	                        break;
	                    default:
	                        break;
	                    }
			    }
			});
			builder.create().show();
		}
	}

	@Override
	public void finishActivity() {
		
	}
}
