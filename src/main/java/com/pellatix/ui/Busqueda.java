/*
 * Lets the user pick event categories and start a new search. When the view is created, twelve
 * checkboxes are first restored from the pipe-delimited string in
 * SessionService.PREFERENCIACATEGORIAS, and only then get listeners. After that, each toggle calls
 * SetCategorias, which rebuilds the string from the boxes, writes it back to SessionService and
 * replaces the stored copy through SQLiteUser. The database handle opened in onCreateView serves
 * every listener until onDestroyView closes it. The search button clears FINDEVENTSSINCESPLASH and
 * restarts ViewPagerContent, while TicketAdapter renders the tList that loadDummyTickets fills.
 */
package com.pellatix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellatix.R;
import com.pellatix.ViewPagerContent;
import com.pellatix.custom.CustomFragment;
import com.pellatix.db.SQLiteUser;
import com.pellatix.model.Data;
import com.pellatix.utils.SessionService;

import java.util.ArrayList;

public class Busqueda extends CustomFragment {

	/**
	 * One flag per category, set by that checkbox's listener. They start true whatever the
	 * restored preferences say, and SetCategorias reads the checkboxes themselves, not these
	 * flags.
	 */
	private boolean _con=true, _cex=true, _der=true, _edu=true, _emp=true, _epr=true
			,_ing=true, _mak=true, _min=true, _sal=true, _tec=true, _otr=true;
	
	private ArrayList<Data> tList;
	private CheckBox _chk_con,_chk_cex,_chk_der,_chk_edu,_chk_emp,_chk_epr,_chk_ing,_chk_mak,_chk_min,_chk_sal,_chk_tec,_chk_otr;
	private Button _btnMarcar, _btnDesmarcar, btnBuscar;
	private View v;
	/**
	 * Rebuilt from scratch on every SetCategorias call, so it never carries entries from an
	 * earlier state.
	 */
	private String CadenaCategorias="";
	private SQLiteUser sqlite;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in v because addListenerOnButton looks up every checkbox through
		// it, so v must be set before that call.
		v = inflater.inflate(R.layout.busqueda, null);
		this.setHasOptionsMenu(true);
		
		// The database is opened once per view creation, used by SetCategorias on each checkbox
		// change and closed with the view.
		sqlite = new SQLiteUser(getActivity());
        sqlite.abrir();
	
		Spinner dropdown = (Spinner)v.findViewById(R.id.spnUbicacion);
		// The two locations are fixed here rather than loaded from storage.
		String[] items = new String[]{"Arequipa","Lima"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,items);
		dropdown.setAdapter(adapter);
		
		btnBuscar = (Button) v.findViewById(R.id.btnBuscar);
	    btnBuscar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Refresh();
				}
			});
		
		_btnMarcar = (Button) v.findViewById(R.id.btnMarcar);
		_btnMarcar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// setChecked fires a box's listener only when its state actually changes, so this
				// can run SetCategorias up to twelve times, once per box that was unchecked.
				MarcarTodo();
			}
		});
		
		_btnDesmarcar = (Button) v.findViewById(R.id.btnDesmarcar);
		_btnDesmarcar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DesmarcarTodo();
			}
		});
		 
	    // Must run after the button listeners above and before any click, because MarcarTodo and
	    // DesmarcarTodo use the checkbox fields this call assigns.
	    addListenerOnButton();
	    return v;
	}

	private void MarcarTodo()
	{
		_chk_con.setChecked(true);
		_chk_cex.setChecked(true);
		_chk_der.setChecked(true);
		_chk_edu.setChecked(true);
		_chk_emp.setChecked(true);
		_chk_epr.setChecked(true);
		_chk_ing.setChecked(true);
		_chk_mak.setChecked(true);
		_chk_min.setChecked(true);
		_chk_sal.setChecked(true);
		_chk_tec.setChecked(true);
		_chk_otr.setChecked(true);		
	}
	
	private void DesmarcarTodo()
	{
		_chk_con.setChecked(false);
		_chk_cex.setChecked(false);
		_chk_der.setChecked(false);
		_chk_edu.setChecked(false);
		_chk_emp.setChecked(false);
		_chk_epr.setChecked(false);
		_chk_ing.setChecked(false);
		_chk_mak.setChecked(false);
		_chk_min.setChecked(false);
		_chk_sal.setChecked(false);
		_chk_tec.setChecked(false);
		_chk_otr.setChecked(false);
	}
	
	public void addListenerOnButton() {
		
		_chk_con = (CheckBox)v.findViewById(R.id.chkcon);
		_chk_cex = (CheckBox)v.findViewById(R.id.chkcex);
		_chk_der = (CheckBox)v.findViewById(R.id.chkder);
		_chk_edu = (CheckBox)v.findViewById(R.id.chkedu);
		_chk_emp = (CheckBox)v.findViewById(R.id.chkemp);
		_chk_epr = (CheckBox)v.findViewById(R.id.chkepr);
		_chk_ing = (CheckBox)v.findViewById(R.id.chking);
		_chk_mak = (CheckBox)v.findViewById(R.id.chkmak);
		_chk_min = (CheckBox)v.findViewById(R.id.chkmin);
		_chk_sal = (CheckBox)v.findViewById(R.id.chksal);
		_chk_tec = (CheckBox)v.findViewById(R.id.chktec);
		_chk_otr = (CheckBox)v.findViewById(R.id.chkotr);
	
		// Saved preferences are stored as "|cat1|cat2|..."
		String[] array = SessionService.PREFERENCIACATEGORIAS.split("\\|") ;
		
		
		// Boxes are cleared and then restored before any listener is attached. As a result, the
		// restore below neither calls SetCategorias nor rewrites the database.
		_chk_con.setChecked(false);
		_chk_cex.setChecked(false);
		_chk_der.setChecked(false);
		_chk_edu.setChecked(false);
		_chk_emp.setChecked(false);
		_chk_epr.setChecked(false);
		_chk_ing.setChecked(false);
		_chk_mak.setChecked(false);
		_chk_min.setChecked(false);
		_chk_sal.setChecked(false);
		_chk_tec.setChecked(false);
		_chk_otr.setChecked(false);
		
		// String.split keeps the leading empty piece but drops trailing ones. For example,
		// "|con|edu|" gives ["", "con", "edu"], and "" gives [""]. Empty pieces and unknown codes
		// match no box, so they leave it unchecked.
		for (String s : array) {
			// The split has already removed every '|', so val equals s here.
			String val = s.replace('|', ' ');
			
			if(val.equals("con"))
				_chk_con.setChecked(true);
			if(val.equals("cex"))
				_chk_cex.setChecked(true);
			if(val.equals("der"))
				_chk_der.setChecked(true);
			if(val.equals("edu"))
				_chk_edu.setChecked(true);
			if(val.equals("emp"))
				_chk_emp.setChecked(true);
			if(val.equals("epr"))
				_chk_epr.setChecked(true);
			if(val.equals("ing"))
				_chk_ing.setChecked(true);
			if(val.equals("mak"))
				_chk_mak.setChecked(true);
			if(val.equals("min"))
				_chk_min.setChecked(true);
			if(val.equals("sal"))
				_chk_sal.setChecked(true);
			if(val.equals("tec"))
				_chk_tec.setChecked(true);
			if(val.equals("otr"))
				_chk_otr.setChecked(true);
		}
		
		// Each of the twelve listeners below follows the same pattern: mirror the state into its
		// flag, then persist the full set through SetCategorias.
		_chk_con.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_con = true;
				else
					_con = false;
				SetCategorias();
			}
		});
		
		_chk_cex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_cex = true;
				else
					_cex = false;
				SetCategorias();
			}
		});
		
		_chk_der.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_der = true;
				else
					_der = false;
				SetCategorias();
			}
		});
		
		_chk_edu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				
				if(isChecked)
					_edu = true;
				else
					_edu = false;
				SetCategorias();
			}
		});
		
		_chk_emp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_emp = true;
				else
					_emp = false;
				SetCategorias();
			}
		});
		
		_chk_epr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_epr = true;
				else
					_epr = false;
				SetCategorias();
			}
		});
		
		_chk_ing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_ing = true;
				else
					_ing = false;
				SetCategorias();
			}
		});
		
		_chk_mak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_mak = true;
				else
					_mak = false;
				SetCategorias();
			}
		});
		
		_chk_min.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_min = true;
				else
					_min = false;
				SetCategorias();
			}
		});
		
		_chk_sal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_sal = true;
				else
					_sal = false;
				SetCategorias();
			}
		});
		
		_chk_tec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_tec = true;
				else
					_tec = false;
				SetCategorias();
			}
		});
		
		_chk_otr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_otr = true;
				else
					_otr = false;
				SetCategorias();
			}
		});
	}
	
	/**
	 * Fills tList first, because TicketAdapter reads tList on every getCount and getItem call.
	 * Item clicks are given a listener that does nothing.
	 */
	private void setTicketList(View v) {
		loadDummyTickets();
		ListView list = (ListView) v.findViewById(R.id.list);
		
		list.setAdapter(new TicketAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}
	
	/**
	 * Adapter over tList; each row shows two titles and a description from one Data entry.
	 */
	private class TicketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tList.size();
		}

		@Override
		public Data getItem(int position) {
			return tList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the row id, since the entries have no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and every field is set again below so no stale
			// text remains.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(R.layout.ticket_item, null);
			}
			Data d = getItem(position);
			
			TextView lbl = (TextView) convertView.findViewById(R.id.lbl1);
			lbl.setText(d.getTitle1());
			
			TextView lbl2 = (TextView) convertView.findViewById(R.id.lbl2);
			lbl2.setText(d.getTitle2());
			
			TextView lbl3 = (TextView) convertView.findViewById(R.id.lbl3);
			lbl3.setText(d.getDesc());
			
			// The "free" marker is hidden when image1 is 0 and shown for any other value.
			convertView.findViewById(R.id.free).setVisibility(d.getImage1() == 0 ? View.GONE : View.VISIBLE);

			return convertView;
		}

	}
	
	private void loadDummyTickets() {
		ArrayList<Data> sl = new ArrayList<>();

		sl.add(new Data("Gautier Runway Show", "04/28/2014", "6:00PM - 10:00PM",
				0));
		sl.add(new Data("2014 Music Awards", "04/29/2014", "8:00PM - 11:00PM",
				1));
		sl.add(new Data("Startup Weekend", "05/02/2014", "7:00PM - 8:00PM", 1));
		sl.add(new Data("Sydney night", "05/20/2014", "9:00PM - 11:00PM", 0));

		// Starts with the four entries, then six more addAll calls follow, so tList ends with 28
		// items: the same four repeated seven times.
		tList = new ArrayList<Data>(sl);
		tList.addAll(sl);
		tList.addAll(sl);
		tList.addAll(sl);
		tList.addAll(sl);
		tList.addAll(sl);
		tList.addAll(sl);
	}
	
	// Builds "|cat1|cat2|..." from the checked boxes and persists it
	private void SetCategorias()
	{
		CadenaCategorias = "";				
		// The string starts with a '|' and every code adds its own trailing '|'. For example,
		// checking con and tec gives "|con|tec|", the same format addListenerOnButton parses.
		CadenaCategorias += "|";
		if(_chk_con.isChecked())
		{
			CadenaCategorias += "con";
			CadenaCategorias += "|";
		}
		if(_chk_cex.isChecked())
		{
			CadenaCategorias += "cex";
			CadenaCategorias += "|";
		}	
		if(_chk_der.isChecked())
		{
			CadenaCategorias += "der";
			CadenaCategorias += "|";
		}
		if(_chk_edu.isChecked())
		{
			CadenaCategorias += "edu";
			CadenaCategorias += "|";
		}
		if(_chk_emp.isChecked())
		{
			CadenaCategorias += "emp";
			CadenaCategorias += "|";
		}
		if(_chk_epr.isChecked())
		{
			CadenaCategorias += "epr";
			CadenaCategorias += "|";
		}
		if(_chk_ing.isChecked())
		{
			CadenaCategorias += "ing";
			CadenaCategorias += "|";
		}
		if(_chk_mak.isChecked())
		{
			CadenaCategorias += "mak";
			CadenaCategorias += "|";
		}
		if(_chk_min.isChecked())
		{
			CadenaCategorias += "min";
			CadenaCategorias += "|";
		}
		if(_chk_sal.isChecked())
		{
			CadenaCategorias += "sal";
			CadenaCategorias += "|";
		}
		if(_chk_tec.isChecked())
		{
			CadenaCategorias += "tec";
			CadenaCategorias += "|";
		}
		if(_chk_otr.isChecked())
		{
			CadenaCategorias += "otr";
			CadenaCategorias += "|";
		}		
		
		// With nothing checked, the string is just "|" (length 1). Any single code makes it at
		// least "|con|" (length 5), so a length of 2 or less means no selection and is stored as
		// an empty string.
		if(CadenaCategorias.length() <= 2)
			SessionService.PREFERENCIACATEGORIAS = "";
		else
			SessionService.PREFERENCIACATEGORIAS = CadenaCategorias;
		
		Boolean haCategorias = sqlite.gethasCategorias();
		// The old entry is deleted before the new one is inserted, so the table is left holding
		// only the current preference string.
		sqlite.deleteCategorias();	
		haCategorias = sqlite.gethasCategorias();
		sqlite.insertEntryCategorias(SessionService.PREFERENCIACATEGORIAS);
		haCategorias = sqlite.gethasCategorias();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Closing the handle here pairs with abrir in onCreateView, so each view lifetime opens
		// and closes it exactly once.
		super.onDestroyView();
		// Opened again by the next onCreateView.
		sqlite.cerrar();
	}
	
	private void Refresh()
	{
		// The flag is cleared before the restart so the new ViewPagerContent can read its new
		// value.
		SessionService.FINDEVENTSSINCESPLASH = false;
		getActivity().finish();
		Intent i = new Intent(getActivity(), ViewPagerContent.class);
		// CLEAR_TASK and CLEAR_TOP are set together with finish() above, so the screen is rebuilt
		// instead of returning to this one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
	}

}
