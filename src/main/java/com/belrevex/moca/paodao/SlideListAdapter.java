/*
 * Adapts a list of slide models to a list view, inflating one history row per item and filling its
 * text view with the model's showSlideStr text. Rows passed back as convertView are reused rather
 * than inflated again.
 */
package com.belrevex.moca.paodao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.paodao.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class SlideListAdapter extends BaseAdapter {
	
	private Context context;
    private List<SlideModel> slides;
    private LayoutInflater inflater;
    
	public SlideListAdapter(Context context, List<SlideModel> list) {
		this.slides = list;
    	// Replacing null here changes only the parameter; slides keeps the null, which getCount
    	// reports as zero rows.
    	if(list==null){
    		list = new ArrayList<SlideModel>();
    	}
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (slides == null) ? 0 : slides.size();
	}
	
	public SlideModel getSlide(int position) {
        // Throws on an out-of-range position; the list view asks only for positions below
        // getCount.
        return slides.get(position);
    }
	
	@Override
	public Object getItem(int position) {
		return getSlide(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			View view = inflater.inflate(R.layout.historylist_item, null);
			convertView = view;
        }
		TextView textView = (TextView)convertView.findViewById(R.id.textView);
		SlideModel slide = slides.get(position);
		
		textView.setText(slide.showSlideStr());
		return convertView;
	}

}
