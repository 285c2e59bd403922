/*
 * Declares an activity subclass of AbstractActivity that adds no members.
 */
package com.belrevex.moca.view.account;

import com.belrevex.moca.view.base.AbstractActivity;

public class UserTelCountry extends AbstractActivity{
}
