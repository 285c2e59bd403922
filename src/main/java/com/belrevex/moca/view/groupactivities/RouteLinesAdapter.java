/*
 * Adapts one of three route-search result lists (bus, drive or walk paths) into a numbered list of
 * rows. A caller picks the list through one of the three setters, and the type code it passes (1
 * bus, 2 drive, 3 walk) decides which list getCount, getItem and getView read. getView builds a
 * short HTML summary per path, with a road or line description in bold and the time and distance
 * in grey, and shows it under a two-digit row number.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.belrevex.moca.R;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class RouteLinesAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<BusPath> busItems = null;
	private List<DrivePath> driveItems = null;
	private List<WalkPath> walkItems = null;
	/**
	 * Selects the active list: 1 reads busItems, 2 driveItems, 3 walkItems; the last setter called
	 * wins.
	 */
	private int type;
	ViewHolder holder;
	private ImageManager asyncImageLoader;
	private List<Path> items;

	private Context context;
	public RouteLinesAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setBusPathList(List<BusPath> paths, int type) {
		this.busItems = paths;
		this.type = type;
	}

	public void setDrivePathList(List<DrivePath> paths, int type) {
		this.driveItems = paths;
		this.type = type;
	}

	public void setWalkPathList(List<WalkPath> paths, int type) {
		this.walkItems = paths;
		this.type = type;
	}

	/**
	 * The list for the current type must have been set first; a type outside 1 to 3 gives a count
	 * of 0.
	 */
	public int getCount() {
		int count = 0;
		switch (this.type) {
		case 1:
			count = this.busItems.size();
			break;
		case 2:
			count = this.driveItems.size();
			break;
        case 3:
        	count=this.walkItems.size();
			break;
		}
		return count;
	}

	/**
	 * Uses the same type switch as getCount; a type outside 1 to 3 returns null.
	 */
	public Object getItem(int position) {
		Object item = null;
		switch (this.type) {
		case 1:
			item = this.busItems.get(position);
			break;
		case 2:
			item = this.driveItems.get(position);
			break;
        case 3:
        	item = this.walkItems.get(position);
			break;
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused, with the two TextViews cached in a ViewHolder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.route_lines_list_item,
					null);
			holder = new ViewHolder();
			holder.num = ((TextView) convertView
					.findViewById(R.id.tv_route_num));
			holder.content = ((TextView) convertView
					.findViewById(R.id.tv_route_content));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = "";
		String road = "";
		switch (this.type) {
		case 1:
			BusPath busPath = this.busItems.get(position);
			List<BusStep> steps = busPath.getSteps();
			road = "";
			// Stops before the final step, so bus steps A, B, C yield "A - B - "; the trailing
			// separator is trimmed just below.
			for (int i = 0; i < steps.size() - 1; i++) {
				road = road + steps.get(i).getBusLine().getBusLineName()
						+ " - ";
			}
			if (road.endsWith(" - ")) {
				road=road.substring(0,road.length()-3);
			}
			// Built as HTML so the line names render bold and the duration, bus distance and walk
			// distance render grey after Html.fromHtml.
			content = "<b>"+road+"</b><br /> <font color='#AAAAAA'>"+ StringUtil.formatDuration(busPath.getDuration()) + " | "
                            + StringUtil.formatKilometers(busPath.getBusDistance())
                            + " | " +  busPath.getWalkDistance() + "米"+"</font>";

			break;
		case 2:
			DrivePath drivePath = this.driveItems.get(position);
			road = "";
			List srcList = drivePath.getSteps();
			List<DriveStep> roadStep=new ArrayList<DriveStep>();
			// Keeps only steps whose road name is non-empty; for roads X, empty, Y, Z the kept
			// list is X, Y, Z.
			for (int i = 0; i < srcList.size(); i++) {
				DriveStep d = (DriveStep) srcList.get(i);
				if (!StringUtil.isEmpty(d.getRoad())) {
					roadStep.add(d);
				}
			}
			// One named road is shown alone; several show only the first and last joined by "和"
			// (X和Z above); none leaves the road empty.
			if(roadStep.size()==1){
				road=roadStep.get(0).getRoad();
			}else if(roadStep.size()>1){
				road=roadStep.get(0).getRoad()+"和"+roadStep.get(roadStep.size()-1).getRoad();
			}
			content = "<b>途径"+road+"</b><br /> <font color='#AAAAAA'>"+
                    StringUtil.formatDuration(drivePath.getDuration()) + " | "
                            + StringUtil.formatKilometers(drivePath.getDistance())+"</font>";
			break;
        case 3:
        	WalkPath walkPath = this.walkItems.get(position);
			road = "";
			List srcListw = walkPath.getSteps();
			List<WalkStep> roadStepw=new ArrayList<WalkStep>();
			// Same first-and-last road rule as the driving case, applied to walking steps.
			for (int i = 0; i < srcListw.size(); i++) {
				WalkStep d = (WalkStep) srcListw.get(i);
				if (!StringUtil.isEmpty(d.getRoad())) {
					roadStepw.add(d);
				}
			}
			if(roadStepw.size()==1){
				road=roadStepw.get(0).getRoad();
			}else if(roadStepw.size()>1){
				road=roadStepw.get(0).getRoad()+"和"+roadStepw.get(roadStepw.size()-1).getRoad();
			}
			content ="<b>途径"+road+"</b><br /> <font color='#AAAAAA'>"+ StringUtil.formatDuration(walkPath.getDuration()) + " | "
                            + StringUtil.formatKilometers(walkPath.getDistance())+"</font>";
			break;
		}
		// Zero-padded 1-based number: position 0 shows "01", position 11 shows "12".
		holder.num.setText(String.format("%02d", position + 1));
		holder.content.setText(Html.fromHtml(content));
		return convertView;
	}

	class ViewHolder {
		TextView num;
		TextView content;
	}
}
