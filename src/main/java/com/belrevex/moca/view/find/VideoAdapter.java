/*
 * Binds a list of FindVideo items to grid cells, loading each preview through ImageManager from a
 * URL that ImageUrlUtil builds from the uploader id and image name. A tap starts VideoPlayActivity
 * with the video's ids, file name and, when it can be built, its URL. The list is held as passed
 * in, so refresh only redraws; callers change that list first.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.findvideo.FindVideo;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.List;

/**
 * Cells of the find-by-video grid: the video's preview image and its text. A tap plays the video
 * in VideoPlayActivity.
 */
class VideoAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<FindVideo> videos;
	private final GridView gridView;

	public VideoAdapter(Context context, List<FindVideo> videos, GridView gridView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.videos = videos;
		this.gridView = gridView;
	}

	/** Redraws the cells with the data already held. */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the grid for its layout params but not attached; later positions
			// reuse the cell as it is.
			convertView = inflater.inflate(R.layout.find_video_grid_item, gridView, false);
		}
		final FindVideo video = videos.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.find_video_image);
		TextView content = (TextView) convertView.findViewById(R.id.find_video_content);
		content.setText(video.getContent());
		// Both the uploader id and the image name are needed for the URL; when either is empty the
		// default avatar is shown and no image is requested.
		if (StringUtil.isNotEmpty(video.getUid()) && StringUtil.isNotEmpty(video.getVideoImage())) {
			// Every ".jpg" in the name is removed, e.g. "a1b2.jpg" becomes "a1b2" before going to
			// ImageUrlUtil; the default avatar is the loader's placeholder.
			ImageManager.getInstance().displayImage(
					ImageUrlUtil.getDynamicThumbUrl(video.getUid(), video.getVideoImage().replace(".jpg", "")),
					image, R.drawable.avatar_default);
		} else {
			image.setImageResource(R.drawable.avatar_default);
		}
		// A new listener is set on every bind, so a reused cell opens the video it now shows, not
		// the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoPlayActivity.class);
				intent.putExtra(VideoPlayActivity.USERID, video.getUid());
				intent.putExtra(VideoPlayActivity.DID, video.getDid());
				intent.putExtra(VideoPlayActivity.VIDEO, video.getVideo());
				// VIDEO_URl is put only when both id and file name are present; "clip.mp4" gives
				// "clip" to getDynamicVideoUrl, otherwise the player gets only the raw extras
				// above.
				if (StringUtil.isNotEmpty(video.getUid()) && StringUtil.isNotEmpty(video.getVideo())) {
					intent.putExtra(VideoPlayActivity.VIDEO_URl, ImageUrlUtil.getDynamicVideoUrl(
							video.getUid(), video.getVideo().replace(".mp4", "")));
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
