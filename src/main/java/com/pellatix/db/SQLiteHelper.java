/*
 * Defines the schema of the local database and creates it: four tables for the user, tickets,
 * categories and cached events. The user, ticket and category table and column names are exposed
 * through getters, so SQLite and SQLiteTicket build queries from the same strings. The events
 * table is named only in literal SQL. Android calls onCreate on the first open and onUpgrade when
 * VERSION rises.
 */
package com.pellatix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper{

    private static final String DATABASE = "dbappuntateperu";
    /**
     * Raising this makes Android call onUpgrade on the next open, which drops and recreates every
     * table and so discards all stored rows.
     */
    private static final int VERSION = 3;
    
    private final String TABLEUSER = "user";
    private final String IDUSER = "iduser";
    private final String FIRSTNAME = "firstname";
    private final String LASTNAME = "lastname";
    private final String EMAIL = "email";
    private final String PASSWORD = "password";
    private final String DATE = "date";
    private final String STATUS = "status";
    private final String PHONE = "phone";
    
    private final String TABLETICKET = "ticket";
    /**
     * The ticket table's event-name column is called name.
     */
    private final String  NOMBREEVENTO = "name";
    private final String FECHA = "fecha";
    
    private final String TABLECATEGORIAS = "categorias";
    /**
     * Same text as the table name, so the categories table has a single column called categorias.
     */
    private final String  NOMBRECATEGORIAS = "categorias";
    
    
    // Creará la tabla User
    private final String SQL_USER = "CREATE TABLE " + TABLEUSER + " ( " + IDUSER + " INTEGER NOT NULL, " +
    					FIRSTNAME + " TEXT, "+ LASTNAME + " TEXT, "+ EMAIL + " TEXT NOT NULL, "+  
    					PASSWORD +" TEXT, "+ DATE + " TEXT, "+ PHONE + " TEXT, "+ STATUS + " TEXT) ";
    
    private final String SQL_TICKET = "CREATE TABLE " + TABLETICKET + " ( " + NOMBREEVENTO + " TEXT NOT NULL, " +
			FECHA + " TEXT) ";
    
    private final String SQL_CATEGORIAS = "CREATE TABLE " + TABLECATEGORIAS + " ( " + 
			NOMBRECATEGORIAS + " TEXT) ";
    
    /**
     * Dates are INTEGER columns while latitud and longitud are TEXT; this table's name appears
     * only as literal text here, in onUpgrade and in SQLite.
     */
    private final String SQL_EVENTS = "CREATE TABLE  events "
    		+ "(idevent INTEGER NOT NULL," +
    		"name\tTEXT," +
    		"address TEXT,"+
    		"datebegin INTEGER,"+
    		"datefinish INTEGER,"+    		
    		"bannerurl TEXT,"+
    		"categorias TEXT,"+
    		"description TEXT," +    		
    		"program TEXT,"+
    		"exponent TEXT,"+
    		"latitud TEXT," +
    		"longitud TEXT)";

    
    public SQLiteHelper(Context context) {
    	super(context, DATABASE, null, VERSION);
    }

    public String getTABLEUSER() {
		return TABLEUSER;
	}

	public String getIDUSER() {
		return IDUSER;
	}

	public String getFIRSTNAME() {
		return FIRSTNAME;
	}

	public String getLASTNAME() {
		return LASTNAME;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public String getDATE() {
		return DATE;
	}

	public String getSTATUS() {
		return STATUS;
	}
	
	public String getPHONE() {
		return PHONE;
	}
	
	public String getTABLETICKET() {
		return TABLETICKET;
	}
	
	

	public String getNOMBREEVENTO() {
		return NOMBREEVENTO;
	}

	public String getFECHA() {
		return FECHA;
	}

	
	
	public String getTABLECATEGORIAS() {
		return TABLECATEGORIAS;
	}
	
	public String getNOMBRECATEGORIAS() {
		return NOMBRECATEGORIAS;
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_USER);
        db.execSQL(SQL_TICKET);
        db.execSQL(SQL_CATEGORIAS);
        db.execSQL(SQL_EVENTS);
    }
     
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: each table is dropped and rebuilt in turn, so user, ticket,
        // category and event rows are lost on any version rise.
        if(newVersion > oldVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS "+TABLEUSER);
            db.execSQL(SQL_USER);
            db.execSQL("DROP TABLE IF EXISTS "+TABLETICKET);
            db.execSQL(SQL_TICKET);
            db.execSQL("DROP TABLE IF EXISTS "+TABLECATEGORIAS);
            db.execSQL(SQL_CATEGORIAS);
            db.execSQL("DROP TABLE IF EXISTS "+" events");
            db.execSQL(SQL_EVENTS);
        }
    }
}
