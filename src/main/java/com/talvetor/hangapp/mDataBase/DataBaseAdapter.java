/*
 * Keeps a local SQLite table of products, each with text fields and up to four image values, with
 * rows tagged by user ID. The nested helper owns the schema and creates the table the first time
 * the database is opened. Every adapter method asks that helper for the database, then runs one
 * insert, query, update or delete. An insert returns the new _id, and that _id, as text, is the
 * key later passed to update and delete. Reads filter by user ID and turn each row into a
 * SavedProduct.
 */
package com.talvetor.hangapp.mDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvetor.hangapp.mData.SavedProduct;

import java.util.ArrayList;
import java.util.List;

public class DataBaseAdapter {

    /**
     * Each method gets its database from this helper. The helper opens the database file on first
     * use and creates the file and table if they are absent.
     */
    DataBaseHelper helper;

    /**
     * No database is opened here. Opening waits until the first method call asks the helper for
     * it.
     */
    public DataBaseAdapter(Context context) {
        helper = new DataBaseHelper(context);
    }

    /**
     * Stores every field as text under the given user ID. SQLite assigns _id, which is returned.
     * For example, the first insert into an empty table returns 1. SQLiteDatabase.insert returns
     * -1 when the row cannot be written, so callers must check for that before using the value as
     * a key.
     */
    public long insertProduct(String userID, String name, String description, String city, String cp, String color,
                              String brand, String brandname, String category, String catname,
                              String subcategory, String subcatname, String tags, String hangers,
                              String size, String sex, String longitude, String latitude, String image1,
                              String image2, String image3, String image4) {

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(DataBaseHelper.USERID, userID);
        contentValues.put(DataBaseHelper.NAME, name);
        contentValues.put(DataBaseHelper.DESCRIPTION, description);
        contentValues.put(DataBaseHelper.CITY, city);
        contentValues.put(DataBaseHelper.CP, cp);
        contentValues.put(DataBaseHelper.COLOR, color);
        contentValues.put(DataBaseHelper.BRAND, brand);
        contentValues.put(DataBaseHelper.BRANDNAME, brandname);
        contentValues.put(DataBaseHelper.CATEGORY, category);
        contentValues.put(DataBaseHelper.CATNAME, catname);
        contentValues.put(DataBaseHelper.SUBCATEGORY, subcategory);
        contentValues.put(DataBaseHelper.SUBCATNAME, subcatname);
        contentValues.put(DataBaseHelper.TAGS, tags);
        contentValues.put(DataBaseHelper.HANGERS, hangers);
        contentValues.put(DataBaseHelper.SIZE, size);
        contentValues.put(DataBaseHelper.SEX, sex);
        contentValues.put(DataBaseHelper.LONGITUDE, longitude);
        contentValues.put(DataBaseHelper.LATITUDE, latitude);
        contentValues.put(DataBaseHelper.IMAGE1, image1);
        contentValues.put(DataBaseHelper.IMAGE2, image2);
        contentValues.put(DataBaseHelper.IMAGE3, image3);
        contentValues.put(DataBaseHelper.IMAGE4, image4);

        // The null argument only matters when the values set is empty, and here it always holds 22
        // entries.
        long id = db.insert(DataBaseHelper.TABLE_NAME, null, contentValues);

        return id;
    }

    /**
     * Returns one SavedProduct for each row whose userID equals the argument. When there is no
     * match, the result is an empty list, never null.
     */
    public List<SavedProduct> getAll (String userID){

        List<SavedProduct> savedProducts = new ArrayList<>();

        SQLiteDatabase db = helper.getWritableDatabase();

        // The projection leaves out the userID column, so the returned objects never carry the
        // owner ID. Every other column is selected, so no getColumnIndex call below returns -1.
        String[] colums = {DataBaseHelper.UID,  DataBaseHelper.NAME, DataBaseHelper.DESCRIPTION,
                DataBaseHelper.CITY, DataBaseHelper.CP, DataBaseHelper.COLOR, DataBaseHelper.BRAND,
                DataBaseHelper.BRANDNAME, DataBaseHelper.CATEGORY, DataBaseHelper.CATNAME,
                DataBaseHelper.SUBCATEGORY, DataBaseHelper.SUBCATNAME, DataBaseHelper.TAGS,
                DataBaseHelper.HANGERS, DataBaseHelper.SIZE, DataBaseHelper.SEX, DataBaseHelper.LATITUDE,
                DataBaseHelper.LONGITUDE, DataBaseHelper.IMAGE1, DataBaseHelper.IMAGE2,
                DataBaseHelper.IMAGE3, DataBaseHelper.IMAGE4};

        // The user ID is bound to the placeholder rather than joined into the SQL. A null argument
        // becomes the text "null" through String.valueOf, so it matches only rows stored with that
        // literal value.
        Cursor cursor = db.query(DataBaseHelper.TABLE_NAME, colums, DataBaseHelper.USERID + " = ?", new String[]{String.valueOf(userID)}, null, null, null);

        while (cursor.moveToNext()) {

            SavedProduct current = new SavedProduct();

            // Indexes are looked up by column name, so they stay correct even though the
            // projection lists latitude before longitude.
            int index0 = cursor.getColumnIndex(DataBaseHelper.UID);
            int index1 = cursor.getColumnIndex(DataBaseHelper.NAME);
            int index2 = cursor.getColumnIndex(DataBaseHelper.DESCRIPTION);
            int index3 = cursor.getColumnIndex(DataBaseHelper.CITY);
            int index4 = cursor.getColumnIndex(DataBaseHelper.CP);
            int index5 = cursor.getColumnIndex(DataBaseHelper.COLOR);
            int index6 = cursor.getColumnIndex(DataBaseHelper.BRAND);
            int index7 = cursor.getColumnIndex(DataBaseHelper.BRANDNAME);
            int index8 = cursor.getColumnIndex(DataBaseHelper.CATEGORY);
            int index9 = cursor.getColumnIndex(DataBaseHelper.CATNAME);
            int index10 = cursor.getColumnIndex(DataBaseHelper.SUBCATEGORY);
            int index11 = cursor.getColumnIndex(DataBaseHelper.SUBCATNAME);
            int index12 = cursor.getColumnIndex(DataBaseHelper.TAGS);
            int index13 = cursor.getColumnIndex(DataBaseHelper.HANGERS);
            int index14 = cursor.getColumnIndex(DataBaseHelper.SIZE);
            int index15 = cursor.getColumnIndex(DataBaseHelper.SEX);
            int index16 = cursor.getColumnIndex(DataBaseHelper.LATITUDE);
            int index17 = cursor.getColumnIndex(DataBaseHelper.LONGITUDE);
            int index18 = cursor.getColumnIndex(DataBaseHelper.IMAGE1);
            int index19 = cursor.getColumnIndex(DataBaseHelper.IMAGE2);
            int index20 = cursor.getColumnIndex(DataBaseHelper.IMAGE3);
            int index21 = cursor.getColumnIndex(DataBaseHelper.IMAGE4);

            // _id is read as an integer and turned into text, for example 7 becomes "7". That text
            // is the form updateProduct and deleteProduct expect.
            current.setUID(String.valueOf(cursor.getInt(index0)));
            current.setNAME(cursor.getString(index1));
            current.setDESCRIPTION(cursor.getString(index2));
            current.setCITY(cursor.getString(index3));
            current.setCP(cursor.getString(index4));
            current.setCOLOR(cursor.getString(index5));
            current.setBRAND(cursor.getString(index6));
            current.setBRANDNAME(cursor.getString(index7));
            current.setCATEGORY(cursor.getString(index8));
            current.setCATNAME(cursor.getString(index9));
            current.setSUBCATEGORY(cursor.getString(index10));
            current.setSUBCATNAME(cursor.getString(index11));
            current.setTAGS(cursor.getString(index12));
            current.setHANGERS(cursor.getString(index13));
            current.setSIZE(cursor.getString(index14));
            current.setSEX(cursor.getString(index15));
            current.setLATITUDE(cursor.getString(index16));
            current.setLONGITUDE(cursor.getString(index17));
            current.setIMAGE1(cursor.getString(index18));
            current.setIMAGE2(cursor.getString(index19));
            current.setIMAGE3(cursor.getString(index20));
            current.setIMAGE4(cursor.getString(index21));

            savedProducts.add(current);

        }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();

        return savedProducts;
    }

    /**
     * Finds the row by its _id and overwrites every column except _id and userID with the
     * arguments, so the row keeps its owner. A null argument writes NULL into its column. Returns
     * the number of rows changed: 1 when the _id exists, 0 otherwise.
     */
    public int updateProduct(String uid, String name, String description, String city, String cp, String color,
                             String brand, String brandname, String category, String catname,
                             String subcategory, String subcatname, String tags, String hangers,
                             String size, String sex, String longitude, String latitude, String image1,
                             String image2, String image3, String image4){

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(DataBaseHelper.NAME, name);
        contentValues.put(DataBaseHelper.DESCRIPTION, description);
        contentValues.put(DataBaseHelper.CITY, city);
        contentValues.put(DataBaseHelper.CP, cp);
        contentValues.put(DataBaseHelper.COLOR, color);
        contentValues.put(DataBaseHelper.BRAND, brand);
        contentValues.put(DataBaseHelper.BRANDNAME, brandname);
        contentValues.put(DataBaseHelper.CATEGORY, category);
        contentValues.put(DataBaseHelper.CATNAME, catname);
        contentValues.put(DataBaseHelper.SUBCATEGORY, subcategory);
        contentValues.put(DataBaseHelper.SUBCATNAME, subcatname);
        contentValues.put(DataBaseHelper.TAGS, tags);
        contentValues.put(DataBaseHelper.HANGERS, hangers);
        contentValues.put(DataBaseHelper.SIZE, size);
        contentValues.put(DataBaseHelper.SEX, sex);
        contentValues.put(DataBaseHelper.LONGITUDE, longitude);
        contentValues.put(DataBaseHelper.LATITUDE, latitude);
        contentValues.put(DataBaseHelper.IMAGE1, image1);
        contentValues.put(DataBaseHelper.IMAGE2, image2);
        contentValues.put(DataBaseHelper.IMAGE3, image3);
        contentValues.put(DataBaseHelper.IMAGE4, image4);

        // The _id text is passed as a bound argument for the placeholder in the where clause.
        String[]whereArgs = {uid};

        int count = db.update(DataBaseHelper.TABLE_NAME, contentValues, DataBaseHelper.UID + " =?", whereArgs);

        return count;
    }

    /**
     * Removes the row with the given _id and returns how many rows went. For example, deleting "5"
     * returns 1 the first time and 0 on a repeat call.
     */
    public int deleteProduct (String UID){

        SQLiteDatabase db = helper.getWritableDatabase();
        String [] whereArgs = {UID};
        int count = db.delete(DataBaseHelper.TABLE_NAME, DataBaseHelper.UID+"=?", whereArgs);
        return count;
    }

    /**
     * Holds the database name, table and column names, schema and version. The adapter reads these
     * private constants directly, which Java allows because the class is nested.
     */
    static class DataBaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "productsdatabase";    // Database Name
        private static final String TABLE_NAME = "products";   // Table Name
        /**
         * Raising this number makes the framework call onUpgrade on existing installs the next
         * time the database opens. That drops the table, so every stored product is lost.
         */
        private static final int DATABASE_VERSION = 3;    // Database Version
        /**
         * _id is the key that getAll returns and that update and delete match on.
         */
        private static final String UID="_id";     // Column I (Primary Key)
        private static final String USERID = "userID";
        private static final String NAME = "name";    //Column II
        private static final String DESCRIPTION= "description";    // Column III
        private static final String CITY = "city";
        private static final String CP = "cp";
        private static final String COLOR = "color";
        private static final String BRAND = "brand";
        private static final String BRANDNAME = "brandname";
        private static final String CATEGORY = "category";
        private static final String CATNAME = "catname";
        private static final String SUBCATEGORY = "subcategory";
        private static final String SUBCATNAME = "subcatname";
        private static final String TAGS = "tags";
        private static final String HANGERS = "hangers";
        private static final String SIZE = "size";
        private static final String SEX = "sex";
        private static final String LONGITUDE = "longitude";
        private static final String LATITUDE = "latitude";
        private static final String IMAGE1 = "image1";
        private static final String IMAGE2 = "image2";
        private static final String IMAGE3 = "image3";
        private static final String IMAGE4 = "image4";

        /**
         * Only _id has integer type; every other column is declared VARCHAR(255). SQLite does not
         * enforce that length, so longer text is stored unchanged.
         */
        private static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+" ("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+USERID+" VARCHAR(255), "
                +NAME+" VARCHAR(255), "+DESCRIPTION+" VARCHAR(255), "+CITY+" VARCHAR(255), "+CP+" VARCHAR(255), "+COLOR+" VARCHAR(255), "
                +BRAND+" VARCHAR(255), "+BRANDNAME+" VARCHAR(255), "+CATEGORY+" VARCHAR(255), "+CATNAME+" VARCHAR(255), "+SUBCATEGORY+
                " VARCHAR(255), "+SUBCATNAME+" VARCHAR(255), "+TAGS+" VARCHAR(255), "+HANGERS+" VARCHAR(255), "+SIZE+" VARCHAR(255), "+SEX+" VARCHAR(255), "
                +LATITUDE+" VARCHAR(255), "+LONGITUDE+" VARCHAR(255), "+IMAGE1+" VARCHAR(255), "+IMAGE2+" VARCHAR(255), "+IMAGE3+" VARCHAR(255), "+IMAGE4+" VARCHAR(255));";

        /**
         * IF EXISTS keeps the drop from failing when the table was never created.
         */
        private static final String DROP_TABLE ="DROP TABLE IF EXISTS "+TABLE_NAME;

        /**
         * The null cursor factory makes queries return the default cursor type.
         */
        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database file is first created. A failure is only printed, which
         * leaves no table, so later queries on it will fail.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {
                sqLiteDatabase.execSQL(CREATE_TABLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Ignores both version numbers. Any upgrade drops the table and builds it again empty, so
         * no rows carry over.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            try {
                sqLiteDatabase.execSQL(DROP_TABLE);
                // The framework calls onCreate only for a brand-new file, so it is invoked here by
                // hand to rebuild the dropped table.
                onCreate(sqLiteDatabase);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
