package com.belrevex.moca;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.chatedit.ExpressionUtil;

/**
 * One shared instance keeps references to the title bar views of whichever Activity or View was
 * bound last, and routes their clicks to one callback. Callers bind first with bindActivity or
 * bindView, then call setCallback to show or hide the bar, then one of the setTitle variants. Each
 * of these variants ends in setTitleStyle, optionally followed by setting button texts. Binding
 * another screen replaces all view references; the callback stays until it is replaced.
 */
public class TitleBarHelper implements View.OnClickListener {
	private TitleBarCallback callback;

	// UI
	private TextView leftText, middleText, rightText;
	private RelativeLayout titleLayout;
	private ImageView leftImage, rightImage;

	/**
	 * Only 0 to 2 pick built-in left modes; setTitleStyle treats any other value as a drawable
	 * resource id.
	 */
	public static final int LEFT_NONE = 0x000;
	public static final int LEFT_TEXT = 0x001;
	public static final int LEFT_BACK_ICON = 0x002;

	/**
	 * The right side works the same way, and the literal 2 in setTitleStyle selects a comment icon
	 * without a named constant.
	 */
	public static final int RIGHT_NONE = 0x000;
	public static final int RIGHT_TEXT = 0x001;

	public interface TitleBarCallback {
		public void onLeftClick();

		public void onRightClick();

		public void onMiddleClick();

		/**
		 * A return of 1 shows the bar; any other value hides it.
		 */
		public int getTitleStyle();
	}

	private static TitleBarHelper instance = null;

	private TitleBarHelper() {

	}

	/**
	 * Created lazily under a class lock; the instance holds no views until a bind call.
	 */
	public static TitleBarHelper getInstance() {
		if (instance == null) {
			synchronized (TitleBarHelper.class) {
				if (instance == null) {
					instance = new TitleBarHelper();
				}
			}
		}
		return instance;
	}

	public void bindActivity(Activity act) {
		// A layout missing any of these ids leaves a field null, and bindClickListeners then
		// throws NullPointerException.
		titleLayout = (RelativeLayout) act.findViewById(R.id.ll_title_style1);
		leftText = (TextView) act.findViewById(R.id.tv_left);
		rightText = (TextView) act.findViewById(R.id.tv_right);
		leftImage = (ImageView) act.findViewById(R.id.img_left);
		rightImage = (ImageView) act.findViewById(R.id.img_right);
		middleText = (TextView) act.findViewById(R.id.tv_middle);

		bindClickListeners();
	}

	/**
	 * Checks only the three text views, not the images or the layout.
	 */
	public boolean areViewsBound() {
		return leftText != null && rightText != null && middleText != null;
	}

	public void bindView(View contentView) {
		titleLayout = (RelativeLayout) contentView.findViewById(R.id.ll_title_style1);
		leftText = (TextView) contentView.findViewById(R.id.tv_left);
		rightText = (TextView) contentView.findViewById(R.id.tv_right);
		leftImage = (ImageView) contentView.findViewById(R.id.img_left);
		rightImage = (ImageView) contentView.findViewById(R.id.img_right);
		middleText = (TextView) contentView.findViewById(R.id.tv_middle);

		bindClickListeners();
	}

	/**
	 * Needs bound views because it changes titleLayout visibility. A null callback leaves
	 * visibility as it is and makes clicks do nothing.
	 */
	public void setCallback(TitleBarCallback callback) {
		this.callback = callback;

		if (null != callback) {
			setTitleBarVisible(callback.getTitleStyle());
		}
	}

	public void setTitleStyle(int leftButtonType, String middleTitle, int rightButtonType) {
		switch (leftButtonType) {
			case LEFT_NONE:
				leftText.setVisibility(View.GONE);
				leftImage.setVisibility(View.GONE);
				break;

			case LEFT_TEXT:
				leftText.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.GONE);
				break;

			case LEFT_BACK_ICON:
				leftText.setVisibility(View.GONE);
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setImageResource(R.drawable.sel_button_back);
				break;
			default:
				// 设置为图片
				leftText.setVisibility(View.GONE);
				leftImage.setVisibility(View.VISIBLE);
				// For example, passing a drawable id shows that image in place of the back icon.
				leftImage.setImageResource(leftButtonType);
				break;
		}

		switch (rightButtonType) {
			case RIGHT_NONE:
				rightText.setVisibility(View.GONE);
				rightImage.setVisibility(View.GONE);
				break;

			case RIGHT_TEXT:
				rightText.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.GONE);
				break;

			case 0x0002:
				rightText.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(R.drawable.sel_circle_comment);
				break;

			default:
				// 设置为图片
				rightText.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(rightButtonType);
				break;
		}

		// A null or empty title leaves whatever text the middle view already had.
		if (StringUtil.isNotEmpty(middleTitle)) {
			middleText.setText(ExpressionUtil.getExpressionString(MainApplication.instance, middleTitle, false));
		}
	}

	public void setTitles(int leftButtonType, String leftButtonTitle, String middleTitle, int rightButtonType,
			String rightButtonTitle) {
		setTitleStyle(leftButtonType, middleTitle, rightButtonType);
		if (StringUtil.isNotEmpty(leftButtonTitle)) {
			leftText.setText(leftButtonTitle);
		} else {
			// INVISIBLE keeps the view's space. With LEFT_NONE and an empty title, the text turns
			// from GONE to INVISIBLE and still takes up room.
			leftText.setVisibility(View.INVISIBLE);
		}
		if (StringUtil.isNotEmpty(rightButtonTitle)) {
			rightText.setText(rightButtonTitle);
		} else {
			rightText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * These four methods only forward to setTitleStyle.
	 */
	public void setTitle(int leftButtonType, String middleTitle, int rightButtonType) {
		setTitleStyle(leftButtonType, middleTitle, rightButtonType);
	}

	public void setTitleBar(int leftButtonType, String middleTitle, int rightButtonType) {
		setTitleStyle(leftButtonType, middleTitle, rightButtonType);
	}

	public void setTitleText(int leftButtonType, String middleTitle, int rightButtonType) {
		setTitleStyle(leftButtonType, middleTitle, rightButtonType);
	}

	public void setTitleOnly(int leftButtonType, String middleTitle, int rightButtonType) {
		setTitleStyle(leftButtonType, middleTitle, rightButtonType);
	}

	/**
	 * These three methods only forward to setTitles.
	 */
	public void setTitleBar(int leftButtonType, String leftButtonTitle, String middleTitle, int rightButtonType,
			String rightButtonTitle) {
		setTitles(leftButtonType, leftButtonTitle, middleTitle, rightButtonType, rightButtonTitle);
	}

	public void initTitle(int leftButtonType, String leftButtonTitle, String middleTitle, int rightButtonType,
			String rightButtonTitle) {
		setTitles(leftButtonType, leftButtonTitle, middleTitle, rightButtonType, rightButtonTitle);
	}

	public void setTitleWithTexts(int leftButtonType, String leftButtonTitle, String middleTitle, int rightButtonType,
			String rightButtonTitle) {
		setTitles(leftButtonType, leftButtonTitle, middleTitle, rightButtonType, rightButtonTitle);
	}

	/**
	 * 将titlebar 整个进行了修改，样式，背景等
	 */
	public void setTitleStyleWithBackground(int leftButtonType, String middleTitle, int rightButtonType, int resId) {
		setTitleStyle(leftButtonType, middleTitle, rightButtonType);
		// The background is applied after the style, so it replaces any background the layout
		// defined.
		titleLayout.setBackgroundResource(resId);
	}

	private void bindClickListeners() {
		leftText.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		middleText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		rightImage.setOnClickListener(this);
	}

	public void setTitleBarVisible(int titlebarStyle) {
		// Hides first, so every style other than 1 leaves the bar hidden.
		hideTitleBar();
		switch (titlebarStyle) {
			case 1:
				titleLayout.setVisibility(View.VISIBLE);// 显示标题栏
				break;
			default:
				break;
		}
	}

	private void hideTitleBar() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The text and image on the same side call the same callback method.
		switch (v.getId()) {
			case R.id.img_left:
				if (null != callback) {
					callback.onLeftClick();
				}
				break;
			case R.id.tv_left:
				if (null != callback) {
					callback.onLeftClick();
				}
				break;
			case R.id.tv_middle:
				if (null != callback) {
					callback.onMiddleClick();
				}
				break;
			case R.id.img_right:
				if (null != callback) {
					callback.onRightClick();
				}
				break;
			case R.id.tv_right:
				if (null != callback) {
					callback.onRightClick();
				}
				break;
			default:
				break;
		}
	}
}
