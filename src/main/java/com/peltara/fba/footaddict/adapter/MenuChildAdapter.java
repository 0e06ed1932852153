/*
 * Fills the right menu's child rows from a list of Selectable items and treats only Team items as
 * leagues, each with a name, a logo, a delete control and a settings icon. Delete taps go to the
 * RightMenuController's removeLeague, and the settings icon opens SettingsActivity for that
 * league. setItems swaps the list and redraws, and getCount, getItem and getView all read that
 * field.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltara.fba.footaddict.navigation.menu.RightMenuController;
import com.peltara.fba.footaddict.model.Selectable;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.ui.settings.SettingsActivity;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;
import java.util.List;

public class MenuChildAdapter extends ArrayAdapter{
	private LayoutInflater inflater;				
	private int layoutResId;
	private List<Selectable> items;		
	
	private Context context;
	
	private RightMenuController listener;
	
	public MenuChildAdapter(Activity activity, int layoutResId, ArrayList<Selectable> items, RightMenuController listener) {
		super(activity, layoutResId, items);
		this.inflater = activity.getLayoutInflater();
		this.layoutResId = layoutResId;
		this.context = activity;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Reads the field rather than the superclass list, so results follow the list given to
	 * setItems; ArrayAdapter itself only holds the list passed to the constructor.
	 */
	@Override
    public Object getItem (int position) { return getItemAt(position); }
	
	/**
	 * Stores the caller's list without copying, so later changes to that list show at the next
	 * redraw.
	 */
	public void setItems(ArrayList<Selectable> items){	
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public Selectable getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			
	    // Inflates the fixed row_menu_item_children layout on every call and ignores convertView.
	    View rowView = inflater.inflate(R.layout.row_menu_item_children, parent, false);
	    
	    TextView title = (TextView) rowView.findViewById(R.id.subMenuItemTitle);
	    TextView deleteLeague = (TextView)rowView.findViewById(R.id.tvDeleteLeague);
	    ImageView icon = (ImageView) rowView.findViewById(R.id.subMenuItemIcon);
	    ImageView logo = (ImageView) rowView.findViewById(R.id.subMenuItemLogo);
	    // A Selectable that is not a Team gets the bare inflated row, with no text, image or click
	    // handling.
	    if(this.items.get(position) instanceof Team){
	    	final Team league = (Team)this.items.get(position);
		    if(league != null){
		    	
		    	// A null or empty name leaves the layout's default text.
		    	if(league.getName() != null && !league.getName().isEmpty())title.setText(league.getName());
	    	    deleteLeague.setOnClickListener(new View.OnClickListener() {
		    	        @Override
		    	        public void onClick(View v) {
		    	        	// With no controller set, a delete tap does nothing.
		    	        	if(listener != null){
		    	        		listener.removeLeague(league);
		    	        	}
		    	        }
	    	    });
	    	    
	    	    // The app logo is shown while the image loads and stays in place if the load
	    	    // fails.
	    	    Picasso.with(context).load(league.getLogo())
	    			.placeholder(R.drawable.logo)
	    			.error(R.drawable.logo)
	    			.into(logo);
	    	    
	    	    icon.setOnClickListener(new View.OnClickListener() {
	    	        @Override
	    	        public void onClick(View v) {		    	        
	    	        	Intent i = new Intent(context,SettingsActivity.class);
	    	        	// type false marks a league, and FavoriteClubListAdapter sends true for a club.
	    	        	// Both use request code 1234.
	    	        	i.putExtra("type", false);
	    	        	i.putExtra("ID", league.getId());
	    				((Activity)context).startActivityForResult(i, 1234);
	    	        }
	        	    });
		    } 
	    }
	    		    
	    return rowView;
	}
}
