/*
 * Reads reciters and favorites from the SQLite file telawat.db, using the Arabic readers table
 * when the language setting is "ar" and the English one otherwise. A favorites row pairs a
 * readerId with a comma-separated list of sora ids. addFavorite inserts a row, addSora and
 * removeSora rewrite it, and removeSora deletes it once the list is empty. getFavoriteReaders
 * joins favorites with the readers table, so each returned Recitation carries only its favorite
 * soras.
 */
package com.pridanor.audiorecitation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.helpers.LogHelper;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.Reciter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReciterInfoLoader extends SQLiteOpenHelper{
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "telawat.db";

	// Readers table names
	private static final String TABLE_READERS_AR = "readers";
	private static final String TABLE_READERS_EN = "readers_en";


	private Context context = null;

	public ReciterInfoLoader(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	private Context getSafeContext() {
		if (context == null) {
			LogHelper.logWarning("DataBaeHandler.class getContext() : you trying to get conteext even it's null");
		}
		return context;
	}

	/**
	 * Creating and upgrading do nothing, so every table queried here must already be present in
	 * the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Turns "3,10,2" into "2,3,10". The ids are parsed as integers and sorted numerically, and the
	 * list's text "[2, 3, 10]" is stripped of spaces and brackets. A non-numeric id makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private String sortIds(String ids) {
		List<String> myList = Arrays.asList(ids.split(","));
		List<Integer> sortedList = new ArrayList<Integer>();
		for (String id : myList) {
			sortedList.add(Integer.valueOf(id));
		}
		Collections.sort(sortedList);
		return sortedList.toString().replaceAll("\\s+", "").
			replace("[", "").replace("]", "");
	}

	// Getting single reader
	public Recitation getReader(String id) {
		String table = TABLE_READERS_EN;
		if (AppSettings.getLanguage(getSafeContext()).equals("ar")){
			table = TABLE_READERS_AR;
		}
		SQLiteDatabase db = this.getReadableDatabase();

		// Columns are requested in the order the Recitation constructor takes them, so indexes 0
		// to 5 map to id, name, desc, category, sowar and hostName.
		Cursor cursor = db.query(table, new String[] { "id", "name", "desc", "category", "sowar", "hostName" }, "id=?",
												 new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		Recitation reader = new Recitation(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
																				cursor.getString(4), cursor.getString(5));

		cursor.close();
		db.close();
		return reader;
	}

	// Getting All Readers
	public List<Recitation> getAllReaders() {
		String table = TABLE_READERS_EN;
		if (AppSettings.getLanguage(getSafeContext()).equals("ar")){
			table = TABLE_READERS_AR;
		}
		List<Recitation> readers = new ArrayList<>();

		String selectQuery = "SELECT id, name, desc, category, sowar, hostName FROM " + table;

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
			do {
				Recitation reader = new Recitation(cursor.getString(0), cursor.getString(1), cursor.getString(2),
																					 cursor.getString(3), cursor.getString(4), cursor.getString(5));
				readers.add(reader);
			} while (cursor.moveToNext());
		}

		// closing connection
		cursor.close();
		db.close();
		// returning readers
		return readers;
	}

	// adding favorite reader on db
	public void addFavorite(Reciter favorite) {
		// soraIds is stored as given, unsorted; getFavorite sorts it when read.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("readerId", favorite.readerId); // reader id
		values.put("soraId", favorite.soraIds); // sora ids

		// Inserting Row
		db.insert("favorites", null, values);
	}

	// adding a sora to a favorite reader on db
	public void addSora(Recitation favorite, String soraId) {
		// Adds soraId only if it is absent, so a duplicate leaves the list unchanged. The sort
		// compares strings, so "2,10" becomes "10,2", and getFavorite restores numeric order when
		// the row is read back. The new list is written into favorite and into the row for
		// favorite.id.
		List<String> sowr = new ArrayList<String>(Arrays.asList(favorite.getSowar().split(",")));
		if (sowr.indexOf(soraId) == -1) {
			sowr.add(soraId);
		}
		Collections.sort(sowr);
		favorite.setSowar(sowr.toString().replaceAll("\\s+", "").replace("[", "").replace("]", ""));
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("readerId", favorite.id); // reader id
		values.put("soraId", favorite.getSowar()); // sora ids

		// updating Row
		db.update("favorites", values, "readerId=?",
							new String[] { String.valueOf(favorite.id) });
	}

	// Getting single favorite
	public Reciter getFavorite(String id) {

		Reciter reciter = null;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("favorites", new String[]{"readerId", "soraId"}, "readerId=?",
														 new String[]{String.valueOf(id)}, null, null, null, null);

		// A count of zero means the reader has no favorites row, and null is returned.
		int length = cursor.getCount();
			db.close();
		if (length != 0) {
			cursor.moveToFirst();
			String soraIds = sortIds(cursor.getString(1));
			reciter = new Reciter(soraIds, cursor.getString(0));
		}
		cursor.close();

		return reciter;
	}

	// Getting favorite readers
	public List<Recitation> getFavoriteReaders() {
		String table = TABLE_READERS_EN;
		if (AppSettings.getLanguage(getSafeContext()).equals("ar")){
			table = TABLE_READERS_AR;
		}
		List<Recitation> readers = new ArrayList<>();

		// Selecting soraId under the alias sowar makes column 4 the favorite sora list instead of
		// the reader's own list. Rows come back sorted by name.
		String selectQuery =  "SELECT id, name, desc, category, soraId sowar, hostName FROM " + table +
													" inner join Favorites on id = Favorites.readerId order by name";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Recitation reader = new Recitation(cursor.getString(0), cursor.getString(1), cursor.getString(2),
																					 cursor.getString(3), cursor.getString(4), cursor.getString(5));
				readers.add(reader);
			} while (cursor.moveToNext());
		}

		// closing connection
		cursor.close();
		db.close();
		// returning readers
		return readers;
	}

	// removing sora on db
	public void removeSora(Recitation favorite, String soraId) {
		// Removes soraId when present and writes the rest back; an id not in the list leaves it
		// unchanged. Removing "2" from "2" leaves an empty list, whose text "[]" strips to "", and
		// then the whole favorites row is deleted instead of updated.
		List<String> sowr = new ArrayList<String>(Arrays.asList(favorite.getSowar().split(",")));
		if ( sowr.indexOf(soraId) != -1) {
			sowr.remove(soraId);
		}
		favorite.setSowar(sowr.toString().replaceAll("\\s+", "").replace("[", "").replace("]", ""));
		if (favorite.getSowar().equals("")){
			removeFavorite(favorite.id);
		} else {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("readerId", favorite.id); // reader id
			values.put("soraId", favorite.getSowar()); // sora ids

			// updating Row
			db.update("favorites", values, "readerId=?",
								new String[] { String.valueOf(favorite.id) });
		}

	}

	// removing favorite reader from db
	public boolean removeFavorite(String id) {

		SQLiteDatabase db = this.getWritableDatabase();

		int deletedRows = db.delete("favorites", "readerId=?",
				new String[] { String.valueOf(id) });

		// True only when a favorites row for id existed and was deleted.
		return deletedRows > 0;
	}
}
