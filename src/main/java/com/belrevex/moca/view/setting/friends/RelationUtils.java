/*
 * Static helpers that build an alphabetical contact list from each person's index key. They
 * collect the distinct keys sorted case-insensitively, sort people or friend entries by key,
 * insert a title entry before each run of equal keys, and map each key to the position of its
 * first entry. separateList compares only neighbours, so its input must already be sorted, for
 * example by listFriendsSort. showRelationAvatar loads a user's avatar into an ImageView.
 */
package com.belrevex.moca.view.setting.friends;

import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RelationUtils {
	/**
	 * 获取排序后的种类，无相同类
	 * 将种类添加到 listCategoty里
	 */
	public static String[] listRemoveLike(List<Person> list){
		// Empty or null input gives null, not an empty array, so callers must check.
		if(list == null || list.size() == 0){
			return null;
		}else{
			List<String> listCategoty = new ArrayList<String>();
			Set<String> result = new HashSet<String>();  
			for(Person person:list){
				// HashSet.add returns false for a key already seen, so only first occurrences are
				// kept. This check is case-sensitive while the sort is not, so "a" and "A" both
				// survive.
				if(result.add(person.getIndex())){
					listCategoty.add(person.getIndex());
				}
			}
			listCategoty = listStringSort(listCategoty);
			return listCategoty.toArray(new String[listCategoty.size()]);
		}
	}
	
	/**
	 * 对list<String>进行排序
	 */
	public static List<String> listStringSort(List<String> list){
		// Sorts in place and returns the same list object.
		Collections.sort(list,new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return a.compareToIgnoreCase(b);

			}
		});
		return list;
	}
	
	/**
	 * 对list<Person>进行排序
	 */
	public static List<Person> listPersonSort(List<Person> list){
		Collections.sort(list,new Comparator<Person>() {

			@Override
			public int compare(Person a, Person b) {
				// A null index key throws when compared.
				return a.getIndex().compareToIgnoreCase(b.getIndex());

			}
		});
		return list;
	}
	
	/**
	 * 对list<FriendsGroupInfo>进行排序
	 */
	public static List<FriendsGroupInfo> listFriendsSort(List<FriendsGroupInfo> list){
		Collections.sort(list,new Comparator<FriendsGroupInfo>() {

			@Override
			public int compare(FriendsGroupInfo a, FriendsGroupInfo b) {
				return a.getPerson().getIndex().compareToIgnoreCase(b.getPerson().getIndex());

			}
		});
		return list;
	}
	
	/**
	 * 分离以分类为第一条的
	 */
	public static List<FriendsGroupInfo> separateList(List<FriendsGroupInfo> list){
		List<FriendsGroupInfo> result_list = new ArrayList<FriendsGroupInfo>();
		if (list != null) {
			// Example: keys A, A, B give title A, first A, second A, title B, B. Unsorted input
			// such as A, B, A gives a second title A. Title entries get only data type 2 and the
			// key as title.
			for (int i = 0; i < list.size(); i++) {
				FriendsGroupInfo person = list.get(i);
				if (i > 0) {
					FriendsGroupInfo preInfo = list.get(i - 1);
					if (person.getPerson().getIndex().equals(preInfo.getPerson().getIndex())) {
						result_list.add(person);
					} else {
						FriendsGroupInfo titleInfo = new FriendsGroupInfo();
						titleInfo.setDataType(2);
						titleInfo.setTitle(person.getPerson().getIndex());
						result_list.add(titleInfo);
						result_list.add(person);
					}
				} else {
					FriendsGroupInfo titleInfo = new FriendsGroupInfo();
					titleInfo.setDataType(2);
					titleInfo.setTitle(person.getPerson().getIndex());
					result_list.add(titleInfo);
					result_list.add(person);
				}
			}
		}
		return result_list;
	}
	

	
	/**
	 * 获取相应字符在列表中的位置
	 * key 分类如 #，A，B，C，D
	 * value 相应分类第一条的下标位置
	 */
	public static HashMap<String,Integer> getIndexPostion(String[] cateoryList, List<Person> list){
		HashMap<String,Integer> indexPositonList = new HashMap<String,Integer>();
		// For each category, the first list position whose key matches ignoring case is stored. A
		// category with no match gets no entry. The scan costs categories times list size.
		for(int i = 0; i < cateoryList.length; i ++){
				for(int j = 0; j < list.size(); j++){
					if(list.get(j).getIndex().equalsIgnoreCase(cateoryList[i].toUpperCase())){
						indexPositonList.put(cateoryList[i],j);
						break;
					}
				}
		}
		return indexPositonList;
	}
	
	
	/**
	 * 获取相应字符在列表中的位置
	 * key 分类如 #，A，B，C，D
	 * value 相应分类第一条的下标位置
	 */
	public static HashMap<String,Integer> getIndexFriendsPostion(String[] cateoryList, List<FriendsGroupInfo> list){
		HashMap<String,Integer> indexPositonList = new HashMap<String,Integer>();
		for(int i = 0; i < cateoryList.length; i ++){
				for(int j = 0; j < list.size(); j++){
					// Every scanned entry must have a person. A list that already contains title
					// entries from separateList would reach their getPerson here.
					if(list.get(j).getPerson().getIndex().equalsIgnoreCase(cateoryList[i].toUpperCase())){
						indexPositonList.put(cateoryList[i],j);
						break;
					}
				}
		}
		return indexPositonList;
	}
	/**
	 * 获取排序后的种类，无相同类
	 * 将种类添加到 listCategoty里
	 */
	public static String[] listRemoveFriendsLike(List<FriendsGroupInfo> list){
		// Same rules as listRemoveLike, read through each entry's person.
		if(list == null || list.size() == 0){
			return null;
		}else{
			List<String> listCategoty = new ArrayList<String>();
			Set<String> result = new HashSet<String>();  
			for(FriendsGroupInfo person:list){
				if(result.add(person.getPerson().getIndex())){
					listCategoty.add(person.getPerson().getIndex());
				}
			}
			listCategoty = listStringSort(listCategoty);
			return listCategoty.toArray(new String[listCategoty.size()]);
		}
	}
	public static void showRelationAvatar(ImageView avatarImageView, String uid, String avatar) {
		// The URL is stored as the view's tag before loading, and the default avatar is shown as
		// placeholder.
		String url = ImageUrlUtil.getHeadAvatarUrl(uid, avatar);
		avatarImageView.setTag(url);
		ImageManager.getInstance().displayImageAt(url, avatarImageView, R.drawable.avatar_default);
	}
	
}
