/*
 * A second access class over the same database as SQLite, opened through its own SQLiteHelper,
 * offering a narrower set of user operations plus clearing the ticket table. As with SQLite, abrir
 * must run before any query because db is null until then. cerrar closes the helper's connection.
 */
package com.pellatix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellatix.entities.User;

public class SQLiteTicket {
	private SQLiteHelper sqliteHelper;
	private SQLiteDatabase db;
	
    public SQLiteTicket(Context context){
        sqliteHelper = new SQLiteHelper(context);
    }

    public void abrir(){
    	db = sqliteHelper.getWritableDatabase();
    	Log.i("SQLite", "Open DB" + sqliteHelper.getDatabaseName());
    }
    
    public void cerrar(){
    	sqliteHelper.close();
    	Log.i("SQLite", "Close DB" + sqliteHelper.getDatabaseName());
    }
 
    public String getSingleEntry(String email){
    	// Looks up the user by a bound email and returns the first row's password, or the sentinel
    	// "NOT EXIST " with its trailing space when no row matches.
    	Cursor cursor = db.query(sqliteHelper.getTABLEUSER(), null, sqliteHelper.getEMAIL() + "=?", new String[]{email}, null, null, null);
        String pswd;

        if(cursor.getCount()<1) // UserName Not Exist
        {
        	cursor.close();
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
    
	/**
	 * Unlike SQLite.insertEntry, this takes no phone, so the phone column stays null; status is
	 * still set to "1".
	 */
	public void insertEntry(Integer uid, String firstName,String lastName, String email){
    	
    	ContentValues newValues = new ContentValues(); 
    	newValues.put(sqliteHelper.getIDUSER(), uid);
    	newValues.put(sqliteHelper.getFIRSTNAME(), firstName);
    	newValues.put(sqliteHelper.getLASTNAME(), lastName);
    	newValues.put(sqliteHelper.getEMAIL(), email);
    	newValues.put(sqliteHelper.getSTATUS(), "1");

    	db.insert(sqliteHelper.getTABLEUSER(), null, newValues);
    }

	public int deleteUser(int id){
        Log.i("SQLite", "DELETE: id=" + id);
    		// The int id is concatenated into the where clause, for example "iduser = 7"; returns
    		// how many rows were removed.
    		return db.delete(sqliteHelper.getTABLEUSER(), sqliteHelper.getIDUSER() + " = " + id , null);		
    }
    
    public void deleteUser(){
    	db.delete(sqliteHelper.getTABLEUSER(), null, null);		  
    }
    
    public void deleteTicket()
    {
    	db.delete(sqliteHelper.getTABLETICKET(), null, null);		  
    }	   
    
    
    
    public User getAll(){
    	User usr = new User();
    	Cursor cursor = db.rawQuery("SELECT * FROM "+sqliteHelper.getTABLEUSER(), null);

		if (cursor.moveToFirst()) {		   
		        do {
		        	// One User is overwritten per row, so the last row wins; phone is not read
		        	// here.
		        	usr.setIduser(cursor.getInt(cursor.getColumnIndex(sqliteHelper.getIDUSER())));
		        	usr.setFirstname(cursor.getString(cursor.getColumnIndex(sqliteHelper.getFIRSTNAME())));
		        	usr.setLastname(cursor.getString(cursor.getColumnIndex(sqliteHelper.getLASTNAME())));
		        	usr.setEmail(cursor.getString(cursor.getColumnIndex(sqliteHelper.getEMAIL())));
		        	
		        } while (cursor.moveToNext());
		}
		cursor.close();
		return usr;
    }   
    
    public String getStatus(){
		String stt;
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqliteHelper.getTABLEUSER(), null);

        // Only steps to the first row when the count is positive; an empty user table yields "NOT
        // EXIST ".
        if(cursor.getCount()<1) // UserName Not Exist
        {
        	cursor.close();
            stt= "NOT EXIST ";
        }
        else
        {
            cursor.moveToFirst();
            stt= cursor.getString(cursor.getColumnIndex(sqliteHelper.getSTATUS()));
            cursor.close();
            Log.i("Estado ", "Activo");
        }

        return stt;		
    }
}
