/*
 * Extends the chat message so that, after the normal parse, a match_status number is read from the
 * message content's own JSON text. If that read fails, the error is logged and the message keeps
 * its previous match_status.
 */
package com.belrevex.moca.model.lovemsg;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.chat.ChatMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制消息类
 */
public class LoveMsg extends ChatMsg {

  @Override
  public void fromJSONObject(String jsonObject) {
    // The parent parse runs first so that content is filled before extractMediaInfo reads it.
    super.fromJSONObject(jsonObject);
    this.extractMediaInfo();
  }
  

  @Override
  public void extractMediaInfo() {

    if (content != null) {
      try {
        // The content is itself JSON. getInt throws when match_status is missing or not numeric,
        // and that exception is caught below.
        JSONObject o = new JSONObject(getContent());
       
        setMatch_status(o.getInt("match_status"));
      }
      catch (JSONException e) {
        e.printStackTrace();
        LogUtil.debug(getClass(), "");
      }

    }
  }
}
