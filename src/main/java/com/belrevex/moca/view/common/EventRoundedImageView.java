/*
 * A rounded image that, once given a context and a user id, opens the personal profile screen for
 * that user when tapped, passing the id as the "o_uid" extra.
 */
package com.belrevex.moca.view.common;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

public class EventRoundedImageView<T> extends RoundedImageView implements View.OnClickListener {
  private Context context;
  private String uid;

  public EventRoundedImageView(Context context) {
    super(context);
  }

  public EventRoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EventRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onClick(View v) {
    // The context stays null until setPushPersonageActivity succeeds, so a click before then does
    // nothing.
    if (null != context) {
      Intent intent = new Intent();
      intent.putExtra("o_uid", uid);
      intent.setClass(this.context, PersonageProfileActivity.class);
      context.startActivity(intent);
    }
  }

  public void setPushPersonageActivity(@NonNull T context, @NonNull String uid) {
    if (null != context && null != uid) {
      this.setOnClickListener(this);
      // T is unbounded, so the argument must be a Context or this cast throws ClassCastException.
      this.context = (Context) context;
      this.uid = uid;
    }
  }
}
