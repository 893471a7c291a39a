/*
 * Wraps the app's local SQLite database, which holds a stored user, a ticket table, a categories
 * table and cached events. Callers must call abrir first, because db stays null until it opens a
 * writable database through SQLiteHelper, and call cerrar afterwards. Reads walk a Cursor and
 * close it before returning. Several single-result reads overwrite their result on each row, so
 * the last row wins. Event coordinates are stored as text and parsed back to double on read.
 */
package com.pellatix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellatix.entities.Event;
import com.pellatix.entities.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLite {
	/**
	 * Supplies the table and column names and opens the database; each SQLite instance creates its
	 * own helper.
	 */
	private SQLiteHelper sqliteHelper;
	/**
	 * Assigned by abrir; every query and write below goes through it, so abrir must run before any
	 * of them.
	 */
	private SQLiteDatabase db;
	
    public SQLite(Context context){
        sqliteHelper = new SQLiteHelper(context);
    }

    public void abrir(){
    	db = sqliteHelper.getWritableDatabase();
    	Log.i("SQLite", "Open DB" + sqliteHelper.getDatabaseName());
    }
    
    public void cerrar(){
    	// Closing the helper closes the database that abrir obtained while db still refers to it,
    	// so call abrir again before any further query.
    	sqliteHelper.close();
    	Log.i("SQLite", "Close DB" + sqliteHelper.getDatabaseName());
    }
 
    public String getSingleEntry(String email){
    	// Matches rows whose email equals the argument, which is bound as a parameter rather than
    	// concatenated.
    	Cursor cursor = db.query(sqliteHelper.getTABLEUSER(), null, sqliteHelper.getEMAIL() + "=?", new String[]{email}, null, null, null);
        String pswd;

        if(cursor.getCount()<1) // UserName Not Exist
        {
        	cursor.close();
            // Sentinel for a missing user; the trailing space is part of the value, so callers
            // must compare it exactly.
            pswd= "NOT EXIST ";
        }
        else
        {
            cursor.moveToFirst();
            pswd= cursor.getString(cursor.getColumnIndex(sqliteHelper.getPASSWORD()));
            cursor.close();
        }

        return pswd;
    }
    
	public void insertEntry(Integer uid, String firstName,String lastName, String email,String phone){
    	
    	ContentValues newValues = new ContentValues(); 
    	newValues.put(sqliteHelper.getIDUSER(), uid);
    	newValues.put(sqliteHelper.getFIRSTNAME(), firstName);
    	newValues.put(sqliteHelper.getLASTNAME(), lastName);
    	newValues.put(sqliteHelper.getEMAIL(), email);
    	newValues.put(sqliteHelper.getPHONE(), phone);
    	// A new user is stored with status "1", the value getStatus later reads back.
    	newValues.put(sqliteHelper.getSTATUS(), "1");

    	db.insert(sqliteHelper.getTABLEUSER(), null, newValues);
    }
    
   public void insertEntryTicket(String _nombre,String _fecha){
        	
        	ContentValues newValues = new ContentValues(); 
        	newValues.put(sqliteHelper.getNOMBREEVENTO(), _nombre);
        	newValues.put(sqliteHelper.getFECHA(), _fecha);

        	// Adds one ticket row with the name and date text exactly as given; no duplicate check
        	// is made.
        	db.insert(sqliteHelper.getTABLETICKET(), null, newValues);
        }
 
   public void updateUser_FirstName(String _firstname){
       ContentValues cv = new ContentValues();
       cv.put("firstname", _firstname);
       // No where clause, so every row of the user table gets the new first name; the two updates
       // below behave the same way for last name and phone.
       db.update("user", cv, null, null); 
   }   
   
   public void updateUser_LastName(String _lastname){
       ContentValues cv = new ContentValues();
       cv.put("lastname", _lastname);
       db.update("user", cv, null, null); 
   }
   public void updateUser_phone(String _phone){
       ContentValues cv = new ContentValues();
       cv.put("phone", _phone);
       db.update("user", cv, null, null); 
   }

   


	public void insertEntryCategorias(String _categorias){
    	
    	ContentValues newValues = new ContentValues(); 
    	// Table and column share the name categorias, so this literal matches both
    	// getTABLECATEGORIAS and getNOMBRECATEGORIAS.
    	newValues.put("categorias", _categorias);
    	

    	db.insert("categorias", null, newValues);
    }
    
    public int deleteCategorias(){
    	// A null where clause removes all rows, and the return value is the number of rows
    	// deleted.
    	return db.delete(sqliteHelper.getTABLECATEGORIAS(), null, null);
    } 
	
	public String getAllCategorias(){		
		String _resultado = "";
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqliteHelper.getTABLECATEGORIAS(), null);

		if (cursor.moveToFirst()) {		   
		        do {
		        	// Overwritten on each row, so the result is the last row's value in cursor
		        	// order, or the empty string when the table is empty.
		        	_resultado = cursor.getString(cursor.getColumnIndex(sqliteHelper.getNOMBRECATEGORIAS()));
		        } while (cursor.moveToNext());
		}
		cursor.close();
		return _resultado;
	}

	public boolean gethasCategorias(){		
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqliteHelper.getTABLECATEGORIAS(), null);
		int i = 0;

		// Counts rows by stepping through the cursor; the result is true when one or more rows
		// exist and false for an empty table.
		if (cursor.moveToFirst()) {		   
		        do {		        	
		            i++;
		        } while (cursor.moveToNext());
		}
		Boolean _return = (i>0) ? true:false;
		cursor.close();
		return _return;
	}
	
	public int deleteUser(int id){
        Log.i("SQLite", "DELETE: id=" + id);
    		// The int id is concatenated into the where clause, giving for example "iduser = 42";
    		// returns how many rows were removed.
    		return db.delete(sqliteHelper.getTABLEUSER(), sqliteHelper.getIDUSER() + " = " + id , null);		
    }
    
    public void deleteUser(){
    	// Removes every user row, with no id filter.
    	db.delete(sqliteHelper.getTABLEUSER(), null, null);		  
    }
    
    public void deleteTicket(){
    	db.delete(sqliteHelper.getTABLETICKET(), null, null);		  
    }	   
    
    public User getAll(){
    	User usr = new User();
    	Cursor cursor = db.rawQuery("SELECT * FROM "+sqliteHelper.getTABLEUSER(), null);

		// Each row overwrites the same User, so with several rows the last one wins; with no rows
		// the User is returned as its no-argument constructor left it.
		if (cursor.moveToFirst()) {		   
		        do {
		        	usr.setIduser(cursor.getInt(cursor.getColumnIndex(sqliteHelper.getIDUSER())));
		        	usr.setFirstname(cursor.getString(cursor.getColumnIndex(sqliteHelper.getFIRSTNAME())));
		        	usr.setLastname(cursor.getString(cursor.getColumnIndex(sqliteHelper.getLASTNAME())));
		        	usr.setEmail(cursor.getString(cursor.getColumnIndex(sqliteHelper.getEMAIL())));
		        	usr.setPhone(cursor.getString(cursor.getColumnIndex(sqliteHelper.getPHONE())));
		        } while (cursor.moveToNext());
		}
		cursor.close();
		return usr;
    }  
    
    public String getStatus(){
		String stt;
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqliteHelper.getTABLEUSER(), null);

        // moveToFirst is only called when the count is positive; an empty table gives the same
        // "NOT EXIST " sentinel as getSingleEntry.
        if(cursor.getCount()<1) // UserName Not Exist
        {
        	cursor.close();
            stt= "NOT EXIST ";
        }
        else
        {
            cursor.moveToFirst();
            // Status text of the first user row; this is "1" for users added by insertEntry.
            stt= cursor.getString(cursor.getColumnIndex(sqliteHelper.getSTATUS()));
            cursor.close();
            Log.i("Estado ", "Activo");
        }

        return stt;		
    }
    
    //EVENT
    public void insertEntryEvents(Event x_event){
    	ContentValues newValues = new ContentValues(); 
    	// Column names are literals that must match SQL_EVENTS in SQLiteHelper; datebegin and
    	// datefinish are stored as given and later multiplied by 1000 in getEventById.
    	newValues.put("idevent", x_event.getIdevent());
    	newValues.put("name", x_event.getName());    	
    	newValues.put("address", x_event.getAddress());
    	newValues.put("datebegin", x_event.getDatebegin());
    	newValues.put("datefinish", x_event.getDatefinish());
    	newValues.put("bannerurl", x_event.getBannerurl());
    	newValues.put("categorias", x_event.getCategorias());
    	newValues.put("description", x_event.getDescription());
    	newValues.put("program", x_event.getProgram());
    	newValues.put("exponent", x_event.getExponent());
    	// Latitude and longitude go into TEXT columns; the read methods turn them back into
    	// numbers with Double.parseDouble.
    	newValues.put("latitud", x_event.getLatitud());
    	newValues.put("longitud", x_event.getLongitud());
    	
    	db.insert("events", null, newValues);
    }
    
  public List<Event> getAllEvents(){

    	List<Event> ListEvents = new ArrayList<Event>();
    	
    	Cursor cursor = db.rawQuery("SELECT * FROM  events", null);

		if (cursor.moveToFirst()) {		   
		        do {
		        	Event _Event = new Event();
		        	_Event.setIdevent(cursor.getInt(cursor.getColumnIndex("idevent")));
		        	_Event.setName(cursor.getString(cursor.getColumnIndex("name")));
		        	_Event.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		        	// Unlike getEventById, this keeps only the raw stored numbers and leaves the
		        	// Date fields unset.
		        	_Event.setDatebegin(cursor.getLong(cursor.getColumnIndex("datebegin")));
		        	_Event.setDatefinish(cursor.getLong(cursor.getColumnIndex("datefinish")));
		        	_Event.setBannerurl(cursor.getString(cursor.getColumnIndex("bannerurl")));
		        	_Event.setCategorias(cursor.getString(cursor.getColumnIndex("categorias")));
		        	_Event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		        	_Event.setProgram(cursor.getString(cursor.getColumnIndex("program")));
		        	_Event.setExponent(cursor.getString(cursor.getColumnIndex("exponent")));
		        	// Double.parseDouble throws on a null or non-numeric column, which ends the
		        	// whole read with an exception.
		        	_Event.setLatitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitud"))));
		        	_Event.setLongitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitud"))));
		        	ListEvents.add(_Event);
		        } while (cursor.moveToNext());
		}
		cursor.close();
		return ListEvents;
    }
    
    public Event getEventById(String x_idevent){

    	// Returned as constructed when no row has the given id; the id text is bound as a query
    	// argument.
    	Event _Event = new Event();    		    	
    	
    	String[] args =new String[] {x_idevent};    	
    	
    	Cursor cursor = db.rawQuery(" SELECT * FROM events WHERE idevent=?", args);

		if (cursor.moveToFirst()) {		   
		        do {
		        	// A fresh Event is created for each row, so with duplicate ids the last
		        	// matching row is returned.
		        	_Event = new Event();
		        	_Event.setIdevent(cursor.getInt(cursor.getColumnIndex("idevent")));
		        	_Event.setName(cursor.getString(cursor.getColumnIndex("name")));
		        	_Event.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		        	_Event.setDatebegin(cursor.getLong(cursor.getColumnIndex("datebegin")));
		        	_Event.setDatefinish(cursor.getLong(cursor.getColumnIndex("datefinish")));
		        	// Stored dates are in seconds
		        	_Event.setDatebegindate(new Date(_Event.getDatebegin()*1000L));
		        	// For example, a stored datebegin of 1000 becomes new Date(1000000), which is
		        	// one thousand seconds after the epoch.
		        	_Event.setDatefinishdate(new Date(_Event.getDatefinish()*1000L));
		        	_Event.setBannerurl(cursor.getString(cursor.getColumnIndex("bannerurl")));
		        	_Event.setCategorias(cursor.getString(cursor.getColumnIndex("categorias")));
		        	_Event.setDescription(cursor.getString(cursor.getColumnIndex("description")));		        	
		        	_Event.setProgram(cursor.getString(cursor.getColumnIndex("program")));
		        	_Event.setExponent(cursor.getString(cursor.getColumnIndex("exponent")));
		        	_Event.setLatitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitud"))));
		        	_Event.setLongitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitud"))));
		        } while (cursor.moveToNext());
		}	
		cursor.close();
		return _Event;
    }
    
    public void deleteAllEvents(){
    	db.delete("events", null, null);  	
    }
    
    public List<Event> getLatLonEvents(){
    	
    	
    	List<Event> ListEvents = new ArrayList<Event>();
    	
    	// Reads only the id, name and coordinates; every other Event field stays at its default.
    	Cursor cursor = db.rawQuery("SELECT idevent, name, latitud, longitud FROM  events", null);

		if (cursor.moveToFirst()) {		   
		        do {
		        	Event _Event = new Event();
		        	_Event.setIdevent(cursor.getInt(cursor.getColumnIndex("idevent")));
		        	_Event.setName(cursor.getString(cursor.getColumnIndex("name")));
		        	_Event.setLatitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitud"))));
		        	_Event.setLongitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitud"))));	        	
		        	ListEvents.add(_Event);
		        } while (cursor.moveToNext());
		}
		cursor.close();
		return ListEvents;
    }
    
    
}
