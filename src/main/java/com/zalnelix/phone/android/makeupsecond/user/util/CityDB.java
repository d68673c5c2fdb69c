/*
 * Loads a city list from a bundled SQLite database. The constructor gets an open database from
 * CitySQLiteOpenHelper, queryCityList reads two tables through it, and closeDB releases it, so
 * closeDB belongs after the last query.
 */
package com.zalnelix.phone.android.makeupsecond.user.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnelix.phone.android.makeupsecond.user.bean.City;

import java.util.ArrayList;

public class CityDB {
	
	public static final String TAG = "CityDB";
	private CitySQLiteOpenHelper helper = null;
	private SQLiteDatabase elong_db = null;
	
	public CityDB(Context context){
		helper = new CitySQLiteOpenHelper(context);
		elong_db = helper.getElongDatabase();
	}
	
	/**
	 * Returns the rows of flightrecommend first, then every row of the city table ordered by
	 * firstLetter ascending, all in one list where hotCity marks which table each entry came from.
	 */
	public ArrayList<City> queryCityList(){
		String cityId = null;
		String cityName = null;
		String cityJianPin = null;
		String cityQuanPin = null;
		String cityFirstLetter = null;
		int hotCity = 1;
		ArrayList<City> cityList = new ArrayList<City>();
		
		//常用
		Cursor cursor = elong_db.query("flightrecommend", null,  null, null, null, null, null);
		int cursorCount = cursor.getCount();
		// The field variables live outside the row loop, so a column missing from a row leaves the
		// previous row's value in place.
		for (int index = 0; index < cursorCount; index++) {
			cursor.moveToPosition(index);
			for (int k = 0; k < cursor.getColumnCount(); k++) {
				String colName = cursor.getColumnName(k);
				String colValue = cursor.getString(k);
				// Columns are matched by name, not position, so their order in the table does not
				// matter and unknown columns are skipped.
				if(colName.equals("cityId"))
					cityId = colValue;
				else if(colName.equals("cityName"))
					cityName = colValue;
				else if(colName.equals("jianPin"))
					cityJianPin = "#";
				else if(colName.equals("FLAG"))
					cityQuanPin = "#";
				else if(colName.equals("firstLetter"))
					cityFirstLetter = "#";
				// Recommended entries get hotCity 0 and "#" in place of their three letter fields.
				hotCity = 0;
			}
			City mCity = new City(cityId, cityName, cityJianPin, cityQuanPin, cityFirstLetter, hotCity);
			cityList.add(mCity);
		}
		cursor.close();
		//全部
		cursor = elong_db.query("city", null,  null, null, null, null, "firstLetter asc");
		cursorCount = cursor.getCount();
		for (int index = 0; index < cursorCount; index++) {
			cursor.moveToPosition(index);
			for (int k = 0; k < cursor.getColumnCount(); k++) {
				String colName = cursor.getColumnName(k);
				String colValue = cursor.getString(k);
				if(colName.equals("cityId"))
					cityId = colValue;
				else if(colName.equals("cityName"))
					cityName = colValue;
				else if(colName.equals("jianPin"))
					cityJianPin = colValue.toUpperCase();
				else if(colName.equals("FLAG"))
					cityQuanPin = colValue.toUpperCase();
				else if(colName.equals("firstLetter"))
					cityFirstLetter = colValue.toUpperCase();
				// City entries get hotCity 1 and upper-cased letter fields, so "b" becomes "B".
				hotCity = 1;
			}
			City mCity = new City(cityId, cityName, cityJianPin, cityQuanPin, cityFirstLetter, hotCity);
			cityList.add(mCity);
		}
		cursor.close();
		return cityList;
	}
	
	public void closeDB(){
		if(elong_db.isOpen()){
			elong_db.close();
		}
	}
	
}
