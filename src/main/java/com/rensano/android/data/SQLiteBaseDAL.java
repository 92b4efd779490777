/*
 * Provides an abstract SQLite helper that builds and upgrades its schema from versioned XML
 * scripts in the app assets, and maps rows to and from plain objects through reflection. When the
 * platform opens the database, onCreate or onUpgrade passes a version range to runScript, which
 * walks an asset sequence list and executes the statements of each file in that range.
 * selectScalar and selectFill read through a caller-supplied SQLiteDatabase; selectFill copies
 * each row into the public fields of a new instance made by createInstance. fullUpdate goes the
 * other way, turning public fields into ContentValues, filling key and timestamp columns, then
 * inserting or updating.
 */
package com.rensano.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.rensano.android.common.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply the database name and version; the name also selects the asset folder
 * sql/<name>/ that holds the scripts.
 */
public abstract class SQLiteBaseDAL extends SQLiteOpenHelper {
	
	/**
	 * Column names that fullUpdate treats specially: _id is dropped from written values, row_key
	 * is filled when blank, and the date and transtamp columns are stamped with the current time.
	 */
	private final static String ID_KEY_COLNAME = "_id";
	private final static String CREATE_DATE_COLNAME = "create_date";
	private final static String EDIT_DATE_COLNAME = "edit_date";
	private final static String TRANSTAMP_COLNAME = "transtamp";
	private final static String ROW_KEY_COLNAME = "row_key";
	
    /**
     * selectFill parses Date fields and fullUpdate formats them with this one pattern, so values
     * written by one read back in the other; a column holding text in another form makes the parse
     * throw.
     */
    private final static String DATETIME_SIMPLE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Kept from the constructor because onCreate and onUpgrade need them for runScript: the
	 * context for assets and toasts, the name for the script folder, and the version as the top of
	 * the range on create.
	 */
	protected Context _context = null;
	protected String _databaseName = "";
	protected int _databaseVersion = 0;
	
	/**
	 * Chooses between db.insert and db.update in fullUpdate; only INSERT stamps an empty
	 * create_date.
	 */
	public enum QueryType{
		INSERT, UPDATE
	};

	/**
	 * The null cursor factory gives the default cursors; the helper compares the version passed up
	 * here with the stored one to choose onCreate or onUpgrade.
	 */
	public SQLiteBaseDAL(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		_context = context;
		_databaseName = databaseName;
		_databaseVersion = databaseVersion;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// A new database runs every script from version 1 up to the current version, so a
			// fresh install ends with the same schema as one upgraded step by step.
			runScript(_context, db, _databaseName, 1, _databaseVersion);
		}catch(Exception e){
			// Failures are logged and shown, then rethrown so the helper rolls back and does not
			// record the new version.
			Log.e(SQLiteBaseDAL.class.getName(), e.getMessage());
			Toast.makeText(_context, e.getMessage(), Toast.LENGTH_LONG).show();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			// Starts one past the stored version: upgrading from 2 to 4 runs only the files of
			// versions 3 and 4, since version 2 ran before.
			runScript(_context, db, _databaseName, (oldVersion + 1), newVersion);
		}catch(Exception e){
			Log.e(SQLiteBaseDAL.class.getName(), e.getMessage());
			Toast.makeText(_context, e.getMessage(), Toast.LENGTH_LONG).show();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads sql/<databaseName>/sqlseq, where each line names a script file in that folder, and
	 * runs the files whose version lies between bgnVersion and endVersion inclusive. If the
	 * sequence file is not in the assets, nothing runs and no error is raised. Exceptions from
	 * reading, parsing or SQL reach the caller.
	 */
	private void runScript(Context context, SQLiteDatabase db, String databaseName, int bgnVersion, int endVersion) throws Exception{
		//Read sequence-file
		String assetsFolder = "sql/" + databaseName + "/";
		String sqlSeqFile = assetsFolder + "sqlseq";
		InputStream in = null;
		BufferedReader bufferedReader = null;
		if( Util.checkIfInAssets(context, sqlSeqFile) )
		{
			try
			{
				AssetManager am = context.getAssets();
				in = am.open(sqlSeqFile);
		        bufferedReader = new BufferedReader(new InputStreamReader(in));
		        String line = "";
		        while( (line = bufferedReader.readLine()) != null ){
		        	// Only lines whose first character is # count as comments; an indented # line
		        	// is taken as a file name.
		        	if( line.trim().length() == 0 || line.startsWith("#") ) // eat comments
		        		continue;
		        	// Entries are relative to the database's asset folder, so the sequence file
		        	// lists bare file names.
		        	line = assetsFolder + line;
		        	String fileName = line;
		        	// The version is the text after the last dot once any .xml suffix is removed:
		        	// create.3.xml becomes sql/<name>/create.3 and gives 3. Text there that is not
		        	// a number makes parseInt throw and aborts the whole run.
		        	if( fileName.endsWith(".xml") )
		        		fileName = fileName.substring(0, fileName.lastIndexOf("."));//Extract version
		        	int version = Integer.parseInt(fileName.substring(fileName.lastIndexOf(".")+1));
		        	if( version >= bgnVersion )
		        	{
		        		// Files below bgnVersion are skipped, but the first file above endVersion
		        		// stops the loop, so the sequence must list files in ascending version
		        		// order or later lower versions are never reached.
		        		if( version <= endVersion )
		        		{
		        			// A listed file that is not in the assets is skipped without error.
		        			if (  Util.checkIfInAssets(context, line) ) {
		        				InputStream inner = am.open(line);
		        				try {
				        		DocumentBuilderFactory documentBuilderFactory =  DocumentBuilderFactory.newInstance();
								DocumentBuilder documentBuilder =  documentBuilderFactory.newDocumentBuilder();
								Document document = documentBuilder.parse(inner, null);
								// Statement elements run in document order, each through one
								// execSQL call; execSQL runs a single statement, so several
								// commands need separate elements.
								NodeList nodeList = document.getElementsByTagName("statement");
								for( int i = 0; i < nodeList.getLength(); ++i ){
									Node statement = nodeList.item(i);
									NodeList r = statement.getChildNodes();
									// Only the first child node's value is used, so the element
									// should hold just the SQL text.
									String sSqlStatement = r.item(0).getNodeValue();
									db.execSQL(sSqlStatement);
								}
		        				} finally {
		        					inner.close();
		        				}
		        			}
		        		}else
		        			break;
		        	}
		        }
			}
	        finally
	  		{
	  			// Both the raw stream and its reader are closed here, even when a script fails
	  			// partway.
	  			if( in != null )
	  				in.close();
	  			if( bufferedReader != null )
	  				bufferedReader.close();
	  		}
		}
	}
	
	/**
	 * Opening for writing makes the helper run onCreate or onUpgrade when the stored version
	 * differs, so calling this early applies pending scripts; the handle is closed straight away.
	 */
	public void checkDatabase(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
	}
	
	/**
	 * Returns the first column of the first row as text, or null when the query yields no rows;
	 * the arguments go unchanged to SQLiteDatabase.query. The cursor is closed before returning,
	 * and the caller keeps ownership of db.
	 */
	public String selectScalar(SQLiteDatabase db, String sqlTableName, boolean distinct, String[] selectCols, String selectWhereClause, String[] selectWhereArgs, String groupBy, String having, String orderBy, String limit) throws Exception{
        String scalar = null;
        Cursor cursor = null;
        try {
            cursor = db.query(distinct, sqlTableName, selectCols, selectWhereClause, selectWhereArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getColumnCount() > 0) {
                    	scalar = cursor.getString(0);
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return scalar;
    }

    /**
     * Runs the query and returns one new objectClass instance per row, in cursor order; an empty
     * result gives an empty list rather than null. Each public field, including inherited public
     * ones, is matched to a column of exactly the same name, and fields with no such column keep
     * whatever the constructor set.
     */
    public List selectFill(SQLiteDatabase db, Class objectClass, String sqlTableName, boolean distinct, String[] selectCols, String selectWhereClause, String[] selectWhereArgs, String groupBy, String having, String orderBy, String limit) throws Exception{
        List objectList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = db.query(distinct, sqlTableName, selectCols, selectWhereClause, selectWhereArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getColumnCount() > 0) {
                        do {
                        	// Each row builds a new instance, so objectClass needs a public
                        	// no-argument constructor. A non-static nested class needs a public
                        	// constructor that takes its enclosing class.
                        	Object object = createInstance(objectClass);
                        	Field fields[] = objectClass.getFields();
                            for( Field field : fields ){
                            	String fieldName = (String)field.getName();
                            	Class fieldType = field.getType();
                            	int colIndex = cursor.getColumnIndex(fieldName);
                            	if( colIndex != -1 ){
	                            	// A SQL NULL sets the field to null before any type conversion
	                            	// is tried.
	                            	if( cursor.isNull(colIndex) )
	                            		field.set(object, null);
	                            	else
	                            		if( fieldType.equals(String.class) )
		                            		field.set(object, cursor.getString(colIndex));
		                            	else if( fieldType.equals(Character.class) || fieldType.equals(char.class) )
		                            		field.set(object, cursor.getString(colIndex).charAt(0));
		                            	else if( fieldType.equals(Integer.class) || fieldType.equals(int.class) )
		                            		field.set(object, cursor.getInt(colIndex));
		                            	else if( fieldType.equals(Long.class) || fieldType.equals(long.class) )
		                            		field.set(object, cursor.getLong(colIndex));
		                            	else if( fieldType.equals(Short.class) || fieldType.equals(short.class) )
		                            		field.set(object, cursor.getShort(colIndex));
		                            	else if( fieldType.equals(Double.class) || fieldType.equals(double.class) )
		                            		field.set(object, cursor.getDouble(colIndex));
		                            	else if( fieldType.equals(Float.class) || fieldType.equals(float.class) )
		                            		field.set(object, cursor.getFloat(colIndex));
		                            	else if( fieldType.equals(Boolean.class) || fieldType.equals(boolean.class) ){
		                            		// Booleans stored as 0 or 1 map to false and true; any
		                            		// other text goes through Boolean.parseBoolean, which
		                            		// gives true only for "true" in any letter case.
		                            		String boolStr = cursor.getString(colIndex);
		                            		if( boolStr.equals("0") )
		                            			boolStr = "false";
		                            		else if( boolStr.equals("1") )
		                            			boolStr = "true";
		                            		field.set(object, Boolean.parseBoolean(boolStr));
		                            	}
		                            	else if( fieldType.equals(Byte.class) || fieldType.equals(byte.class) )
		                            		field.set(object, Byte.parseByte(cursor.getString(colIndex)));
		                            	else if( fieldType.equals(Void.class) || fieldType.equals(void.class) )
		                            		field.set(object, cursor.getString(colIndex));
		                            	else if( fieldType.equals(Date.class) || fieldType.getName().equals("java.util.Date") ){
		                            		SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_SIMPLE_FORMAT, Locale.getDefault());
		                            		Date date = formatter.parse(cursor.getString(colIndex));
		                            		field.set(object, date); 
		                            	}
		                            	else{
		                            		field.set(object, cursor.getString(colIndex));//Perhaps might break - use with caution
		                            	}
                            	}
                            }
                            objectList.add(object);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return objectList;
    }
	
	/**
	 * Applies the single-object fullUpdate to each element in list order with the same where
	 * clause and sums the results: for INSERT the number of rows inserted, for UPDATE the total
	 * rows changed. An empty list returns 0. Nothing here opens a transaction, so a failure midway
	 * leaves earlier rows written unless the caller wraps the call in one.
	 */
	public long fullUpdate(SQLiteDatabase db, QueryType queryType, List objectList, Class objectClass, String sqlTableName, String updateWhereClause, String[] updateWhereArgs) throws Exception{
        long i = 0;
        for (Object object : objectList) {
        	i += fullUpdate(db, queryType, object, objectClass, sqlTableName, updateWhereClause, updateWhereArgs);
        }
        return i;
	}
	
	/**
	 * Copies each public field of a supported scalar or Date type into ContentValues under its own
	 * name, skipping names that start with two underscores and every other type, then fixes key
	 * and stamp columns and writes. For INSERT the result is 1 or 0 and the where clause is
	 * ignored; for UPDATE it is the number of rows matched by updateWhereClause.
	 */
	public long fullUpdate(SQLiteDatabase db, QueryType queryType, Object object, Class objectClass, String sqlTableName, String updateWhereClause, String[] updateWhereArgs) throws Exception{
		long result = 0;
		ContentValues values = new ContentValues();
    	Field fields[] = objectClass.getFields();
        for( Field field : fields ){
			String fieldName = (String)field.getName();
			Object fieldValue = field.get(object);
			Class fieldType = field.getType();
			if( !fieldName.startsWith("__") && 
					(fieldType.equals(String.class) ||
					fieldType.equals(Character.class) || fieldType.equals(char.class) ||
	        		fieldType.equals(Integer.class) || fieldType.equals(int.class) ||
	        		fieldType.equals(Long.class) || fieldType.equals(long.class) ||
	        		fieldType.equals(Short.class) || fieldType.equals(short.class) ||
	        		fieldType.equals(Double.class) || fieldType.equals(double.class) ||
	        		fieldType.equals(Float.class) || fieldType.equals(float.class) ||
	        		fieldType.equals(Boolean.class) || fieldType.equals(boolean.class) ||
	        		fieldType.equals(Byte.class) || fieldType.equals(byte.class) ||
	        		fieldType.equals(Void.class) || fieldType.equals(void.class) ||
	        		fieldType.equals(Date.class) || fieldType.getName().equals("java.util.Date")
					) ){
				// A null value is written as SQL NULL rather than skipped, so the column still
				// counts as present for the key and stamp checks below.
				if( fieldValue == null )
					values.putNull(fieldName);
				else if( fieldType.equals(String.class) )
					values.put(fieldName, String.valueOf(fieldValue));
				else if( fieldType.equals(Character.class) || fieldType.equals(char.class) )
            		values.put(fieldName, String.valueOf(fieldValue));
            	else if( fieldType.equals(Integer.class) || fieldType.equals(int.class) )
            		values.put(fieldName, (Integer) fieldValue);
            	else if( fieldType.equals(Long.class) || fieldType.equals(long.class) )
            		values.put(fieldName, (Long) fieldValue);
            	else if( fieldType.equals(Short.class) || fieldType.equals(short.class) )
            		values.put(fieldName, (Short) fieldValue);
            	else if( fieldType.equals(Double.class) || fieldType.equals(double.class) )
            		values.put(fieldName, (Double) fieldValue);
            	else if( fieldType.equals(Float.class) || fieldType.equals(float.class) )
            		values.put(fieldName, (Float) fieldValue);
            	else if( fieldType.equals(Boolean.class) || fieldType.equals(boolean.class) ){
            		String boolStr = String.valueOf(fieldValue);
            		if( String.valueOf(fieldValue).equals("0") )
            			boolStr = "false";
            		else if( String.valueOf(fieldValue).equals("1") )
            			boolStr = "true";
            		values.put(fieldName, Boolean.parseBoolean(boolStr));
            	}
            	else if( fieldType.equals(Byte.class) || fieldType.equals(byte.class) )
            		values.put(fieldName, (Byte) fieldValue);
            	else if( fieldType.equals(Date.class) || fieldType.getName().equals("java.util.Date") ){
            		SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_SIMPLE_FORMAT, Locale.getDefault());
            		values.put(fieldName, formatter.format(((Date) fieldValue)));
                	}
			}
		}
		// The _id value is dropped, so inserts let SQLite assign the key and updates never change
		// it; the where clause must pick the row instead.
		if( values.containsKey(ID_KEY_COLNAME) )
			values.remove(ID_KEY_COLNAME);
		// A row_key that is null or only whitespace gets a fresh value from Util.getUniqueKey(10),
		// while a non-blank one is kept across updates. The null test comes first so getAsString
		// is never reached for a null value.
		if( values.containsKey(ROW_KEY_COLNAME) && (values.get(ROW_KEY_COLNAME)==null || values.getAsString(ROW_KEY_COLNAME).trim().length()<=0) )
			values.put(ROW_KEY_COLNAME, Util.getUniqueKey(10));
		// create_date is filled only on INSERT and only when the field was null; on UPDATE a null
		// create_date stays NULL in the written values.
		if( values.containsKey(CREATE_DATE_COLNAME) && values.get(CREATE_DATE_COLNAME) == null && queryType == QueryType.INSERT )
			values.put(CREATE_DATE_COLNAME, Util.GetCurrentDateTimeString());
		// edit_date and transtamp are overwritten with the current time on each insert and update
		// whenever the class has those fields, whatever the object held.
		if( values.containsKey(EDIT_DATE_COLNAME) )
			values.put(EDIT_DATE_COLNAME, Util.GetCurrentDateTimeString());
		if( values.containsKey(TRANSTAMP_COLNAME) )
			values.put(TRANSTAMP_COLNAME, Util.GetCurrentDateTimeString());
    	if( queryType == QueryType.INSERT ){
    		// The row count goes up only when insert succeeds, because insert returns -1 on failure
    		// instead of throwing.
    		if( db.insert(sqlTableName, null, values) != -1 )
    			result++;
    	}else if( queryType == QueryType.UPDATE ){
    		result = db.update(sqlTableName, values, updateWhereClause, updateWhereArgs);
    	}
    	return result;
	}
	
	//to deal with Java reflections
    private <T> T createInstance(Class<T> clazz) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
	    T instanceToReturn = null;
	
	    Class<?> enclosingClass = clazz.getEnclosingClass();
	    
	    // Top-level and static nested classes need no enclosing instance and are built with the
	    // no-argument constructor directly.
	    if(enclosingClass != null && !Modifier.isStatic(clazz.getModifiers())) // Is it an inner class?
	    {
	        // Inner classes are built from the outside in, so every enclosing class must itself
	        // be creatable this way.
	        Object instanceOfEnclosingClass = createInstance(enclosingClass);
	        Constructor<T> ctor = clazz.getConstructor(enclosingClass);
	        if(ctor != null)
	            instanceToReturn = ctor.newInstance(instanceOfEnclosingClass);
	    
	    }
	    else
	        instanceToReturn = clazz.newInstance();
	
	    return instanceToReturn;
	}

}
