/*
 * Builds a flower-sending panel with two groups of four text buttons, normal and lucky, which
 * report a flower type and count to an IFlowerSendPopViewCallback set by the host. Construction
 * inflates the layout, fetches the shared UserMediator and wires the views in initFlowerView. It
 * then writes the current user's flower count into close_flower_win, a label that also acts as the
 * close button. The constructor's FlowerType picks which group shows first, and
 * MainApplication.luckyFlowerEnabled then overrides that choice. After each handled click, the
 * count label is read again one second later.
 */
package com.belrevex.moca.view.chatedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.DateUtil;

public class FlowerSendViewDimBg extends LinearLayout implements View.OnClickListener
{
    // 闪光送花 or 普通送花
    public enum FlowerType {
    	/**
    	 * Each constant carries an int code of 0, 1 or 2, read back through value() and turned
    	 * back into a constant by valueOf(int).
    	 */
    	NORMAL_FLOWER(0),LUCKY_FLOWER(1),ALL_FLOWER(2);
    	private int value = 0;
    	private FlowerType(int value) {
    		this.value = value;
    	}

    	/**
    	 * Any code other than 1 or 2 maps to NORMAL_FLOWER, so valueOf(7) or valueOf(-1) returns
    	 * NORMAL_FLOWER rather than failing; this overload sits beside the enum's built-in
    	 * valueOf(String).
    	 */
    	public static FlowerType valueOf(int value) {    //    手写的从int到enum的转换函数
    		switch (value) {
    		case 1:
    			return LUCKY_FLOWER;
    		case 2:
    			return ALL_FLOWER;
    		default:
    			return NORMAL_FLOWER;
    		}
    	}

    	public int value() {
    		return this.value;
    	}
   	}
	/**
	 * Stays null unless the two-argument constructor sets it; with null, only the normal group is
	 * shown before the lucky-flower flag is applied.
	 */
	public FlowerType mFlowerType;


    // 弹出送花界面，在下列回调中完成具体的送花行为
    public interface IFlowerSendPopViewCallback
    {
        /**
         * Called for taps on the blank area and on the count label; the host decides what closing
         * the panel means.
         */
        public void onClickBlank();
        public void sendFlowers(FlowerType flowerType, int flowerCount);
    }
    
    // 送花回调
    public interface IFlowerSendCallback
    {
        public void sendFlowers(FlowerType flowerType, int flowerCount);
    }
    
    private Context context;
    /**
     * Static, so every instance shares it, and each construction assigns it again from
     * MediatorManager.
     */
    private static UserMediator userMediator;
    
    private GridView flowerGridView;
    private View blankView;
    /**
     * Null until setFlowerSendCallback is called; while it is null, button clicks are ignored and
     * no count refresh is scheduled.
     */
    private IFlowerSendPopViewCallback flowerSendCallback;

    public FlowerSendViewDimBg(Context context)
    {
        super(context);
        initChatEditViewerw(context);
    }
    
    /**
     * Assigns mFlowerType before initFlowerView runs, so the switch there can see it; the other
     * constructors leave it null.
     */
    public FlowerSendViewDimBg(Context context, FlowerType flowerType)
    {
    	super(context);
        mFlowerType = flowerType;
    	initChatEditViewerw(context);
    }

    public FlowerSendViewDimBg(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initChatEditViewerw(context);
    }
    
    public void setFlowerSendCallback(IFlowerSendPopViewCallback callback)
    {
        this.flowerSendCallback = callback;
    }
    
    private void initChatEditViewerw(Context context)
    {
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_flower_send_view_dimbg, this);
        // 取得UserMediator
        userMediator = (UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
        initFlowerView();
        
        // Must run after initFlowerView, because close_flower_win is only assigned there; calling
        // it earlier would dereference null.
        close_flower_win.setText("当前鲜花:"+userMediator.getCurrentUser().getFlowerCount()+"朵");
    }
    
    /**
     * Hides the lucky group after construction, overriding whatever the type and the lucky-flower
     * flag chose.
     */
    public void setGoneLuckyFlower(){
    	if(l_flower_layout!=null)
    		l_flower_layout.setVisibility(View.GONE);
    }

    LinearLayout l_flower_layout,n_flower_layout;
    TextView  close_flower_win;
    TextView  l_flower_one,l_flower_oneo,l_flower_oneoo,l_flower_oneooo;
    TextView  n_flower_one,n_flower_oneo,n_flower_oneoo,n_flower_oneooo;
    private void initFlowerView()
    {
        blankView = findViewById(R.id.blankLayout);
        blankView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (flowerSendCallback != null)
                    flowerSendCallback.onClickBlank();
            }
        });
        
        
        
        
        l_flower_layout=(LinearLayout) findViewById(R.id.l_flower_layout);
        n_flower_layout=(LinearLayout) findViewById(R.id.n_flower_layout);
		// The type chooses the groups first: NORMAL shows only the normal group, LUCKY shows only
		// the lucky group, and ALL shows both.
		if (mFlowerType != null) {
			switch (mFlowerType) {
			case NORMAL_FLOWER:
				n_flower_layout.setVisibility(View.VISIBLE);
				l_flower_layout.setVisibility(View.GONE);
				break;
			case LUCKY_FLOWER:
				l_flower_layout.setVisibility(View.VISIBLE);
				n_flower_layout.setVisibility(View.GONE);
				break;
			case ALL_FLOWER:
				l_flower_layout.setVisibility(View.VISIBLE);
				n_flower_layout.setVisibility(View.VISIBLE);
				break;
			}
		}else{
			l_flower_layout.setVisibility(View.GONE);
			n_flower_layout.setVisibility(View.VISIBLE);
		}
		
		// The global flag is applied last and wins. When it is off, only the normal group shows,
		// whatever the type. When it is on, the lucky group is shown and the normal group keeps
		// the type's choice, so NORMAL_FLOWER then shows both groups.
		if(!MainApplication.luckyFlowerEnabled){
			n_flower_layout.setVisibility(View.VISIBLE);
			l_flower_layout.setVisibility(View.GONE);
		}else{
			l_flower_layout.setVisibility(View.VISIBLE);
		}
        
        close_flower_win=(TextView)findViewById(R.id.close_flower_win);
        
        n_flower_one=(TextView)findViewById(R.id.n_flower_one);
        n_flower_oneo=(TextView)findViewById(R.id.n_flower_oneo);
        n_flower_oneoo=(TextView)findViewById(R.id.n_flower_oneoo);
        n_flower_oneooo=(TextView)findViewById(R.id.n_flower_oneooo);
        
        l_flower_one=(TextView)findViewById(R.id.l_flower_one);
        l_flower_oneo=(TextView)findViewById(R.id.l_flower_oneo);
        l_flower_oneoo=(TextView)findViewById(R.id.l_flower_oneoo);
        l_flower_oneooo=(TextView)findViewById(R.id.l_flower_oneooo);
        
        n_flower_one.setOnClickListener(this);
        n_flower_oneo.setOnClickListener(this);
        n_flower_oneoo.setOnClickListener(this);
        n_flower_oneooo.setOnClickListener(this);

        l_flower_one.setOnClickListener(this);
        l_flower_oneo.setOnClickListener(this);
        l_flower_oneoo.setOnClickListener(this);
        l_flower_oneooo.setOnClickListener(this);
        
        close_flower_win.setOnClickListener(this);

    }
    


    @Override
    public void onClick(View mView) {
        // Without a callback nothing happens, not even the delayed label refresh.
        if(flowerSendCallback == null) return;
        switch(mView.getId()){
        case R.id.close_flower_win:
            flowerSendCallback.onClickBlank();
            break;
        // The button's position picks the index into FlowerInfo.FlowrCountValues: the four buttons
        // of each group use indexes 0 to 3, and the group fixes the FlowerType.
        case R.id.n_flower_one:
            flowerSendCallback.sendFlowers(FlowerType.NORMAL_FLOWER, FlowerInfo.FlowrCountValues[0]);
            break;
        case R.id.n_flower_oneo:
            flowerSendCallback.sendFlowers(FlowerType.NORMAL_FLOWER, FlowerInfo.FlowrCountValues[1]);
            break;
        case R.id.n_flower_oneoo:
            flowerSendCallback.sendFlowers(FlowerType.NORMAL_FLOWER, FlowerInfo.FlowrCountValues[2]);
            break;
        case R.id.n_flower_oneooo:
            flowerSendCallback.sendFlowers(FlowerType.NORMAL_FLOWER, FlowerInfo.FlowrCountValues[3]);
            break;
            
        case R.id.l_flower_one:
            flowerSendCallback.sendFlowers(FlowerType.LUCKY_FLOWER, FlowerInfo.FlowrCountValues[0]);
            break;
        case R.id.l_flower_oneo:
            flowerSendCallback.sendFlowers(FlowerType.LUCKY_FLOWER, FlowerInfo.FlowrCountValues[1]);
            break;
        case R.id.l_flower_oneoo:
            flowerSendCallback.sendFlowers(FlowerType.LUCKY_FLOWER, FlowerInfo.FlowrCountValues[2]);
            break;
        case R.id.l_flower_oneooo:
            flowerSendCallback.sendFlowers(FlowerType.LUCKY_FLOWER, FlowerInfo.FlowrCountValues[3]);
            break;
        }
        // Reached for every click, including the close label and any unlisted id; it reads the
        // user's flower count again one second later.
        DateUtil.executeDelayed(new DateUtil.DelayCallback(){
            @Override
            public void HandlerDelayExecute(){
                close_flower_win.setText("当前鲜花:"+userMediator.getCurrentUser().getFlowerCount()+"朵");
            }
        },1000);
    }
    
    /**
     * Returns the same label that doubles as the close button, so callers can change its text.
     */
    public TextView getFlowerCountTextView(){
        return close_flower_win;
    }
}
