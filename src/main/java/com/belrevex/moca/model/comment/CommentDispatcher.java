/*
 * Abstract contract for routing comment events to a CommentListener. start, stop and reset control
 * it, the dispatch methods forward actions tagged with a CommentDetailType, and the notify methods
 * report updates or errors.
 */
package com.belrevex.moca.model.comment;

public abstract class CommentDispatcher {
	private CommentListener listener;

	public abstract void reset();

	public abstract void setListener(CommentListener mListener);
	
	public abstract void setListenerWithTag(CommentListener mListener,Object stag);

	public abstract void notifyUpdate(Object comment);

	public abstract void dispatch(Object comment, CommentDetailType type);
	public abstract void dispatchWithArgs(Object comment, CommentDetailType type, Object... args);
	
	public abstract void notifyError(String msg);

	public abstract void stop();

	public abstract void dispatchCancel(Object data, CommentDetailType type);

	public abstract void start();
}
