package com.belrevex.moca.model.dynamic;

import com.belrevex.moca.model.friendRing.TLDynamic;

import java.util.List;

/**
 * None of these methods declare MCException, unlike the publisher and friend interfaces.
 */
public interface DynamicRepository {
	List<TLDynamic> getDynamics(String userID);
	int setSending(String userID, boolean unRead);
	int deleteDynamic(String userID);
	long saveDynamic(TLDynamic dynamic);
}
