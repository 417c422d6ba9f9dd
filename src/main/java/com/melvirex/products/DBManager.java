package com.melvirex.products;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melvirex.products.se.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Serves a prebuilt SQLite file shipped in assets rather than one built by SQL. Each query method
 * ends with close(), so openDataBase() must be called before every query; getProduct and
 * AvailableColors do this themselves.
 */
public class DBManager extends SQLiteOpenHelper {
 
    //The Android's default system path of your application database.
    private final String DB_PATH;
    private static final String DB_NAME = "MelvirexDatabase.sqlite";
 
    /**
     * Raising this number makes the helper call onUpgrade on devices holding an older copy, which
     * deletes it and copies the asset again. This is how a new asset database reaches installed
     * apps.
     */
    public static final int DB_VERSION=31;	
    private SQLiteDatabase myDataBase; 
 
    /* You need to instanciate this class in order to use it */
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DBManager(Context context) {
    	super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        // The directory where the helper and deleteDatabase keep DB_NAME.
        DB_PATH=myContext.getDatabasePath(DB_NAME).getParent() + "/";
    }	

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException {
    	// A missing or unopenable file counts as absent and is copied from assets.
    	boolean dbExist = checkDataBase();
    	if(dbExist){
    		//database already exists
    		this.getWritableDatabase();
    	} else{
    		//By calling this method and empty database will be created into the default system path of your application
    		//so we are gonna be able to overwrite that database with our database.
    		this.getReadableDatabase();
    		try {
    			copyDataBase();
    		} catch (IOException e) {
        		// Turned into an Error, so a failed first copy stops the app rather than leaving
        		// an empty database behind.
        		throw new Error("Error copying database");
        	}
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
    	SQLiteDatabase checkDB = null;
    	try {
    		String myPath = DB_PATH + DB_NAME;
    		// Throws SQLiteException when the file does not exist, which leaves checkDB null and
    		// yields false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	} catch(SQLiteException e){}
    	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null;
    }
 
    //Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
    //This is done by transferring byte stream.
    private void copyDataBase() throws IOException {
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	// Overwrites any file already at this path.
    	OutputStream myOutput = new FileOutputStream(outFileName);
  
    	byte[] buffer = new byte[1024];
    	int length;
    	Log.i("DB Manager","Copying database, version is " + DB_VERSION);
    	// Copies in 1024-byte chunks until read reports end of stream (-1).
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
  
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
	
    /* Open the database */
    public void openDataBase() throws SQLException { 
        //Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
    }
 
    @Override
  	public synchronized void close() {
  	    if(myDataBase != null)
  		    myDataBase.close();
  	    super.close();
 	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	/* you must not modify this. You can alter the database used on runtime 
	* by defining a higher version on constructor, upon opening the database
	*/
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The copy only runs if the delete succeeded. A copy failure becomes an Error, as in
		// createDataBase, rather than leaving no database behind.
		if (newVersion > oldVersion) {
			if (myContext.deleteDatabase(DB_NAME)) {
				try {
					copyDataBase();
				} 
				catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
			else {
				Log.i("DBManager_Delete_DB", "failed");
			}
		}
	}
 
	/*querys*/
	public ArrayList<Product> getProducts(){
		// Only preferred attribute rows, sorted by ZVALUE. The column order must match the Product
		// constructor's arguments; columns 13 to 17 become true for any value above 0.
		Cursor elm = myDataBase.query("ZPRODUCTATTRIBUTES", 
		new String[] {"_id","ZDESCRIPTION2","ZDESCRIPTIONALLPRODUCTS","ZVALUE",
		"ZCOLOURVARIANTS","ZPRODUCTDETAILS","ZGROSSDEPTH","ZITEMSPERCOLLI","ZCOLORTEXT",
		"ZTITLE","ZPRODUCTFILAMENT","ZVARYINGFEATURE","ZPRODUCTTYPE",
		"ZFDA","ZGLASS","ZSWAN","ZRECYCLE","ZVEC500","ZANGLEIMAGES"}
		,"ZPREFERRED = '1'",null,null,null,"ZVALUE");
		ArrayList<Product> products=new ArrayList<Product>();
		while (elm.moveToNext()) {
			products.add(new Product(
				elm.getInt(0), //ID
				elm.getString(1), //DESCRIPTION2
				elm.getString(2), //DESCRIPTIONALLPRODUCTS
				elm.getString(3), //VALUE
				elm.getString(4), //COLOURVARIANTS
				elm.getString(5), //PRODUCTDETAILS
				elm.getString(6), //GROSSDEPTH
				elm.getString(7),
				elm.getString(8),
				elm.getString(9),
				elm.getString(10),
				elm.getString(11),
				elm.getString(12),
				elm.getInt(13)>0,
				elm.getInt(14)>0,
				elm.getInt(15)>0,
				elm.getInt(16)>0,
				elm.getInt(17)>0,
				elm.getString(18) //ANGLEIMAGES
			));
		}
		elm.close();
		close();
		return products;
	}
	
	/**
	 * criterias needs at least three non-null entries. An empty string turns that filter off.
	 */
	public ArrayList<Product> getProducts(String[] criterias){
		//criterias[0] searchTerm
		//criterias[1] category
		//criterias[2] group - sub category
		
		String sqlQuery="SELECT ZProduct._id, " + 
		"ZPRODUCTATTRIBUTES.ZDESCRIPTION2, " + 
		"ZPRODUCTATTRIBUTES.ZDESCRIPTIONALLPRODUCTS, " + 
		"ZPRODUCTATTRIBUTES.ZVALUE, " + 
		"ZPRODUCTATTRIBUTES.ZCOLOURVARIANTS, "+ 
		"ZPRODUCTATTRIBUTES.ZPRODUCTDETAILS, " + 
		"ZPRODUCTATTRIBUTES.ZGROSSDEPTH, " + 
		"ZPRODUCTATTRIBUTES.ZITEMSPERCOLLI, " + 
		"ZPRODUCTATTRIBUTES.ZCOLORTEXT, " + 
		"ZPRODUCTATTRIBUTES.ZTITLE, " + 
		"ZPRODUCTATTRIBUTES.ZPRODUCTFILAMENT, " + 
		"ZPRODUCTATTRIBUTES.ZVARYINGFEATURE, " + 
		"ZPRODUCTATTRIBUTES.ZPRODUCTTYPE, " + 
		"ZPRODUCTATTRIBUTES.ZFDA, " + 
		"ZPRODUCTATTRIBUTES.ZGLASS, " + 
		"ZPRODUCTATTRIBUTES.ZSWAN, " + 
		"ZPRODUCTATTRIBUTES.ZRECYCLE, " + 
		"ZPRODUCTATTRIBUTES.ZVEC500, " + 
		"ZPRODUCTATTRIBUTES.ZANGLEIMAGES " + 
		ProductsSQLString();

		sqlQuery=sqlQuery + ProductsExtraSQL(criterias[0], criterias[1], criterias[2]);

		Cursor elm = myDataBase.rawQuery(sqlQuery, null);
		ArrayList<Product> products=new ArrayList<Product>();
		while (elm.moveToNext()) {
			products.add(new Product(
				elm.getInt(0), //ID
				elm.getString(1), //DESCRIPTION2
				elm.getString(2), //DESCRIPTIONALLPRODUCTS
				elm.getString(3), //VALUE
				elm.getString(4), //COLOURVARIANTS
				elm.getString(5), //PRODUCTDETAILS
				elm.getString(6), //GROSSDEPTH
				elm.getString(7), //ITEMSPERCOLLI
				elm.getString(8), //COLORTEXT
				elm.getString(9), //TITLE
				elm.getString(10), //PRODUCTFILAMENT
				elm.getString(11), //VARYINGFEATURE
				elm.getString(12), //PRODUCTTYPE
				elm.getInt(13)>0, //FDA
				elm.getInt(14)>0, //GLASS
				elm.getInt(15)>0, //SWAN
				elm.getInt(16)>0, //RECYCLE
				elm.getInt(17)>0, //VEC500
				elm.getString(18) //ANGLEIMAGES
			));			
		}
		elm.close();
		close();
		return products;
	}
	
	/**
	 * The inner joins drop any product whose group, attribute or sector row is missing. Shared by
	 * the list and count queries so both cover the same rows.
	 */
	public static StringBuilder ProductsSQLString() {
		StringBuilder sqlQuery=new StringBuilder();
		sqlQuery.append(" FROM ZGROUP");
		sqlQuery.append(" INNER JOIN ZProduct ON ZProduct.ZGroup = ZGROUP._id");
		sqlQuery.append(" INNER JOIN ZPRODUCTATTRIBUTES ON ZPRODUCTATTRIBUTES.ZPRODUCT = ZPRODUCT._id");
		sqlQuery.append(" INNER JOIN ZSECTOR ON ZSECTOR._id = ZGROUP.ZSECTOR");
		return sqlQuery;
	}
	
	public StringBuilder ProductsExtraSQL(String searchTerm, String sectorFilter, String groupFilter) {
		StringBuilder sqlQuery = new StringBuilder();

		//search term filter
		if (!searchTerm.equals("")) {
			// quotes are doubled so the term stays inside the SQL string literal
			String escapedTerm = searchTerm.replace("'", "''");
			// A term that is a key of the color map searches by exact color text instead of by
			// name and number.
			boolean notSearchingForColor = !new Helper().colorMap(myContext,true).containsKey(searchTerm);
			if (notSearchingForColor) {
				// search text in name and number
				sqlQuery.append(" AND (ZDESCRIPTION2 LIKE '%" + escapedTerm + "%' OR ZVALUE LIKE '%" + escapedTerm + "%')");
			} else {
				// search for matching color
				sqlQuery.append(" WHERE ZCOLORTEXT = '" + escapedTerm.substring(0,1).toUpperCase() + escapedTerm.substring(1).toLowerCase() + "'");		
			}
		} else {
        	// filter to get only preferred product attributes
			sqlQuery.append(" WHERE ZPRODUCTATTRIBUTES.ZPREFERRED = '1'");
		}
		
		// segment filter querytext
		if (!sectorFilter.equals("")) {
			// sqlEscapeString wraps the value in quotes and doubles any quotes inside it.
			sqlQuery.append(" AND ZSECTOR._id = " + DatabaseUtils.sqlEscapeString(sectorFilter));			
		}

		// group filter
		if (!groupFilter.equals("") && 
				!groupFilter.equals(myContext.getString(R.string.finder_allGroups)) &&
				!groupFilter.equals("0")) 
		{
			String quotedGroup = DatabaseUtils.sqlEscapeString(groupFilter);
			// Without wildcards LIKE acts as a match ignoring ASCII case, checked against either
			// group id column.
			sqlQuery.append(" AND (ZGROUP.ZALLGROUPID like " + quotedGroup +
				" OR ZGROUP.ZGROUPID like " + quotedGroup + ")");		
		}

		// Must stay last, after every filter has been appended.
		sqlQuery.append(" ORDER BY ZPRODUCTATTRIBUTES.ZVALUE");
		return sqlQuery;
	}
	
	public int getProductsCount(String searchTerm,String sectorFilter,String groupFilter){
		// Uses the same FROM and filters as getProducts(criterias), so the count equals that
		// list's size.
		String sqlQuery="SELECT COUNT(ZGROUP._id) ";
		sqlQuery=sqlQuery+ProductsSQLString();
		sqlQuery=sqlQuery+ProductsExtraSQL(searchTerm, sectorFilter, groupFilter);
		Cursor elm = myDataBase.rawQuery(sqlQuery, null);
		// COUNT always returns exactly one row, so moveToFirst needs no check.
		elm.moveToFirst();
		int searchTermCount=elm.getInt(0);
		elm.close();
		close();
		return searchTermCount;
	}
	
	public Product getProduct(String productID,String sectorId){
		openDataBase();
		String sqlQuery="SELECT ZProduct._id, " + 
		"ZPRODUCTATTRIBUTES.ZDESCRIPTION2, " + 
		"ZPRODUCTATTRIBUTES.ZDESCRIPTIONALLPRODUCTS, " + 
		"ZPRODUCTATTRIBUTES.ZVALUE, " + 
		"ZPRODUCTATTRIBUTES.ZCOLOURVARIANTS, "+ 
		"ZPRODUCTATTRIBUTES.ZPRODUCTDETAILS, " + 
		"ZPRODUCTATTRIBUTES.ZGROSSDEPTH, " + 
		"ZPRODUCTATTRIBUTES.ZITEMSPERCOLLI, " + 
		"ZPRODUCTATTRIBUTES.ZCOLORTEXT, " + 
		"ZPRODUCTATTRIBUTES.ZTITLE, " + 
		"ZPRODUCTATTRIBUTES.ZPRODUCTFILAMENT, " + 
		"ZPRODUCTATTRIBUTES.ZVARYINGFEATURE, " + 
		"ZPRODUCTATTRIBUTES.ZPRODUCTTYPE, " + 
		"ZPRODUCTATTRIBUTES.ZFDA, " + 
		"ZPRODUCTATTRIBUTES.ZGLASS, " + 
		"ZPRODUCTATTRIBUTES.ZSWAN, " + 
		"ZPRODUCTATTRIBUTES.ZRECYCLE, " + 
		"ZPRODUCTATTRIBUTES.ZVEC500, " + 
		"ZPRODUCTATTRIBUTES.ZANGLEIMAGES " + 
		ProductsSQLString();
		
		// productID is bound with LIKE, so any % or _ in it act as wildcards. Only the first
		// matching row is used.
		sqlQuery=sqlQuery + " WHERE ZProductAttributes.ZVALUE LIKE ?"; 
		sqlQuery=sqlQuery + " AND ZSector._id = ?";
				
		Cursor elm = myDataBase.rawQuery(sqlQuery,new String[] {productID, sectorId});
		Product product;
		
		if (elm.moveToFirst()) {
			product=new Product(
				elm.getInt(0), //ID
				elm.getString(1), //DESCRIPTION2
				elm.getString(2), //DESCRIPTIONALLPRODUCTS
				elm.getString(3), //VALUE
				elm.getString(4), //COLOURVARIANTS
				elm.getString(5), //PRODUCTDETAILS
				elm.getString(6), //GROSSDEPTH
				elm.getString(7), //ITEMSPERCOLLI
				elm.getString(8), //COLORTEXT
				elm.getString(9), //TITLE
				elm.getString(10), //PRODUCTFILAMENT
				elm.getString(11), //VARYINGFEATURE
				elm.getString(12), //PRODUCTTYPE
				elm.getInt(13)>0, //FDA
				elm.getInt(14)>0, //GLASS
				elm.getInt(15)>0, //SWAN
				elm.getInt(16)>0, //RECYCLE
				elm.getInt(17)>0, //VEC500
				elm.getString(18) //ANGLEIMAGES
			);
		}
		else {
			// A missing product yields EmptyProduct, never null.
			product = ProductFactory.EmptyProduct;
		}
		elm.close();
		close();
		return product;
	}
	
	public ArrayList<Sector> getSectors(){
		Cursor elm = myDataBase.query("ZSECTOR",new String[] {"_id","ZSECTORID","ZLANGUAGE","ZNAME"},null,null,null,null,"ZSECTORID");
		
		// One slot per display position, 0 to 6, however few rows there are.
		Sector[] sectors = new Sector[sectorOrder.values().length];
		while (elm.moveToNext()) {
            int indexOfSector =0;

            // place each sector at its display position
            switch(elm.getInt(1)) {
                case 5755: indexOfSector = sectorOrder.Healthcare.getCode();
                    break;
                case 5756: indexOfSector = sectorOrder.FoodAndBeverages.getCode();
                    break;
                case 5772: indexOfSector = sectorOrder.Transport.getCode();
                    break;
                case 5773: indexOfSector = sectorOrder.KitchensAndRestaurants.getCode();
                    break;
                case 5774: indexOfSector = sectorOrder.RetailAndSupermarkets.getCode();
                    break;
                case 5779: indexOfSector = sectorOrder.EducationAndLocalAuthorities.getCode();
                    break;
                case 7257: indexOfSector = sectorOrder.AllProducts.getCode();
                    break;
            }
			sectors[indexOfSector]=new Sector(elm.getInt(0),elm.getInt(1),elm.getString(2),elm.getString(3));
		}
		elm.close();
		close();
		ArrayList<Sector> sectorList = new ArrayList<Sector>(Arrays.asList(sectors));
		// Removes the slots left null when fewer rows than positions were filled.
		sectorList.removeAll(Arrays.asList("",null));
		
		return sectorList;
	}
	
	public ArrayList<Group> getGroups(int sectorId){
		// Rows whose ZGROUPID is in this list are left out of the result.
		String excludeKitsGroup=" AND ZGROUPID NOT IN (9097,9071,9098,9096,9072,9064)";
		
		Cursor elm = myDataBase.query("ZGROUP",new String[] {"_id","ZGROUPID","ZALLGROUPID","ZNAME","ZSECTOR"},"ZSECTOR = " + sectorId+excludeKitsGroup,null,null,null,null);
		// One slot per display position, from 0 (All) to 11 (Kits), however few rows there are.
		Group[] groups = new Group[groupOrder.values().length];
		
		while (elm.moveToNext()) {
			int indexOfGroup=0;
            // place each group at its display position
            switch(elm.getInt(1)) {
                case 5990: indexOfGroup = groupOrder.SqueegeesAndScrapers.getCode();
                    break;
                case 5992: indexOfGroup = groupOrder.ShovelsAndScoops.getCode();
                    break;
                case 5995: indexOfGroup = groupOrder.WallBracketsAndBuckets.getCode();
                    break;
                case 5996: indexOfGroup = groupOrder.DustPanSetsAndDusters.getCode();
                    break;
                case 7290: indexOfGroup = groupOrder.MopFramesAndHolders.getCode();
                    break;
                case 7735: indexOfGroup = groupOrder.MopsAndCloths.getCode();
                    break;
                case 7743: indexOfGroup = groupOrder.Handles.getCode();
                    break;
                case 7820: indexOfGroup = groupOrder.Brushes.getCode();
                    break;
                case 7841: indexOfGroup = groupOrder.FoamingEquipmentAndWaterGuns.getCode();
                    break;
                case 7876: indexOfGroup = groupOrder.CleaningTrolleys.getCode();
                    break;
                case 9064: indexOfGroup = groupOrder.Kits.getCode();
                    break;
            }
			groups[indexOfGroup]=new Group(elm.getInt(0),elm.getInt(1),elm.getInt(2),elm.getString(3),elm.getInt(4));
		}
		elm.close();
		close();
		ArrayList<Group> groupList=new ArrayList<Group>(Arrays.asList(groups));
		// Removes positions that no group filled.
		groupList.removeAll(Arrays.asList("",null));
		
		return groupList;
	}
	
	/**
	 * Runs one query per id and keeps only its first row; ids with no row are skipped. With
	 * findName, the lowercased color text maps to the color code, otherwise the code maps to the
	 * text. A later duplicate key overwrites an earlier one.
	 */
	public HashMap<String,String> AvailableColors(int[] colorIds, boolean findName){
		HashMap<String,String> availableColors = new HashMap<String,String>(0);
		String sqlQuery_tmpl ="SELECT ZCOLORTEXT, ZCOLOUR FROM ZPRODUCTATTRIBUTES WHERE ZCOLOUR = ";
		
		openDataBase();
		for (int color:colorIds){
			Cursor elm = myDataBase.rawQuery(sqlQuery_tmpl+color,null);
			if (elm.moveToFirst()) {
				//Text String as Key
				if (findName) {
					availableColors.put(elm.getString(0).toLowerCase(),Helper.getColorCodeFromColorCodeText(elm.getString(1)));
				} else { //Color code as Key
					availableColors.put(Helper.getColorCodeFromColorCodeText(elm.getString(1)),elm.getString(0));
				}
			}
			elm.close();
		}
		close();
		return availableColors;
	}

    // Display position of each group
    private enum groupOrder {
		All (0),
        Brushes (1),
        SqueegeesAndScrapers (2),
        Handles (3),
        WallBracketsAndBuckets (4),
        ShovelsAndScoops (5),
        FoamingEquipmentAndWaterGuns (6),
        MopsAndCloths (7),
        MopFramesAndHolders (8),
        DustPanSetsAndDusters (9),
        CleaningTrolleys (10),
        Kits (11);

        private int _orderId;

        groupOrder(int orderId) {
            _orderId = orderId;
        }

        public int getCode() {
            return _orderId;
        }
	}

    // Display position of each sector
	private enum sectorOrder {
		AllProducts (0),
		FoodAndBeverages (1),
		KitchensAndRestaurants (2),
		Healthcare (3),
		EducationAndLocalAuthorities (4),
		RetailAndSupermarkets (5),
		Transport (6);

        private int _orderId;

        sectorOrder(int orderId) {
            _orderId = orderId;
        }

        public int getCode() {
            return _orderId;
        }
	}
}
