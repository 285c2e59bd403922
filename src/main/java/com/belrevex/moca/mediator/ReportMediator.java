/*
 * Sends user reports and group-member reports to ReportRest. A user report uses the current user
 * from UserStore as the reporter. It then puts the reported subject on that user's blacklist, both
 * in BlacklistCache and saved into the temp cache.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.chat.ReportRest;
import com.belrevex.moca.model.user.UserStore;

public class ReportMediator {

	private ReportRest reportRest;
	private UserStore userDao;
	private CacheKeys tempCache;

	public ReportMediator(ReportRest reportRest, UserStore userDao,
			CacheKeys tempCache) {
		super();
		this.reportRest = reportRest;
		this.userDao = userDao;
		this.tempCache = tempCache;
	}

	public boolean reportUser(String subjectId, String targetId,
			int reportType, String describe, String url) throws MCException {
		// If reportAccuse throws MCException, the blacklist step is skipped. Otherwise the method
		// returns true whenever no exception is thrown.
		reportRest.reportAccuse(userDao.getCurrentUser().getUid(), subjectId,
				targetId, url, describe, reportType);
		cacheReport(userDao.getCurrentUser().getUid(), subjectId);
		return true;
	}

	public boolean report(String subjectId, String targetId, int reportType, String describe,
			String url) throws MCException {
		return reportUser(subjectId, targetId, reportType, describe, url);
	}

	  /**
	   * Unlike reportUser, this touches no blacklist and returns true whenever reportAndKickOut
	   * does not throw.
	   */
	  public boolean reportGroupMember(String userId, String groupId, int reason, String info, boolean enbaleChatFlag) throws MCException{
	        reportRest.reportAndKickOut(userId, groupId, reason, info, enbaleChatFlag);
	        return true;
	    }
	
	/**
	 * 被屏蔽用户处理：黑名单缓存 参考BlacklistCache的使用
	 * 
	 * @param myUid
	 * 
	 * @param subjectId
	 */
	private void cacheReport(String myUid, String subjectId) {
		BlacklistCache.add(myUid, new String[] { subjectId });
		BlacklistCache.saveTo(tempCache, myUid);
	}
}
