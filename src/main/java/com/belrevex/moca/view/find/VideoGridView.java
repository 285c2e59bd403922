/*
 * A pull-to-refresh grid of videos paged by a cursor. reload shows cached videos, then fetches
 * from the start. Pulling down resets the paging state and fetches again, and pulling up fetches
 * the next page. FetchThread runs the request off the UI thread and posts to handler. handler
 * calls onVideosLoaded, which replaces the list when loadedCount is 0 and appends otherwise, then
 * moves the cursor forward.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.GridView;

import com.belrevex.moca.core.CoreHelper;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastHelper;
import com.belrevex.moca.mediator.FindVideoMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.findvideo.FindVideo;
import com.belrevex.moca.view.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.pulltorefresh.PullToRefreshGridView;

import java.util.List;

public class VideoGridView extends PullToRefreshGridView {
	private Context context;
	private List<FindVideo> videos;
	private FindVideoMediator findVideoMediator;
	private VideoAdapter adapter;
	private GridView gridView;
	private static final int PAGE_SIZE = 20;
	/**
	 * Number of videos loaded so far. A value of 0 means the next result replaces the list instead
	 * of being appended.
	 */
	private int loadedCount;
	/**
	 * Id of the last loaded video, sent as the paging cursor; "0" starts from the beginning.
	 */
	private String lastVideoId = "0";

	public VideoGridView(Context context) {
		super(context);
		init(context);
	}

	public VideoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;		
		gridView = getRefreshableView();
		findVideoMediator = (FindVideoMediator) MediatorManager.getInstance()
				.getMediator("FindVideoMediator");        
		 gridView.setSelector(new ColorDrawable(0));
         setPullLoadEnabled(false);
         setMode(3);
         setOnRefreshListener(new PullToRefreshBase.OnPullRefreshListener() {

			@Override
			public void onPullDownToRefresh() {
				// Resetting both values makes the next result replace the grid contents.
				loadedCount=0;
				lastVideoId = "0";				
				requestVideos();
			}

			@Override
			public void onPullUpToRefresh() {				
				requestVideos();
			}
         });        
	}

	public void reload() {
		List<FindVideo> cached = null;
		try {
			cached = findVideoMediator.getCachedVideos("", 0, PAGE_SIZE);
		} catch (MCException e) {
			e.printStackTrace();
		}
		// When cached videos exist they are shown at once, and the spinner is shown only when the
		// cache returns null.
		if(cached != null){
			loadedCount = 0;
			onVideosLoaded(cached);
			onRefreshComplete();
		}else{
			CoreHelper.showLoading("Loading", context);			
		}
		// Reset again so the network result replaces the cached page instead of being appended to
		// it.
		loadedCount = 0;
		lastVideoId = "0"; 
		requestVideos();

	}
	
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	/**
	 * For example, a first page of 20 creates the adapter, sets loadedCount to 20 and takes the
	 * cursor from the 20th video; a next page of 20 is appended and brings loadedCount to 40.
	 */
	private void onVideosLoaded(List<FindVideo> videos) {
		if (loadedCount == 0) {
			this.videos = videos;
			adapter = new VideoAdapter(context, this.videos, gridView);
			gridView.setAdapter(adapter);
			setMode(3);
		} else {
			this.videos.addAll(videos);
			adapter.notifyDataSetChanged();
		}	
		onLoadComplete();		
		loadedCount += videos.size();
		if(videos != null && videos.size() > 0){
			lastVideoId = videos.get(videos.size()-1).getVideoId();
		}
	}

	private void requestVideos() {
		new FetchThread().start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what is 0 on success; otherwise it holds the error code shown by the toast. The
			// spinner is dismissed either way.
			if(msg.what == 0){
				List<FindVideo> list = (List<FindVideo>)msg.obj;
				onVideosLoaded(list);
			}else{
				// the error code is carried in msg.what
				ToastHelper.showError(msg.what, context);
			}
			CoreHelper.dismissLoading();
		}
	};

	public class FetchThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				// Reads loadedCount and lastVideoId from this background thread; both are changed
				// on the UI thread by onVideosLoaded and the refresh listener.
				msg.obj = findVideoMediator.fetchVideos(loadedCount, "", 0,
						loadedCount, PAGE_SIZE, lastVideoId);
				msg.what = 0;
			} catch (MCException e) {
				msg.what = e.getCode();
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
}
