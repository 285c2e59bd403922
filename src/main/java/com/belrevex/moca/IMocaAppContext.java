/*
 * Marker interface giving the app's kernel context its own type; it adds nothing to
 * IAndroidAppContext.
 */
package com.belrevex.moca;

import com.belrevex.mobile.android.app.IAndroidAppContext;

public interface IMocaAppContext extends IAndroidAppContext {

}
