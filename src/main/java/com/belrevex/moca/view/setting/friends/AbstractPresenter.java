/*
 * Base class for presenters in this package: its package-private constructor fetches the shared
 * MediatorManager and looks up the friend, user and group mediators by string key. It casts each
 * one into a protected field that subclasses use.
 */
package com.belrevex.moca.view.setting.friends;

import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;

public class AbstractPresenter
{

	private MediatorManager<?> mediatorManager = null;
	protected FriendMediator friendMediator;
	protected UserMediator userMediator;
	protected GroupFacade groupMediator;

	AbstractPresenter()
	{
		mediatorManager = MediatorManager.getInstance();
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
	}
}
