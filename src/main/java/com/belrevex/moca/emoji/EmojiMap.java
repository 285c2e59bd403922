/*
 * Looks up emoji keys in the map from EmojiResources, either one key at a time or by replacing
 * every key found in a text.
 */
package com.belrevex.moca.emoji;

public class EmojiMap {
	
	public static String lookupEmoji(String emoji){
		return EmojiResources.getEmojiMap().get(emoji);
	}
	
	public static String replaceEmojiKeys(String origin){
		String result = origin;
		for(String key: EmojiResources.getEmojiMap().keySet()){
			result = result.replace(key, EmojiResources.getEmojiMap().get(key));
		}
		return result;
	}

}
