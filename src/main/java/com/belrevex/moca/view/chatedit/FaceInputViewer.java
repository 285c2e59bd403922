/*
 * Face-picker panel: a ViewPager of three GridViews, each with up to 20 faces from FaceMapValues
 * plus a backspace cell, three page indicator images and a send button. Grids get their adapters
 * lazily: page 0 at construction, the others when first selected. A tapped face becomes a
 * SpannableString whose text is the face name with an ImageSpan over it, handed to
 * IFaceInputCallback.onFaceSelected. The backspace cell and send button call the other callback
 * methods. curFacePageIndex ties together the pager, the indicators and the cell-to-face mapping.
 */
package com.belrevex.moca.view.chatedit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.view.chatedit.face.FaceMapValues;

import java.util.ArrayList;

public class FaceInputViewer extends LinearLayout 
{
	private Context context;
	// 表情信息变量
	private ViewPager faceViewPager;
	/**
	 * Three grids matching the three indicator images, so at most faces 0 to 59 can be shown.
	 */
	private ArrayList<GridView> faceGridViews;
	// 当前显示的表情页
	private int curFacePageIndex;
	// 存放表情选中时其下方显示的小图标
	private ArrayList<ImageView> focusedImageViews;
	// 发送按钮
	private ImageButton sendButton;

	private IFaceInputCallback faceInputCallback;
	/**
	 * Faces per page. It is also the grid position of the backspace cell on a full page, because
	 * that cell is appended after the faces.
	 */
	private static int FACECOUNTPERPAGE = 20;
	
	public interface IFaceInputCallback
	{
		public void onSendButtonClick();
		public void onBackSpaceClick();
		public void onFaceSelected(SpannableString faceSpannableString);
	}
	
	public void setFaceInputCallback(IFaceInputCallback faceInputCallback)
	{
		this.faceInputCallback = faceInputCallback;
	}
	
	public FaceInputViewer(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initFaceInputViewer(context);
	}

	public FaceInputViewer(Context context) 
	{
		super(context);
		initFaceInputViewer(context);
	}
	
	/**
	 * Inflation must come before initView, whose findViewById calls need the layout. initView must
	 * come before initFaceViewPage, which sets the adapter on faceViewPager.
	 */
	private void initFaceInputViewer(Context context)
	{
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.chat_face_input_view, this);
		
		initView();
		initFaceViewPage();
	}
	
	private void initView()
	{
		faceViewPager = (ViewPager) findViewById(R.id.faceViewPager);
		sendButton = (ImageButton) findViewById(R.id.sendButton);
		focusedImageViews = new ArrayList<ImageView>();
		focusedImageViews.add((ImageView) findViewById(R.id.page0FocusedImageView));
		focusedImageViews.add((ImageView) findViewById(R.id.page1FocusedImageView));
		focusedImageViews.add((ImageView) findViewById(R.id.page2FocusedImageView));
		
		sendButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (faceInputCallback != null) faceInputCallback.onSendButtonClick();
			}
		});
		
		// Hides the soft keyboard when the panel is built.
		showKeyBoard(false);
	}
	
	private void initFaceViewPage() 
	{
		faceGridViews = new ArrayList<GridView>();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		GridView faceGridView1 = (GridView) layoutInflater.inflate(R.layout.chat_face_gridview, null);
		//用于消除表情被点击时背景一闪的情况
		faceGridView1.setSelector(new ColorDrawable(0));
		faceGridViews.add(faceGridView1);
		GridView faceGridView2 = (GridView) layoutInflater.inflate(R.layout.chat_face_gridview, null);
		faceGridView2.setSelector(new ColorDrawable(0));
		faceGridViews.add(faceGridView2);
		GridView faceGridView3 = (GridView) layoutInflater.inflate(R.layout.chat_face_gridview, null);
		faceGridView3.setSelector(new ColorDrawable(0));
		faceGridViews.add(faceGridView3);
		//初始化第一个一定会显示
		curFacePageIndex = 0 ;
		initFaceGridView(curFacePageIndex);

		// The pages are the prebuilt grids themselves. instantiateItem adds the grid and returns
		// it as the page key, so isViewFromObject compares by identity.
		PagerAdapter pagerAdapter = new PagerAdapter() 
		{
			@Override
			public boolean isViewFromObject(View view, Object object) 
			{
				return view == object;
			};

			@Override
			public int getCount() 
			{
				return faceGridViews.size();
			};

			@Override
			public void destroyItem(View container, int position, Object object) 
			{
				((ViewPager) container).removeView(faceGridViews.get(position));
			};

			@Override
			public Object instantiateItem(View container, int position) 
			{
				((ViewPager) container).addView(faceGridViews.get(position));
				return faceGridViews.get(position);
			};
		};
		
		faceViewPager.setAdapter(pagerAdapter);
		faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println("\u04b3\ufffd\ufffd\ufffd\ufffd\ufffd" + state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				System.out.println("\ufffd\ufffd\u04b3\ufffd\ufffd" + position);
			}

			@Override
			public void onPageSelected(int position) 
			{
				// switchFaceFocuseImage updates curFacePageIndex, which every grid's click
				// listener reads to map a cell to a face.
				switchFaceFocuseImage(position);
				//初始化当前的
				initFaceGridView(position);
				
			}
		});
	}

	private void initFaceGridView(int position) 
	{
		// Runs once per page, since a grid that already has an adapter is left alone. Page p holds
		// faces 20*p up to 20*(p+1), cut at the array length, then backspace. With 50 faces, page
		// 2 gets faces 40 to 49 and backspace at cell 10.
		if(faceGridViews.get(position).getAdapter() == null)
		{
			ArrayList<Integer> faceRes = new ArrayList<Integer>();
			int maxIndex = FACECOUNTPERPAGE*(position+1) ;
			if (maxIndex > FaceMapValues.expressionImgs.length)
			{
				maxIndex = FaceMapValues.expressionImgs.length ;
			}
			for(int i = FACECOUNTPERPAGE*position;i < maxIndex ; i++)
			{
				faceRes.add(FaceMapValues.expressionImgs[i]);
			}
			faceRes.add(R.drawable.chat_backspace_btn);
			
			faceGridViews.get(position).setAdapter(new FaceGridAdapter(context, faceRes));
			faceGridViews.get(position).setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					if (faceInputCallback != null)
					{
						// Only cell 20 is taken as backspace here. On the short page above, cell
						// 10 maps to index 50, which reaches addFaceToEditText's out-of-range
						// branch, and that branch also calls onBackSpaceClick.
						if (position != FACECOUNTPERPAGE)
						{
							// Uses the selected page, not this grid's own index. Page 1, cell 3
							// gives face 23.
							int resIndex = FACECOUNTPERPAGE*curFacePageIndex + position ;
							addFaceToEditText(resIndex);
						}
						else
						{
							faceInputCallback.onBackSpaceClick() ;
						}
					}
				}
			});
		}
	}
	
	private void addFaceToEditText(int index)
	{
		// An index past the face array counts as backspace. Otherwise the face name becomes the
		// span text, so the message carries the name while the ImageSpan draws the picture.
		if (index < FaceMapValues.expressionImgs.length)
		{
			ImageSpan imageSpan = new ImageSpan(context, FaceMapValues.expressionImgs[index]);
			String fileName = FaceMapValues.expressionImgNames[index];
			SpannableString faceSpannableStrings = new SpannableString(fileName);
			// Exclusive on both ends, so text typed right before or after the face does not join
			// the image span.
			faceSpannableStrings.setSpan(imageSpan, 0, fileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			faceInputCallback.onFaceSelected(faceSpannableStrings);
		}
		else
		{
			faceInputCallback.onBackSpaceClick();
		}
	}

	// 切换表情定位图片
	private void switchFaceFocuseImage(int faceGridIndex) 
	{
		// The old page's indicator is unfocused before curFacePageIndex changes, so that old value
		// must be read first.
		focusedImageViews.get(curFacePageIndex).setImageResource(R.drawable.chat_page_unfocused);
		curFacePageIndex = faceGridIndex ;
		focusedImageViews.get(curFacePageIndex).setImageResource(R.drawable.chat_page_focused);
	}

	private void showKeyBoard(boolean show) 
	{
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing forces the keyboard up on this view. Hiding uses HIDE_NOT_ALWAYS, which leaves
        // it up if it was opened with SHOW_FORCED.
        if (show)
        	imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        else
        	imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
