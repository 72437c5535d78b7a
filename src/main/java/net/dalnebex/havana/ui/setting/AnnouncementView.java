/*
 * Shows notices as an expandable list under a top bar. Each group row is a title string,
 * optionally followed by that notice's last-modified date, and expanding a group shows child rows
 * parsed as HTML with tappable links. The layout is inflated once in the constructor, and the
 * caller then supplies the title, row style and data. setData keeps the notice items for their
 * dates and hands the titles and child lists to a private adapter, so all three must be indexed
 * alike by group position. The type field is read each time a group row is drawn, not when it is
 * set.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.android.lib.util.DisplayUtil;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.response.NoticeItem;

public class AnnouncementView extends LinearLayout {

	Context context;
	ExpandableListView listView;
	/**
	 * Read by group position for each row's date. It is null until setData runs, so group rows
	 * must not be drawn before then, and it needs at least as many entries as titles.
	 */
	ArrayList<NoticeItem> groups;
	
	/**
	 * Row style switch. 0 appends the date to each group title, and any other value shows the
	 * title alone.
	 */
	int type = 0;
	
	public AnnouncementView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		View v = inflate(context, R.layout.setting_announcement, null);
		addView(v);
		listView = (ExpandableListView)findViewById(R.id.elv_list);
	}
	
    
    // header bar title
    public void setTitle(String title) {
        ((TopView)findViewById(R.id.topview)).setTitle(title);
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
    }
	
	// set listview data
	public void setData(ArrayList<NoticeItem> groups, ArrayList<String>titles, ArrayList<ArrayList<String>>children) {
		this.groups = groups;
		// Each call builds a fresh adapter over the lists it is given.
		listView.setAdapter(new AnnouncementAdapter(context, titles, children));
	}
	
	/**
	 * Affects only group rows drawn after this call. Rows already on screen keep their style until
	 * they are redrawn.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
    private class AnnouncementAdapter extends BaseExpandableListAdapter{

    	private ArrayList<String> titles = null;
    	private ArrayList<ArrayList<String>> children = null;
    	private LayoutInflater inflater = null;
    	/**
    	 * One field is shared by every getChildView and getGroupView call and reassigned in each,
    	 * so it only refers to the row most recently bound.
    	 */
    	private ViewHolder holder = null;
    	
    	public AnnouncementAdapter(Context context, ArrayList<String>titles, ArrayList<ArrayList<String>> children) {
    		inflater = LayoutInflater.from(context);
    		this.titles = titles;
    		this.children = children;
    	}
    	public String getGroupTitle(int position) {
    		return titles.get(position);
    	}
    	
    	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			return getChildText(groupPosition, childPosition);
		}

		public String getChildText(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are child positions, so the same id repeats in every group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
	        // A recycled row already carries its holder as a tag, so only a new row needs
	        // inflating and a lookup.
	        if ( convertView == null) {
	        	holder = new ViewHolder();
	        	convertView = inflater.inflate(R.layout.setting_announcement_child_item, null);
	            holder.childText = (TextView) convertView.findViewById(R.id.tv_child); 
	        	
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
			
			// The child string is parsed as HTML, and LinkMovementMethod makes any links in it
			// respond to taps.
			holder.childText.setText(Html.fromHtml(getChildText(groupPosition, childPosition)));
			holder.childText.setMovementMethod(LinkMovementMethod.getInstance());
			
			return convertView;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Each title needs a matching list in children, even an empty one, or this lookup
			// throws.
			return children.get(groupPosition).size();
		}
		

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupTitle(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return titles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

	        
        	// The row is inflated anew on every call rather than taken from convertView, so the
        	// arrow and text below are always set from scratch.
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.setting_announcement_group_item,parent, false);
	        holder.groupText = (TextView) convertView.findViewById(R.id.tv_group);
	        holder.arrow = (ImageView)convertView.findViewById(R.id.iv_btn);
	        convertView.setTag(holder);

	        if (isExpanded == true) {
	        	holder.arrow.setImageResource(R.drawable.arrow_dn);
	        } else {
	        	holder.arrow.setImageResource(R.drawable.arrow_up);

	        }
	        
	        // Example: the title "Update" with a ten-character date gives "Update " followed by
	        // those ten characters, and only the date carries the colour and size spans.
	        SpannableStringBuilder builder = new SpannableStringBuilder();
	        builder.append(getGroupTitle(groupPosition) + " ");

	        // last modified date
	        String lastModifyDate = groups.get(groupPosition).getLastModifiedDate();
	        SpannableString span = new SpannableString(lastModifyDate);
	        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text later inserted at
	        // its edges.
	        span.setSpan(new ForegroundColorSpan(0xFF38A2BA), 0, lastModifyDate.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // AbsoluteSizeSpan takes pixels here, so 12.5 dp is converted for the current screen
	        // density.
	        span.setSpan(new AbsoluteSizeSpan(DisplayUtil.dpToPx(context, 12.5f)), 0, lastModifyDate.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        builder.append(span);
	        
	        // is new?
	        if (groups.get(groupPosition).getNewFlag() == 1) {
	        }

	        if (type == 0) {
	        	holder.groupText.setText(builder);
	        	
	        } else {
	        	holder.groupText.setText(getGroupTitle(groupPosition) + " ");
	        	
	        	
	        }
	        
			return convertView;
		}
		

		@Override
		public boolean hasStableIds() {
			return true;
		}		
 

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		class ViewHolder
		{
			public TextView groupText;
			public TextView childText;
			public ImageView arrow;
		}
    	
    }

    public void expandFirstGroup() {
    	if (listView != null) {
    		// Call after setData so the adapter has a group at position 0.
    		listView.expandGroup(0);
    	}
    }
	
}
