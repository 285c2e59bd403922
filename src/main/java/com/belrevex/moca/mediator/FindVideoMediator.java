/*
 * Fetches video lists from a FindVideoApi, which is connected to the shared cache when this
 * mediator is built, and cuts them into pages. Play counts are reported on a new background thread
 * for each call.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.findvideo.FindVideo;
import com.belrevex.moca.model.findvideo.FindVideoApi;

import java.util.ArrayList;
import java.util.List;

public class FindVideoMediator {

	private FindVideoApi findVideoService;

	public FindVideoMediator(FindVideoApi findVideoService, CacheKeys cacheStore) {
		this.findVideoService = findVideoService;
		findVideoService.setCache(cacheStore);
	}

	/**
	 * pageSize works as the starting index into the list, and count is the maximum number of items
	 * returned.
	 */
	public List<FindVideo> fetchVideos(int type,
			String userID, int pageNo, int pageSize, int count, String junk) throws MCException {
		List<FindVideo> list;
		// An offset of 0 always fetches a new list from the service.
		if (pageSize == 0)
			list = findVideoService.getFindVideos(type, userID, pageNo, junk);
		else {
			// Types of 100 and above are fetched and returned whole, without slicing. Lower types
			// read the cached page.
			if(type>= 100)
				return findVideoService.getFindVideos(type, userID, pageNo, junk);
			list =  findVideoService.getCachedFindVideos(userID, pageNo);
		}
		if(list != null){
			List<FindVideo> result = new ArrayList<FindVideo>();
			// Copies up to count items starting at index pageSize. For example, a 10-item list
			// with pageSize 4 and count 3 gives items 4, 5 and 6; an offset past the end gives an
			// empty list.
			for(int i=0;i<count && pageSize+i<list.size();i++){
				result.add(list.get(pageSize+i));
			}
			return result;
		}
		else
			return null;
	}
	
	public List<FindVideo> getCachedVideos(String name,
			int pageNo, int count) throws MCException {
		// Reads only the cache and returns at most the first count items, or null if nothing is
		// cached.
		List<FindVideo> list = findVideoService.getCachedFindVideos(name, pageNo);
		if(list != null){
			List<FindVideo> result = new ArrayList<FindVideo>();
			for(int i=0;i<count && i<list.size();i++){
				result.add(list.get(i));
			}
			return result;
		}
		else
			return null;
	}

	public void reportPlayAsync(String videoUrl){
		// Each call starts a new thread. Failures there are printed and never reach the caller.
		new VideoRefreshTask(videoUrl).start();
	}
	
	public class VideoRefreshTask extends Thread {

		private Object[] args;

		/**
		 * run reads args[0] as the video URL, so the first argument must be a String.
		 */
		public VideoRefreshTask(Object... args) {
			this.args = args;
		}

		@Override
		public void run() {
			try {
				findVideoService.addPlay((String) args[0]);
			} catch (MCException e) {
				e.printStackTrace();
			}
		}
	}

}
