package com.DalneVel.AirReport_Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * This class abstracts and manages an SQLite database containing station data.
 */
public class StationDatabase extends SQLiteOpenHelper
{

	private static StationDatabase instance = null;

	private SQLiteDatabase database = null;

	private Context context = null;

	private String activeDashboard = null;

	/**
	 * Reads a station from a query cursor.
	 * @param cursor result cursor object
	 * @return station object
	 */
	private Station readStation(Cursor cursor)
	{
		// Column indexes follow the SELECT * joins, which list STATIONS first (0-5: _ICAO, _NAME,
		// _LOC, _LAT, _LON, _IATA), then LOCATIONS (6-7: _ID, _NAME), then ACTIVE (8-11: _ICAO,
		// _METAR, _TAF, _ORDER). So 1 is the station name, 7 the location name and 5 the IATA
		// code.
		Station station = new Station(context);
		station.icao = cursor.getString(0);
		station.name = cursor.getString(1);
		station.locationName = cursor.getString(7);
		station.setLatitude(cursor.getDouble(3));
		station.setLongitude(cursor.getDouble(4));
		station.iata = cursor.getString(5);

		// Only queries that also join ACTIVE return more than the 8 columns of STATIONS plus
		// LOCATIONS. A plain search leaves selected and both reports unset.
		if (cursor.getColumnCount() > 8)
		{
			// Column 8 is ACTIVE._ICAO, so a station counts as selected whenever it has an Active
			// row.
			station.selected = (cursor.getString(8) != null);
			if (cursor.getString(9) != null)
				station.setPrimaryReport(cursor.getString(9));

			if (cursor.getString(10) != null)
				station.setSecondaryReport(cursor.getString(10));
		}
		return station;
	}

	/**
	 * Get an instance of the database. This is a singleton.
	 * @param context
	 * @return Instance of the class
	 */
	public static StationDatabase getInstance(Context context)
	{
		if (instance == null)
			instance = new StationDatabase(context);

		return instance;
	}

	/**
	 * These will insert or replace a row depending on whether the primary key
	 * column matches or not.
	 * @param tableName
	 * @param column
	 * @param values
	 */
	private void insertOrReplace(String tableName, String column, ContentValues values)
	{
		try
		{
			// A primary key clash makes the insert throw, and the row is then written with
			// REPLACE. REPLACE drops the old row, so columns missing from values come back NULL
			// rather than keeping their old value.
			database.insertOrThrow(tableName, column, values);
		}
		catch (Exception e)
		{
			database.replaceOrThrow(tableName, column, values);
		}
	}

	/**
	 * Add a station to a dashboard.
	 * @param icao
	 * @param order
	 */
	private void addMapping(String icao, int order)
	{
		ContentValues values = new ContentValues();
		values.put("_DASHID", activeDashboard);
		values.put("_ICAO", icao);
		// An order of -1 leaves _ORDER NULL. SQLite sorts NULL before every number in ASC order,
		// so such a station lists first on its dashboard.
		if (order > -1)
			values.put("_ORDER", order);
		database.insert("Mappings", null, values);
		// Every mapped station also needs an Active row, since the dashboard queries join through
		// ACTIVE.
		addActive(icao);
	}

	/**
	 * Add Stations to the active table.
	 * @param icao
	 */
	private void addActive(String icao)
	{
		// Active keys on _ICAO and is shared by all dashboards and widgets, so a station already
		// there is not inserted again.
		if (!getActiveIcaos().contains(icao))
		{
			ContentValues values = new ContentValues();
			values.put("_ICAO", icao);
			database.insert("Active", null, values);
		}
	}

	/**
	 * Runs a query and reads every row as a station.
	 * @param sql query to run
	 * @return Vector
	 */
	private Vector queryStations(String sql)
	{
		// Any query error is swallowed, giving an empty or partly filled vector. The cursor is
		// closed in every case.
		Vector stations = new Vector();

		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery(sql, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++)
				{
					stations.add(readStation(cursor));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}
		return stations;
	}

	/**
	 * This performs a generic query on the database,
	 * 			returning a vector of strings.
	 * @param sql query to run
	 * @return Vector
	 */
	private Vector queryStrings(String sql)
	{
		// Same contract as queryStations, but returns column 0 of each row as a string.
		Vector stations = new Vector();

		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery(sql, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++)
				{
					stations.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}
		return stations;
	}

	/**
	 * Create tables for multiple dashboard version of DB.
	 */
	private void createDashboardTables()
	{
		// Dashboards must exist before MAIN is added, and Parameters before MAIN is made active.
		database.execSQL("CREATE TABLE Dashboards (_DASHID TEXT PRIMARY KEY) ;");
		addDashboard("MAIN");
		setActiveDashboard("MAIN");
		database.execSQL("CREATE TABLE Mappings (_DASHID TEXT , _ICAO TEXT, _ORDER INTEGER)");
		// Existing Active stations are mapped to MAIN in row order, so three stations get _ORDER
		// 0, 1 and 2. On a fresh database Active is empty and no mappings are made.
		Vector stations = getActiveIcaos();
		int i = 0;
		for (String station : (Vector<String>) stations)
		{
			addMapping(station, i);
			i++;
		}
	}

	/**
	 * Recreates Widgets empty, so any existing widget rows are lost. The drop fails harmlessly
	 * when the table does not exist yet, as on first creation.
	 */
	private void createWidgetsTable()
	{
		try
		{
			database.execSQL("DROP TABLE Widgets");
		}
		catch (Exception e)
		{

		}
		database.execSQL("CREATE TABLE Widgets (_WID INTEGER PRIMARY KEY, _ICAO TEXT NOT NULL) ;");
	}

	/**
	 * Remove stations from the active table if they are no longer on
	 * any active dashboards.
	 */
	private void pruneActive()
	{
		// Keeps an Active station while any dashboard mapping or widget still refers to it. It
		// must therefore run after the Mappings or Widgets row is deleted.
		database.execSQL("DELETE FROM Active WHERE NOT EXISTS (SELECT * FROM Mappings WHERE Active._ICAO = Mappings._ICAO) AND NOT EXISTS (SELECT * FROM Widgets WHERE Active._ICAO = Widgets._ICAO)");
	}

	/**
	 * Opens the database.
	 * @param context
	 */
	private StationDatabase(Context context)
	{
		super(context, "DB_AirReport", null, 5);
		// Opening a writable database runs onCreate or onUpgrade first, and those also set the
		// database field.
		database = getWritableDatabase();
		this.context = context;

		//If user is initiating the first import, save the version code.
		if (needsImport() && getInt("CREATION_VERSION", -1) == -1)
		{
			try
			{
				setInt("CREATION_VERSION", context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode);
			}
			catch (Exception e)
			{

			}
		}

		//Initialize the active dashboard
		getActiveDashboard();

	}

	/**
	 * @param fieldName Setting Key
	 * @param defaultValue
	 * @return Integer value of the setting
	 */
	public int getInt(String fieldName, int defaultValue)
	{
		String value = getParameter(fieldName);
		if (value != null)
			return Integer.parseInt(value);
		else
			return defaultValue;
	}

	/**
	 * @param key Setting Key
	 * @param defaultValue
	 * @return Long value of the setting
	 */
	public long getLong(String key, long defaultValue)
	{
		String value = getParameter(key);
		if (value != null)
			return Long.parseLong(value);
		else
			return defaultValue;
	}

	public SQLiteDatabase getDatabase()
	{
		return this.database;
	}

	/**
	 * @param key Setting Key
	 * @param defaultValue
	 * @return String value of key
	 */
	public String getString(String key, String defaultValue)
	{
		String result = getParameter(key);
		if (result == null)
			return defaultValue;
		else
			return result;
	}

	/**
	 * Remove widget from table given id.
	 * @param id
	 */
	public void removeWidget(int id)
	{
		// The station is dropped from Active afterwards unless a dashboard or another widget still
		// uses it.
		database.delete("Widgets", "_WID = "+id, null);
		pruneActive();
	}

	/**
	 * Add a widget to the DB given id and 4 letter station code.
	 * @param id
	 * @param icao
	 */
	public void addWidget(int id, String icao)
	{
		ContentValues values = new ContentValues();
		values.put("_WID", id);
		values.put("_ICAO", icao);
		insertOrReplace("Widgets", null, values);
		addActive(icao);
	}

	/**
	 * Set the last refresh time column.
	 * @param l last refresh time (ms since epoch)
	 */
	public void setRefreshTime(long l)
	{
		setLong("REFRESH", l);
	}

	/**
	 * Add a dashboard
	 * @param dashId dashboard name
	 */
	public void addDashboard(String dashId)
	{
		ContentValues values = new ContentValues();
		values.put("_DASHID", dashId);
		database.insert("Dashboards", null, values);
	}

	/**
	 * Update metar or TAF for a station.
	 * @param icao
	 * @param metar (can be blank or null)
	 * @param taf (can be blank or null)
	 */
	public void updateActive(String icao, String metar, String taf)
	{
		ContentValues values = new ContentValues();
		values.put("_ICAO", icao);
		// A null report leaves that column unchanged, while an empty string overwrites it.
		if (metar != null)
		{
			values.put("_METAR", metar);
		}
		if (taf != null)
		{
			values.put("_TAF", taf);
		}
		database.update("Active", values, "_ICAO = " + DatabaseUtils.sqlEscapeString(icao), null);
	}

	/**
	 * Update station display order.
	 * @param stations vector of sorted stations
	 */
	public void updateMappingOrder(Vector stations)
	{
		ContentValues values = new ContentValues();

		// Each station's _ORDER becomes its index in the vector, within the active dashboard only;
		// e.g. [KJFK, KBOS] gives 0 and 1.
		for (int i = 0; i < stations.size(); i++)
		{
			values.put("_DASHID", activeDashboard);
			values.put("_ICAO", ((Station) stations.get(i)).icao);
			values.put("_ORDER", i);
			database.update("Mappings", values, "_DASHID = "
					+ DatabaseUtils.sqlEscapeString(activeDashboard)
					+ " AND _ICAO = " + DatabaseUtils.sqlEscapeString(((Station) stations.get(i)).icao),
					null);
		}
	}

	/**
	 * Add a location record.
	 * @param values
	 * 			0:	ID
	 * 			1:	Name
	 */
	public void addLocation(String... values)
	{
		ContentValues v = new ContentValues();
		// values[0] must parse as an int, and at least two values are needed.
		v.put("_ID", Integer.parseInt(values[0]));
		v.put("_NAME", values[1]);
		insertOrReplace("Locations", null, v);
	}

	/**
	 * @param key Setting key
	 * @param defaultValue
	 * @return Boolean value of key
	 */
	public boolean getBoolean(String key, boolean defaultValue)
	{
		String value = getParameter(key);
		if (value != null)
			return Boolean.parseBoolean(value);
		else
			return defaultValue;
	}

	/**
	 * Get station object for widget given widget id.
	 * @param appWidgetId
	 * @return Station object
	 */
	public Station getStationForWidget(int appWidgetId)
	{
		// Returns null when the widget id is unknown, or when its station has no Active row or
		// location.
		Vector vector = queryStations("SELECT * FROM STATIONS, LOCATIONS, ACTIVE, WIDGETS WHERE ACTIVE._ICAO = WIDGETS._ICAO AND STATIONS._ICAO = WIDGETS._ICAO AND "
				+ "STATIONS._LOC = LOCATIONS._ID AND WIDGETS._WID = "+appWidgetId);
		if (vector.size() == 0)
		{
			return null;
		}
		else
		{
			return (Station) vector.elementAt(0);
		}
	}

	/**
	 * Gets a vector of available dashboard IDs.
	 * @return Vector
	 */
	public Vector getDashboards()
	{
		return queryStrings("SELECT Dashboards._DASHID FROM Dashboards");
	}

	/**
	 * Remove dashboard given name.
	 * @param dashId
	 */
	public void removeDashboard(String dashId)
	{
		database.delete("Dashboards", "_DASHID = " + DatabaseUtils.sqlEscapeString(dashId), null);
		database.delete("Mappings", "_DASHID = " + DatabaseUtils.sqlEscapeString(dashId), null);
		pruneActive();
	}

	/**
	 * @param fieldName
	 * @param value
	 */
	public void setInt(String fieldName, int value)
	{
		setParameter(fieldName, Integer.toString(value));
	}

	/**
	 * @param key Setting key
	 * @param l Value
	 */
	public void setLong(String key, long l)
	{
		setParameter(key, Long.toString(l));
	}

	/**
	 * Perform an upsert on the given setting.
	 * @param fieldName Setting key
	 * @param value value to store
	 */
	public void setParameter(String fieldName, String value)
	{
		ContentValues values = new ContentValues();
		values.put("_ID", fieldName);
		values.put("_VAL", value);
		insertOrReplace("Parameters", null, values);
	}

	/**
	 * @param key setting key
	 * @param value value to store
	 */
	public void setBoolean(String key, boolean value)
	{
		setParameter(key, Boolean.toString(value));

	}

	/**
	 * Add a station to the database (upsert).
	 * @param values
	 * 			0: ICAO
	 * 			1: Name
	 * 			2: Location ID
	 * 			3: Latitude
	 * 			4: Longitude
	 * 			5: IATA (pro version only, optional argument)
	 */
	public void addStation(String... values)
	{
		ContentValues v = new ContentValues();
		v.put("_ICAO", values[0]);
		v.put("_NAME", values[1]);
		v.put("_LOC", Integer.parseInt(values[2]));
		v.put("_LAT", Double.parseDouble(values[3]));
		v.put("_LON", Double.parseDouble(values[4]));

		// IATA feature only for pro version
		if (values.length == 6 && Settings.proVersion)
		{
			v.put("_IATA", values[5]);
		}

		// Without a sixth value _IATA is not put, so replacing an existing station clears its IATA
		// code to NULL.
		insertOrReplace("Stations", null, v);
	}

	/**
	 * Retrieves active dashboard, defaulting to MAIN.
	 * @return Name of the active dashboard
	 */
	public String getActiveDashboard()
	{
		if (activeDashboard == null)
		{
			// Read from Parameters only once and then cached. The setting must change through
			// setActiveDashboard for the field to stay in step.
			activeDashboard = getString("ACTIVE_DASH", "MAIN");
		}
		return activeDashboard;
	}

	public void setStationLevel(int stationLevel)
	{
		setInt("STATION_LEVEL", stationLevel);
	}

	public void setActiveDashboard(String dashboard)
	{
		setParameter("ACTIVE_DASH", dashboard);
		this.activeDashboard = dashboard;
	}

	/**
	 * @return stations on the active dashboard, in display order
	 */
	public Vector getActiveStations()
	{
		return queryStations("SELECT * FROM STATIONS, LOCATIONS, ACTIVE, MAPPINGS "
				+ "WHERE (STATIONS._ICAO = ACTIVE._ICAO) "
				+ "AND STATIONS._LOC = LOCATIONS._ID AND ACTIVE._ICAO = MAPPINGS._ICAO "
				+ "AND MAPPINGS._DASHID = " + DatabaseUtils.sqlEscapeString(activeDashboard) + " "
				+ "ORDER BY MAPPINGS._ORDER ASC");
	}

	public void addActiveStation(String icao)
	{
		addMapping(icao, -1);
	}

	/**
	 * Remove a mapping, then prune active table.
	 * @param icao station to remove
	 */
	public void removeMapping(String icao)
	{
		database.delete("Mappings", "_DASHID = " + DatabaseUtils.sqlEscapeString(activeDashboard) + " "
				+"AND _ICAO = " + DatabaseUtils.sqlEscapeString(icao), null);
		pruneActive();
	}

	public int[] getWidgetIds()
	{
		Vector retVal =  queryStrings("SELECT Widgets._WID FROM Widgets");
		int ids[] = new int [retVal.size()];
		for (int j = 0; j < ids.length; j++)
		{
			ids[j] = Integer.parseInt((String)retVal.elementAt(j));
		}
		return ids;
	}

	/**
	 * @return all station objects that exist in ACTIVE.
	 */
	public Vector getAllActiveStations()
	{
		// Because MAPPINGS is joined, a station on several dashboards appears once per mapping. A
		// station kept only by a widget is left out.
		return queryStations("SELECT * FROM STATIONS, LOCATIONS, ACTIVE, MAPPINGS "
				+ "WHERE (STATIONS._ICAO = ACTIVE._ICAO) "
				+ "AND STATIONS._LOC = LOCATIONS._ID AND ACTIVE._ICAO = MAPPINGS._ICAO "
				+ "ORDER BY STATIONS._ICAO ASC");
	}

	/**
	 * @param sub search string
	 * @return stations not on active dashboard that match string
	 */
	public Vector searchStations(String sub)
	{
		// LIKE matches anywhere in the ICAO, IATA or name, case-insensitively for ASCII letters.
		// An empty string matches every station not already on the active dashboard.
		String pattern = DatabaseUtils.sqlEscapeString("%" + sub + "%");
		return queryStations("SELECT * FROM STATIONS, LOCATIONS "
				+ "WHERE (STATIONS._ICAO LIKE " + pattern + " "
				+ "OR STATIONS._IATA LIKE " + pattern + " "
				+ "OR STATIONS._NAME LIKE " + pattern
				+ ") AND STATIONS._LOC = LOCATIONS._ID "
				+ "AND STATIONS._ICAO NOT IN (SELECT MAPPINGS._ICAO FROM MAPPINGS WHERE "
				+ "MAPPINGS._DASHID = " + DatabaseUtils.sqlEscapeString(activeDashboard) + " )");
	}

	@Override
	public void finalize()
	{
		// Clears the singleton so the next getInstance opens a new helper.
		database.close();
		instance = null;
	}

	/**
	 * @param key Setting key
	 * @return string value of key
	 */
	public String getParameter(String key)
	{
		Cursor cursor = null;
		try
		{
			// Column 1 is _VAL. Returns null when the key is missing or the query fails.
			cursor = database.rawQuery("SELECT * FROM PARAMETERS WHERE PARAMETERS._ID = ?", new String[] { key });
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				return cursor.getString(1);
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * @return ICAO codes of all Active stations
	 */

	public Vector getActiveIcaos()
	{
		Vector icaos = new Vector();
		try
		{
			Cursor c = database.rawQuery("SELECT ACTIVE._ICAO FROM ACTIVE",
							null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++)
				{
					icaos.add(c.getString(0));
					c.moveToNext();
				}
			}
			c.close();
		}
		catch (Exception e)
		{

		}
		return icaos;
	}

	public int getActiveCount()
	{
		return getActiveIcaos().size();
	}

	public long getRefreshTime()
	{
		return getLong("REFRESH", 0);
	}

	public boolean needsImport()
	{
		// A negative stored level counts as 0, so it also triggers an import.
		return getStationLevel() == 0;
	}

	public int getStationLevel()
	{
		int i = getInt("STATION_LEVEL", 0);
		if (i < 0) // never report a negative level
		{
			i = 0;
		}
		return i;
	}

	public void exportToFile() throws IOException
	{
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path, "airreport.txt");
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		Vector dashboards = getDashboards();
		for (String dashboard : (Vector<String>) dashboards)
		{
			// Everything goes on one line, e.g. "Dashboard:MAIN,KJFK,KBOS,Dashboard:WORK,EGLL,",
			// with stations in display order.
			writer.write("Dashboard:");
			writer.write(dashboard);
			writer.write(",");
			Cursor c = database.rawQuery("SELECT MAPPINGS._ICAO FROM MAPPINGS "
					+"WHERE MAPPINGS._DASHID = " + DatabaseUtils.sqlEscapeString(dashboard)
					+" ORDER BY MAPPINGS._ORDER ASC", null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++)
				{
					writer.write(c.getString(0));
					writer.write(",");
					c.moveToNext();
				}
			}
			c.close();
		}
		writer.flush();
		writer.close();
	}

	public void importFromFile() throws IOException
	{
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path, "airreport.txt");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try
		{
			// Only the first line is read, before anything is wiped, so an empty file fails with the
			// data kept. split drops the empty field left by the final comma.
			String[] stations = reader.readLine().split(",");
			// Dashboards, mappings and Active are wiped, while Widgets is kept with its Active rows.
			database.execSQL("DELETE FROM Active WHERE _ICAO NOT IN (SELECT _ICAO FROM Widgets)");
			database.execSQL("DELETE FROM Dashboards");
			database.execSQL("DELETE FROM Mappings");
			for (String entry : stations)
			{
				// Each "Dashboard:" token becomes the active dashboard, so the ICAOs after it are
				// mapped to it with no order. The last dashboard in the file stays active.
				if (entry.startsWith("Dashboard:"))
				{
					entry = entry.substring("Dashboard:".length());
					addDashboard(entry);
					setActiveDashboard(entry);
				}
				else
				{
					addActiveStation(entry);
				}

			}
		}
		finally
		{
			reader.close();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		this.database = db;
		// Table order matters here. Parameters must exist before createDashboardTables, which
		// stores the active dashboard there.
		this.database
				.execSQL("CREATE TABLE Stations (_ICAO TEXT PRIMARY KEY, _NAME TEXT, _LOC INTEGER, _LAT DOUBLE, _LON DOUBLE, _IATA TEXT) ;");
		this.database
				.execSQL("CREATE TABLE Active (_ICAO TEXT PRIMARY KEY, _METAR TEXT, _TAF TEXT, _ORDER INTEGER ) ;");
		this.database
				.execSQL("CREATE TABLE Locations (_ID INTEGER PRIMARY KEY, _NAME TEXT ) ;");
		this.database
				.execSQL("CREATE TABLE Parameters (_ID TEXT PRIMARY KEY, _VAL TEXT ) ;");
		createWidgetsTable();
		createDashboardTables();
	}

	/**
	 * Handle database upgrades.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int version_Old, int version_New)
	{
		this.database = db;
		// The steps fall through, so an old version runs every later step. For example, going from
		// 1 to 5 adds the columns, creates the dashboard tables and rebuilds Widgets.
		if (version_Old <= 1)
		{
			this.database
					.execSQL("ALTER TABLE Stations ADD COLUMN _IATA TEXT");
			this.database
					.execSQL("ALTER TABLE Active ADD COLUMN _ORDER INTEGER");
			this.database.setVersion(version_New);
		}
		if (version_Old <= 2)
		{
			createDashboardTables();
		}
		if (version_Old <= 4)
		{
			createWidgetsTable();
		}
	}
}
