/*
 * Lets the user pick up to eight device images, or one when the launch flags equal FROM_AVATAR,
 * from a MediaStore-backed grid that can be switched between folders, and returns or forwards the
 * chosen paths. refreshData queries external and internal image stores on a background thread,
 * groups paths by folder name, then builds the grid adapter and calls initListener, so grid clicks
 * and the OK button only respond once loading finishes. Selection state is kept in three places
 * that must stay in step: selectedDataList, hashMap from path to its thumbnail, and the views
 * inside selectedImageLayout, all updated together through removePath. Camera and video results
 * arrive through onActivityResult and are handed on to DynamicIssueActivity or back to the caller.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.util.MediaPathUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.imagecache.ImageCacheHelper;
import com.belrevex.moca.util.FileUtils;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AlbumActivity extends AbstractDynamicIssueActivity {
	private Context context = this;
	private String add;
	private String from;
	private int fromType;
	// 相册数据
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Folder keys in display order; "全部" is always first, the rest follow HashSet order, and
	 * listAnimationShow prunes keys whose lists are empty.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();
	// 选中Image 的数据
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
	// 选中的数据列表
	private ArrayList<String> selectedDataList = new ArrayList<String>();
	// 注册选中的数据列表
	private ArrayList<String> registerDataList = new ArrayList<String>();
	// 监听完成按钮点击
	private Button okButton;
	// 选择图片区域
	private LinearLayout selectedImageLayout;
	// 横向滚动区域
	private HorizontalScrollView scrollview;
	// 文件选择按钮
	private TextView typeTextView;
	// 列表文件
	private ListView albumListView;
	// 列表布局
	private LinearLayout listLayout;
	// 列表是否显示
	private boolean isListShow = false;
	// ----------------------------------------------------------
	private GridView gridView; // 本地相册
	/**
	 * Holds the launching intent's flags, used not as Android flags but as an origin code compared
	 * with the FROM_* constants to choose the selection limit and button text.
	 */
	private int flag;
	public static final int FROM_DIALOG = 1;
	public static final int FROM_DYNAMIC = 2;
	public static final int FROM_PROFILE = 3;
	public static final int FROM_REGISTER = 4;
	public static final int FROM_AVATAR = 5;
	private AlbumGridViewAdapter gridImageAdapter; // 图片适配器
	private AlbumListViewAdapter listViewAdapter; // 图片所有文件夹适配器
	private ProgressBar progressBar;
	/**
	 * Folder name to its image paths, with "全部" holding every image; onPostExecute replaces the
	 * whole map with the loaded result.
	 */
	private HashMap<String, ArrayList<String>> albumDataList = new HashMap<String, ArrayList<String>>();

	public String mCurrentPhotoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		flag = intent.getFlags();
		from = intent.getStringExtra("from");
		fromType = intent.getIntExtra("type", -1);
		if (bundle != null) {
			add = bundle.getString("add");
			// Preselected paths from the caller; null is swapped for an empty list so later size
			// checks and adds do not fail.
			selectedDataList = (ArrayList<String>) bundle.getSerializable("dataList");
			if (selectedDataList == null) {
				selectedDataList = new ArrayList<String>();
			}
		}
		init();
	}

	public void onClickBack(View view) {
		finish();
	}

	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.myGrid);
		albumListView = (ListView) findViewById(R.id.albumListview);
		typeTextView = (TextView) findViewById(R.id.all_textview);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		refreshData();
		// 初始化选中层
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		if (flag == FROM_AVATAR) {
			okButton.setText("完成");
		}
		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		initSelectImage();
	}

	/**
	 * 显示文件夹列表（去掉没有图片的文件夹）
	 */
	private void listAnimationShow() {
		// Removes keys whose folder has no images before showing the list; i-- re-examines the
		// index that the next key just shifted into, so two empty folders in a row are both
		// removed.
		for (int i = 0; i < mapKeys.size(); i++) {
			if (albumDataList.get(mapKeys.get(i)) == null || albumDataList.get(mapKeys.get(i)).size() <= 0) {
				String key = mapKeys.get(i);
				mapKeys.remove(i);
				albumDataList.remove(key);
				i--;
			}
		}
		// The adapter is created once and keeps the mapKeys and albumDataList references it was
		// given, so later pruning reaches it only while those same objects are still in use.
		if (listViewAdapter == null) {
			listViewAdapter = new AlbumListViewAdapter(this, mapKeys, albumDataList);
		}
		albumListView.setAdapter(listViewAdapter);
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		listLayout.setAnimation(animation);
		animation.startNow();
		listLayout.setVisibility(View.VISIBLE);
		isListShow = true;
	}

	/**
	 * 隐藏文件夹列表
	 */
	private void listAnimationHide() {
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		listLayout.setAnimation(animation);
		animation.startNow();
		listLayout.setVisibility(View.GONE);
		isListShow = false;
	}

	/**
	 * 类型选中
	 */
	public void onFileSelectMore(View view) {
		if (isListShow) {// 列表显示
			listAnimationHide();
		} else {
			listAnimationShow();
		}
	}

	public void listItemSelect(String key, ArrayList<String> valueList) {
		listAnimationHide();
		// An empty or null folder only closes the list and leaves the grid and title unchanged.
		if (valueList != null && valueList.size() > 0) {
			// dataList is refilled in place rather than replaced, since that same list object was
			// passed to the grid adapter's constructor.
			dataList.clear();
			dataList.addAll(valueList);
			// 更换表头
			typeTextView.setText(key.toString());
			gridImageAdapter.notifyDataSetChanged();
		}
	}

	private void initSelectImage() {
		if (selectedDataList != null) {
			ImageView iv = null;
			// Rebuilds a thumbnail for each preselected path and records it in hashMap, which is
			// what lets removePath later find and drop it.
			for (final String path : selectedDataList) {
				iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, selectedImageLayout, false);
				selectedImageLayout.addView(iv);
				hashMap.put(path, iv);
				String imagePath = path;
				if (imagePath.startsWith(File.separator)) {
					imagePath = "file://" + imagePath;
				}
				ImageManager.getInstance().displayIfVisible(imagePath, iv, R.drawable.issue_button_add);
				// 添加点击隐藏上面视图选中操作
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removePath(path);
						gridImageAdapter.notifyDataSetChanged();
					}
				});
			}
			if (flag == FROM_AVATAR) {
				okButton.setText("完成");
			} else {
				okButton.setText("完成(" + selectedDataList.size() + "/8)");
			}
		}
	}

	private void initListener() {
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ToggleButton toggle, int position, final String path, boolean isChecked, ArrayList<AlbumGridViewAdapter.ListItem> listValue) {
				// The toggle is reset so tapping it only opens the previewer and never changes the
				// selection.
				toggle.setChecked(false);
				gridImageAdapter.notifyDataSetChanged();
				String[] images = StringUtil.toArray(dataList);
				Intent intent = new Intent(context, ViewImagesLocalActivity.class);
				intent.putExtra("images", images);
				// The shown index is one less than the grid position, for example position 5 opens
				// image 4 of the current folder's dataList.
				intent.putExtra("showIndex", position - 1);
				intent.putExtra("from", ViewImagesLocalActivity.FROM_ALBUM);
				startActivityForResult(intent, 3);
			}

			@Override
			public void onItemClick(CheckBox checkBox, int position, final String path, boolean isChecked) {
				// Limit check runs before the isChecked branch: at the limit the box is always
				// unchecked, and the tapped path is removed if it was already selected. With eight
				// selected, tapping a selected image drops the count to seven; tapping an
				// unselected one shows the limit toast instead.
				if (flag == FROM_AVATAR) {
					if (selectedDataList.size() >= 1) {
						checkBox.setChecked(false);
						removePath(path);
						return;
					}
				} else if (selectedDataList.size() >= 8) {
					checkBox.setChecked(false);
					if (!removePath(path)) {
						ToastUtil.showToast(context.getResources().getString(R.string.check_photo_limite), context);
					}
					return;
				}

				if (isChecked) {
					// 当点击的对象在选中列表里没有才处理，否则不处理
					if (!hashMap.containsKey(path)) {
						final ImageView iv;
						// 添加到选中底部层
						iv = (ImageView) LayoutInflater.from(AlbumActivity.this).inflate(R.layout.choose_imageview, selectedImageLayout, false);
						selectedImageLayout.addView(iv);
						// Waits 100 ms so the new thumbnail is measured, then scrolls to the end;
						// with content 600 px wide in a 400 px scroll view, offX is 200 and the
						// newest thumbnail comes into view.
						iv.postDelayed(new Runnable() {
							@Override
							public void run() {
								int offX = selectedImageLayout.getMeasuredWidth() - scrollview.getWidth();
								if (offX > 0) {
									scrollview.smoothScrollTo(offX, 0);
								}
							}
						}, 100);
						hashMap.put(path, iv);
						selectedDataList.add(path);
						String imagePath = path;
						if (imagePath.startsWith(File.separator)) {
							imagePath = "file://" + imagePath;
						}
						ImageCacheHelper.create(AlbumActivity.this).display(iv, path, R.drawable.issue_button_add, 100, 100);

						// 添加点击隐藏上面视图选中操作
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectedDataList.remove(path);
								gridImageAdapter.notifyDataSetChanged();
								removePath(path);
							}
						});
						if (flag == FROM_AVATAR) {
							okButton.setText("完成");
						} else {
							okButton.setText("完成(" + selectedDataList.size() + "/8)");
						}
					}
				} else {
					removePath(path);
				}
				gridImageAdapter.notifyDataSetChanged();
			}
		});
		// 监听点击完成按钮
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedDataList.size() == 0) {// 如果已选择列表数据为0，弹出提示
					ToastUtil.showToast("请选择至少一张图片", context);
				} else {// 否则完成选择操作
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("dataList", selectedDataList);
					intent.putExtras(bundle);
					// Re-reads the intent flags; the four FROM_* origins 2 to 5 all just return
					// the selection as a RESULT_OK bundle under "dataList".
					int from = getIntent().getFlags();
					switch (from) {
					case FROM_DYNAMIC:
						setResult(RESULT_OK, intent);
						break;
					case FROM_PROFILE:
						setResult(RESULT_OK, intent);
						break;
					case FROM_REGISTER:
						setResult(RESULT_OK, intent);
						break;
					case FROM_AVATAR:
						setResult(RESULT_OK, intent);
						break;
					default:
						// A caller that passed add="publishAddPicture" gets the grid selection back.
						if (!StringUtil.isEmpty(add) && "publishAddPicture".equals(add)) {
							Intent intent1 = new Intent();
							intent1.putStringArrayListExtra("dataList", selectedDataList);
							setResult(RESULT_OK, intent1);
						} else {
							intent.setClass(context, DynamicIssueActivity.class);
							intent.putExtra("type", DynamicIssueActivity.TYPE_IMAGE);
							startActivity(intent);
						}
						finish();
						break;
					}
					finish();
				}
			}
		});

	}

	/**
	 * 从选择区移除选中数据
	 */
	private boolean removePath(String path) {
		// Returns false when the path is not selected, which the limit check uses to decide
		// whether to show the limit toast; on success the thumbnail, map entry, list entry and
		// counter text are all updated together.
		if (hashMap.containsKey(path)) {
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(selectedDataList, path);
			if (flag == FROM_AVATAR) {
				okButton.setText("完成");
			} else {
				okButton.setText("完成(" + selectedDataList.size() + "/8)");
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes only the first equal entry, so a duplicated path needs one call per copy.
	 */
	private void removeOneData(ArrayList<String> dataList, String item) {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).equals(item)) {
				dataList.remove(i);
				break;
			}
		}
	}

	/**
	 * 设置文件夹
	 */
	private void refreshData() {
		new AsyncTask<Void, Void, HashMap<String, ArrayList<String>>>() {
			// Keys gathered on the background thread and copied into mapKeys only in
			// onPostExecute, on the UI thread.
			private ArrayList<String> loadedKeys = new ArrayList<String>();

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			};

			@Override
			protected HashMap<String, ArrayList<String>> doInBackground(Void... params) {
				ArrayList<String> data = new ArrayList<String>();
				Set<String> dirPaths = new HashSet<String>();
				HashMap<String, ArrayList<String>> dataMap = new HashMap<String, ArrayList<String>>();
				// Distinct bucket display names from both stores, later matched against each
				// path's parent directory name.
				dirPaths.clear(); // 文件夹名

				// 外部存储
				Cursor cursorExternal = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
						null, MediaStore.Images.Media.DATE_TAKEN + " desc");
				cursorExternal.moveToFirst();
				while (!cursorExternal.isAfterLast()) {
					String path = cursorExternal.getString(cursorExternal.getColumnIndex(MediaStore.Images.Media.DATA));
					String dirName = cursorExternal.getString(cursorExternal.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					dirPaths.add(dirName);
					data.add(path);
					cursorExternal.moveToNext();
				}
				if (cursorExternal != null) {
					cursorExternal.close();
				}
				// 内部存储
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
						MediaStore.Images.Media.DATE_TAKEN + " desc");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String dirName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					dirPaths.add(dirName);
					data.add(path);
					cursor.moveToNext();
				}
				if (cursor != null) {
					cursor.close();
				}

				for (String sourceData : data) {
					// Takes the text between the last two slashes as the parent folder, for
					// example "/sdcard/DCIM/Camera/a.jpg" gives "Camera"; with no second slash the
					// start index falls back to 0.
					int index = sourceData.lastIndexOf("/");
					int index1 = sourceData.lastIndexOf("/", index - 1);
					if (index != -1) {
						if (index1 == -1) {
							index1 = 0;
						}
						boolean isSub = false;
						String path = null;

						// A path is grouped only when its parent directory name equals some bucket
						// name; paths that match none appear only under "全部".
						for (Object name : dirPaths.toArray()) {
							if (sourceData.substring(index1 + 1, index).equals((String) name)) {
								path = (String) name;
								isSub = true;
								break;
							}
						}
						String dir = null;
						if (isSub) {
							dir = path; // 文件夹名
							if (dataMap.get(dir) == null) {
								ArrayList<String> fileList = new ArrayList<String>();
								fileList.add(sourceData);
								dataMap.put(dir, fileList);
							} else {
								dataMap.get(dir).add(sourceData);
							}
						}
					}
				}
				// "全部" gets every collected path after passing through FileUtils.filterImageFiles,
				// while folder lists are not filtered this way.
				dataMap.put("全部", FileUtils.filterImageFiles(data));
				loadedKeys.add(0, "全部");
				loadedKeys.addAll(dirPaths);
				return dataMap;
			}

			/**
			 * 如果在界面不显示则不显示列表
			 */
			@Override
			protected void onPostExecute(HashMap<String, ArrayList<String>> result) {
				// onDestroy sets dataList to null, so this check keeps a task that finishes after
				// the activity is gone or finishing from touching its views.
				if (AlbumActivity.this == null || AlbumActivity.this.isFinishing() || dataList == null) {
					return;
				}
				// Keys are appended rather than replacing mapKeys, and the grid starts on the "全部"
				// images.
				mapKeys.addAll(loadedKeys);
				progressBar.setVisibility(View.GONE);
				dataList.clear();
				dataList.addAll(result.get("全部"));
				albumDataList.clear();
				albumDataList = result;
				// A "type" extra present in the launching intent selects the four-argument adapter
				// constructor with 3; otherwise the three-argument one is used; both then register
				// the listeners.
				if (fromType != -1) {
					gridImageAdapter = new AlbumGridViewAdapter(context, dataList, selectedDataList, 3);
					gridView.setAdapter(gridImageAdapter);
					initListener();
				} else {
					gridImageAdapter = new AlbumGridViewAdapter(context, dataList, selectedDataList);
					gridView.setAdapter(gridImageAdapter);
					initListener();
				}
			}
		}.execute();
	}

	/**
	 * 返回销毁选择页面
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 销毁页面
	 */
	@Override
	protected void onDestroy() {
		// Clearing these references is also the signal onPostExecute checks through dataList being
		// null.
		dataList = null;
		selectedDataList = null;
		albumDataList = null;
		gridImageAdapter = null;
		listViewAdapter = null;
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is treated as a camera result and 4 as a video pick; the previewer's code
		// 3 and all others are ignored here, and resultCode is not checked.
		switch (requestCode) {
		case 1:
			handleCameraPhoto();
			break;
		case 4:
			handleVideoPick(data);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理视频
	 */
	private void handleVideoPick(Intent data) {
		// A null path from MediaPathUtil closes the picker; otherwise the video path goes to
		// DynamicIssueActivity as TYPE_VIDEO in a bundle and this activity finishes.
		String path = MediaPathUtil.getPathFromIntent(context, data);
		if (path == null) {
			finish();
		} else {
			Intent intent = new Intent(context, DynamicIssueActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", DynamicIssueActivity.TYPE_VIDEO);
			bundle.putString("path", path);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 处理拍照
	 */
	private void handleCameraPhoto() {
		mCurrentPhotoPath = getmCurrentPhotoPath();
		if (mCurrentPhotoPath != null) {
			File file = new File(mCurrentPhotoPath);
			// A file whose length equals the inherited fileLastLength is taken as no new photo:
			// the file is deleted, the path cleared and the activity finishes.
			fileCurrLength = file.length();
			if (fileLastLength == fileCurrLength) {
				if (file.exists()) {
					file.delete();
				}
				mCurrentPhotoPath = null;
				finish();
			} else {
				// For a "publishAddPicture" caller the photo path, in the list built by
				// intentArraylist, is returned as the result; otherwise it is forwarded to
				// DynamicIssueActivity as TYPE_IMAGE along with any "from" value received at
				// launch.
				if (!StringUtil.isEmpty(add) && "publishAddPicture".equals(add)) {
					Intent intent = new Intent();
					intent.putExtra("add", add);
					intent.putStringArrayListExtra("dataList", intentArraylist(mCurrentPhotoPath));
					setResult(RESULT_OK, intent);
				} else {
					Intent intent = new Intent(context, DynamicIssueActivity.class);
					if (!StringUtil.isEmpty(from)) {
						intent.putExtra("from", from);
					}
					intent.putExtra("type", DynamicIssueActivity.TYPE_IMAGE);
					intent.putStringArrayListExtra("dataList", intentArraylist(mCurrentPhotoPath));
					startActivity(intent);
				}
				finish();
			}
		}
	}

	public String getmCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}

	public void setmCurrentPhotoPath(String mCurrentPhotoPath) {
		this.mCurrentPhotoPath = mCurrentPhotoPath;
	}

}
