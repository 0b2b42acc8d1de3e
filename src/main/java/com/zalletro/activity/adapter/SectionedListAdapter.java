/*
 * Joins several child adapters into one flat list, putting a header row before each section.
 * sections keeps insertion order, and addSection appends to headers in the same order, so header
 * index N names section N. getItem, getItemViewType and getView walk the sections alike. Each
 * takes one section's size (header plus child count) off the position until the position falls
 * inside a section. hideFirstHeader removes the first section's header row from counts and
 * lookups.
 */
package com.zalletro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.zalletro.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter {
	public final Map<String,Adapter> sections=new LinkedHashMap<String,Adapter>();
	public final ArrayAdapter<String> headers;
	public static final int TYPE_SECTION_HEADER=0;
	public boolean hideFirstHeader=false;

	public SectionedListAdapter(Context context) {
		headers=new ArrayAdapter<String>(context, R.layout.list_header);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}
	
	/**
	 * The name must already exist: put on a present key keeps its place, and headers is not
	 * touched.
	 */
	public void replaceSection(String section, Adapter adapter) {
		sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		int sectionnum=0;

		for (Object section : this.sections.keySet()) {
			Adapter adapter=sections.get(section);
			// Example with the first header hidden and sections of 3 and 2 items: positions 0-2
			// are the first section's items, 3 becomes 0 and returns "Tracks", and 4 becomes 1 and
			// is the second section's item 0.
			boolean hideThisHeader=sectionnum==0 && hideFirstHeader;
			
			int size=1+adapter.getCount();
			
			if (hideThisHeader)
			{
				size=adapter.getCount();
			}
			
			if (position==0 && !hideThisHeader) 
			{
				return(section);
			}
			
			if (position<size)
			{
				int newPos=position;
				
				if (!hideThisHeader)
				{
					newPos=position - 1;
				}
								
				return(adapter.getItem(newPos));
			}

			// otherwise jump into next section
			position-=size;
			sectionnum++;
		}

		return(null);
	}

	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total=0;

		for (Adapter adapter : this.sections.values())
		{
			total+=1+adapter.getCount();
		}

		// The hidden header still counts in the loop, so one is taken off.
		if (hideFirstHeader && total>0)
		{
			total--;
		}
		return(total);
	}

	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total=1;

		for (Adapter adapter : this.sections.values())
		{
			total+=adapter.getViewTypeCount();
		}
		return(total);
	}

	public boolean areAllItemsSelectable() {
		return(false);
	}

	@Override
	public boolean isEnabled(int position) {
		return(getItemViewType(position)!=TYPE_SECTION_HEADER);
	}

	@Override
	public int getItemViewType(int position) {
		// Types start at 1 because 0 is the header type. Example: if the first child has 1 type,
		// its rows get 1 and the second child's rows start at 2.
		int type=1;

		int sectionnum=0;

		for (Object section : this.sections.keySet()) {
			Adapter adapter=sections.get(section);
			boolean hideThisHeader=sectionnum==0 && hideFirstHeader;
			
			int size=1+adapter.getCount();
			
			if (hideThisHeader)
			{
				size=adapter.getCount();
			}
			
			if (position==0 && !hideThisHeader) 
			{
				return(TYPE_SECTION_HEADER);
			}
			
			if (position<size)
			{
				int newPos=position;
				
				if (!hideThisHeader)
				{
					newPos=position - 1;
				}
								
				return(type+adapter.getItemViewType(newPos));
			}

			// otherwise jump into next section
			position-=size;
			sectionnum++;
			type+=adapter.getViewTypeCount();
		}

		// Past the last row; getView returns null and getItem null in the same case.
		return(-1);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the flat position.
		return(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum=0;

		for (Object section : this.sections.keySet())
		{
			Adapter adapter=sections.get(section);

			boolean hideThisHeader=sectionnum==0 && hideFirstHeader;

			int size=1+adapter.getCount();

			if (hideThisHeader)
			{
				size=adapter.getCount();
			}

			if (position==0 && !hideThisHeader)
			{
				// sectionnum indexes headers, matching because both were filled in the same order;
				// when hidden, the first header stays in headers but is never drawn.
				return(headers.getView(sectionnum, convertView, parent));
			}

			if (position<size)
			{
				int newPos=position;

				if (!hideThisHeader)
				{
					newPos=position - 1;
				}

				// Recycled views are matched by view type, so a child only gets back rows of its
				// own types.
				return(adapter.getView(newPos, convertView, parent));
			}

			// otherwise jump into next section
			position-=size;
			sectionnum++;
		}
		return(null);
	}

}
