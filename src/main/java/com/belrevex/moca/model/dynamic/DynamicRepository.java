/*
 * Declares local storage for dynamics: listing a user's dynamics, saving one, deleting one by id
 * and flagging one as sending.
 */
package com.belrevex.moca.model.dynamic;

import com.belrevex.moca.model.friendRing.TLDynamic;

import java.util.List;

public interface DynamicRepository {
	List<TLDynamic> getDynamics(String userId);
	int setSending(String id, boolean sending);
	int deleteDynamic(String id);
	long saveDynamic(TLDynamic dynamic);
}
