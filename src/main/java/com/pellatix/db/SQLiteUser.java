/*
 * Reads and writes the app's local SQLite tables for the user, tickets and categories, using the
 * database that SQLiteHelper opens. abrir() must run before any other method, because db stays
 * null until then; cerrar() closes it again. Most table and column names come from the helper's
 * getters, but the update methods and insertEntryCategorias use literal names. The two single-row
 * lookups return the string "NOT EXIST " (with its trailing space) when the table holds no
 * matching row.
 */
package com.pellatix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellatix.entities.User;

public class SQLiteUser {
    /**
     * Null until abrir() is called; every query and write below dereferences it.
     */
    private SQLiteDatabase db;
    private SQLiteHelper sqliteHelper;

    public SQLiteUser(Context context) {
        sqliteHelper = new SQLiteHelper(context);
    }

    public void abrir() {
        db = sqliteHelper.getWritableDatabase();
        Log.i("SQLite", "Open DB" + sqliteHelper.getDatabaseName());
    }

    public void cerrar() {
        sqliteHelper.close();
        Log.i("SQLite", "Close DB" + sqliteHelper.getDatabaseName());

    }

    /**
     * Looks up the first row whose email column equals the argument and returns its password
     * column. The email is bound as a query parameter rather than concatenated.
     */
    public String getSingleEntry(String email) {
        String _pass = "";

        Cursor cursor = db.query(sqliteHelper.getTABLEUSER(), null, sqliteHelper.getEMAIL() + "=?",
                new String[]{email}, null, null, null);
        // The cursor is closed on the early-return path as well, and the caller gets the sentinel
        // string instead of a password.
        if (cursor.getCount() < 1) {
            cursor.close();
            return "NOT EXIST ";
        }
        cursor.moveToFirst();
        _pass = cursor.getString(cursor.getColumnIndex(sqliteHelper.getPASSWORD()));
        cursor.close();
        return _pass;
    }

    public void insertEntry(Integer uid, String firstName, String lastName, String email, String phone) {
        ContentValues newValues = new ContentValues();
        newValues.put(sqliteHelper.getIDUSER(), uid);
        newValues.put(sqliteHelper.getFIRSTNAME(), firstName);
        newValues.put(sqliteHelper.getLASTNAME(), lastName);
        newValues.put(sqliteHelper.getEMAIL(), email);
        newValues.put(sqliteHelper.getPHONE(), phone);
        // Status is stored as the string "1"; getStatus reads this same column back as a string.
        newValues.put(sqliteHelper.getSTATUS(), "1");
        db.insert(sqliteHelper.getTABLEUSER(), null, newValues);
    }

    public void insertEntryTicket(String _nombre, String _fecha) {
        ContentValues newValues = new ContentValues();
        newValues.put(sqliteHelper.getNOMBREEVENTO(), _nombre);
        newValues.put(sqliteHelper.getFECHA(), _fecha);
        db.insert(sqliteHelper.getTABLETICKET(), null, newValues);
    }

    //FUNCIONES PARA UPDATE

    public void updateUser_FirstName(String _firstname) {
        // The null where clause means the new first name is written to every row of the user
        // table. The same applies to the next two update methods.
        ContentValues cv = new ContentValues();
        cv.put("firstname", _firstname);
        db.update("user", cv, null, null);
    }

    public void updateUser_LastName(String _lastname) {
        ContentValues cv = new ContentValues();
        cv.put("lastname", _lastname);
        db.update("user", cv, null, null);
    }

    public void updateUser_phone(String _phone) {
        ContentValues cv = new ContentValues();
        cv.put("phone", _phone);
        db.update("user", cv, null, null);
    }

    //FIN FUNCIONES ******************************************************************************************
    public void insertEntryCategorias(String _categorias) {
        // The column and table are both named "categorias" here, given as literals rather than
        // through the helper's getters.
        ContentValues newValues = new ContentValues();
        newValues.put("categorias", _categorias);
        db.insert("categorias", null, newValues);
    }

    /**
     * Passing null for both the where clause and its arguments removes all rows; the method
     * returns how many were deleted.
     */
    public int deleteCategorias() {
        return db.delete(sqliteHelper.getTABLECATEGORIAS(), null, null);
    }

    public String getAllCategorias() {
        String _resultado = "";
        Cursor cursor = db.rawQuery("SELECT * FROM " + sqliteHelper.getTABLECATEGORIAS(), null);

        int i = 0;
        if (cursor.moveToFirst()) {
            // Each row overwrites _resultado, so the result is the category name from the last row
            // read, or "" when the table is empty.
            do {
                _resultado = cursor.getString(cursor.getColumnIndex(sqliteHelper.getNOMBRECATEGORIAS()));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return _resultado;
    }

    /**
     * Returns true when the categories table has at least one row, found by walking the cursor and
     * counting rows.
     */
    public boolean gethasCategorias() {
        boolean _resultado = true;
        Cursor cursor = db.rawQuery("SELECT * FROM " + sqliteHelper.getTABLECATEGORIAS(), null);
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (i > 0)
            _resultado = true;
        else
            _resultado = false;         //No hay categorias

        return _resultado;
    }

    public int deleteUser(int id) {
        Log.i("SQLite", "DELETE: id=" + id);
        // The int id is concatenated straight into the where clause; the return value is the
        // number of rows removed (0 if none matched).
        return db.delete(sqliteHelper.getTABLEUSER(), sqliteHelper.getIDUSER() + " = " + id, null);
    }


    public void deleteUser() {
        // Clears the whole user table; the ticket method below does the same for tickets.
        db.delete(sqliteHelper.getTABLEUSER(), null, null);

    }

    public void deleteTicket() {
        db.delete(sqliteHelper.getTABLETICKET(), null, null);

    }

    public User getAll() {
        User usr = new User();
        // Every row overwrites the same User, so it ends up holding the last row's values. On an
        // empty table a fresh User is returned. Password and status are not copied.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM " + sqliteHelper.getTABLEUSER(), null);
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                usr.setIduser(cursor.getInt(cursor.getColumnIndex(sqliteHelper.getIDUSER())));
                usr.setFirstname(cursor.getString(cursor.getColumnIndex(sqliteHelper.getFIRSTNAME())));
                usr.setLastname(cursor.getString(cursor.getColumnIndex(sqliteHelper.getLASTNAME())));
                usr.setEmail(cursor.getString(cursor.getColumnIndex(sqliteHelper.getEMAIL())));
                usr.setPhone(cursor.getString(cursor.getColumnIndex(sqliteHelper.getPHONE())));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return usr;
    }

    public String getStatus() {
        String _status = "";

        Cursor cursor = db.rawQuery(
                "SELECT * FROM " + sqliteHelper.getTABLEUSER(), null);

        // Only the first user row's status is read; "NOT EXIST " means the user table is empty.
        if (cursor.getCount() < 1) {
            cursor.close();
            return "NOT EXIST ";
        }
        cursor.moveToFirst();
        _status = cursor.getString(cursor.getColumnIndex(sqliteHelper.getSTATUS()));
        cursor.close();
        Log.i("Estado ", "Activo");
        return _status;

    }
}
