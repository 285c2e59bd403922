/*
 * Shows a square user avatar loaded asynchronously from a URL, with a badge image that can be
 * shown or hidden. Each constructor calls initView, which inflates the layout, sizes it and adds
 * it as a child; the two constructors that take attributes read the size attribute first. showView
 * is called afterwards to fill it in, and it relies on the image views that initView looked up.
 */
package com.belrevex.moca.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

/**
 * 头像View,异步加载头像
 */
public class AvatarView extends RelativeLayout {
  
  /**
   * Resource ids from R.dimen; initView reads their pixel sizes.
   */
  private static final int LARGE_VALUE = R.dimen.avatar_large_value;
  private static final int NORMAL_VALUE = R.dimen.avatar_normal_value;
  private static final int SMALL_VALUE = R.dimen.avatar_small_value;
  
  private Context mContext;
  private ImageView avatarImageView;
  private ImageView authImageView;
  private ImageManager mAsyncImageLoader;
  /**
   * 1 large, 2 normal, 3 small; any other value (no attribute given) is sized as normal.
   */
  private int type = NORMAL_VALUE;
  
  public AvatarView(Context context) {
    super(context);
    this.mContext = context;
    initView();
  }
  
  public AvatarView(Context context, AttributeSet attrs){
    super(context, attrs);
    this.mContext = context;
    // Must run before initView, because initView picks the size from type; the one-argument
    // constructor skips this step and keeps the initial value of type.
    initCustomAttribute(attrs);
    initView();
  }
  
  public AvatarView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
    this.mContext = context;
    initCustomAttribute(attrs);
    initView();
  }
  
  private void initCustomAttribute(AttributeSet attrs){
    TypedArray ltArray = mContext.obtainStyledAttributes(attrs, R.styleable.avatar);
    // Index 0 is the first attribute of the avatar styleable array; recycle releases the array, so
    // it must not be read after that call.
    type = ltArray.getInt(0, NORMAL_VALUE);
    ltArray.recycle();
  }
    
  /**
   * 初始化View
   *
   */
  private void initView(){
    RelativeLayout.LayoutParams params = null;
    View view = LayoutInflater.from(mContext).inflate(R.layout.avatar_rect_view, null);
    this.avatarImageView = (ImageView)view.findViewById(R.id.avatarImageView);
    this.authImageView = (ImageView)view.findViewById(R.id.videoAuthedImageView);
    switch (type) {
      case 1:
        params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(LARGE_VALUE), getResources().getDimensionPixelSize(LARGE_VALUE));
        break;
      // default sits above case 2 with no break, so it falls through into the normal-size code.
      default:
      case 2:
        params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(NORMAL_VALUE), getResources().getDimensionPixelSize(NORMAL_VALUE));
        break;
      case 3:
        params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(SMALL_VALUE), getResources().getDimensionPixelSize(SMALL_VALUE));
        break;
    }
    // The same params object sizes both the image and the inflated root view, which was inflated
    // without a parent and so has no params of its own.
    avatarImageView.setLayoutParams(params);
    view.setLayoutParams(params);
    this.addView(view);
    mAsyncImageLoader = ImageManager.getInstance();
  }
  
  /**
   * 显示本类型AvatarView
   *
   */
  public void showView(String uid, String ext, boolean authed){
    if(authed) authImageView.setVisibility(View.VISIBLE);
    else authImageView.setVisibility(View.GONE);
    String url = ImageUrlUtil.getHeadAvatarUrl(uid, ext);
    // The tag is set to the requested URL before the load starts, so it holds the URL of the
    // latest request for this view.
    avatarImageView.setTag(url);
    mAsyncImageLoader.displayImageAt(url, avatarImageView, R.drawable.avatar_default);
  }
}
