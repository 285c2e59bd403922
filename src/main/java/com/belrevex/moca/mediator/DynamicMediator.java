/*
 * Joins a remote publisher and a local repository for user posts, called dynamics. Publishing,
 * forwarding and remote deletion go to the publisher. Listing, saving, local deletion and the
 * sending flag go to the local repository. Before any outgoing text is sent, its emoji keys are
 * replaced through EmojiMap.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.emoji.EmojiMap;
import com.belrevex.moca.model.dynamic.DynamicPublisher;
import com.belrevex.moca.model.dynamic.DynamicRepository;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.location.LocationInfo;

import java.util.List;

public class DynamicMediator {

	public static String SELF_DYNAMIC_SENDING_ACTION = "com.belrevex.moca.SELF_DYNAMIC_SENGING";
	public static String SELF_DYNAMIC_ADDED_ACTION = "com.belrevex.moca.SELF_DYNAMIC_ADDED";
	public static String SELF_DYNAMIC_FAILED_ACTION = "com.belrevex.moca.SELF_DYNAMIC_FAILED";
	public static String RING_DYNAMIC_ARRIVED_ACTION = "com.belrevex.moca.RING_DYNAMIC_ARRIVERD";

	private DynamicPublisher dynamicRemote;
	private DynamicRepository dynamicLocal;

	public DynamicMediator(DynamicPublisher remote, DynamicRepository local) {
		this.dynamicRemote = remote;
		this.dynamicLocal = local;
	}

	/**
	 * Deletes on the remote side only; the locally stored row is removed separately through
	 * deleteLocalDynamic.
	 */
	public boolean deleteDynamic(String did, String type)
			throws MCException {
		return dynamicRemote.deleteDynamic(did, type);
	}

	/**
	 * Emoji keys in the content are replaced with their mapped values before sending; images and
	 * locationInfo pass through unchanged.
	 */
	public String publishDynamic(int sendFrom, String uid, String content,
			List<String> images, LocationInfo locationInfo) throws MCException {
		return dynamicRemote.publishWithImages(sendFrom, uid,
				EmojiMap.replaceEmojiKeys(content), images, locationInfo);
	}

	/**
	 * Goes through the publisher's single-file publish, which takes a timeout and a video length,
	 * instead of the image-list path. The content gets the same emoji replacement as
	 * publishDynamic.
	 */
	public String forwardDynamic(int sendFrom, long timeout,
			String uid, String content, String filePath, String videoTime,
			LocationInfo locationInfo) throws MCException {
		return dynamicRemote.publish(sendFrom, timeout, uid, 
				EmojiMap.replaceEmojiKeys(content), filePath, videoTime,
				locationInfo);
	}

	public List<TLDynamic> getDynamics(String userId) {
		return dynamicLocal.getDynamics(userId);
	}

	/**
	 * Returns the repository's long result unchanged.
	 */
	public long saveDynamic(TLDynamic dynamic) {
		return dynamicLocal.saveDynamic(dynamic);
	}

	/**
	 * 删除本地动态 (the row kept in the local store, e.g. one that failed to send)
	 */
	public void deleteLocalDynamic(String id) {
		// A null id returns without touching the repository.
		if (id == null)
			return;
		dynamicLocal.deleteDynamic(id);
	}

	/**
	 * A null id is ignored; sending is passed on unchanged.
	 */
	public void setDynamicSending(String id, boolean sending) {
		if (id == null)
			return;
		dynamicLocal.setSending(id, sending);
	}

}
