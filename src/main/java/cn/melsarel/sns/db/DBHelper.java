/*
 * Builds the app's local SQLite cache schema through the Android SQLiteOpenHelper lifecycle. When
 * the database file has no stored version yet, the framework calls onCreate. onCreate creates
 * every table with CREATE TABLE IF NOT EXISTS, taking CommonData's statement from CommonDB, and
 * then runs version1 to add columns and clear Diary_My. onUpgrade only logs, so an existing file
 * keeps its tables as they are when VERSION rises. Nothing here opens the database; that happens
 * when a caller first asks the helper for it.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melsarel.sns.util.L;

/**
 * 数据库操作类
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The schema version handed to SQLiteOpenHelper by the two-argument constructor. The framework
	 * compares it with the version stored in the file to decide whether to call onCreate,
	 * onUpgrade or neither.
	 */
	public static final int VERSION = 1;

	private String TAG = "DBHelper";

	// constructor
	public DBHelper(Context context, String name) {
		// Passes the default cursor factory (null) and VERSION, so the name alone chooses the
		// file.
		this(context, name, null, VERSION);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Only records the arguments. The file is opened or created lazily, the first time a
		// readable or writable database is requested.
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The helper records the version only after onCreate returns, so on a new file this logs
		// 0.
		L.d(TAG, "数据库创建:" + db.getVersion());

		// The framework runs onCreate inside one transaction. If any statement here or in version1
		// throws, no table is kept, and onCreate runs again on the next open. Rows inserted
		// without _dataIndex get 999.
		db.execSQL(" CREATE table IF NOT EXISTS PlaySpecialList ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " id INTEGER , " 
				+ " albumName TEXT , "
				+ " minAge INTEGER , "
				+ " maxAge INTEGER , "
				+ " albumDesc TEXT , "
				+ " coverImage TEXT , "
				+ " likeNum INTEGER ," 
				+ " shareNum INTEGER ,"
				+ " commentNum INTEGER ," 
				+ " hasLike INTEGER ,"
				+ " type INTEGER ,"
				+ " coverImageWidth INTEGER , "
				+ " coverImageHeight INTEGER ,"
				+ "_updateTime NUMERIC  ,"
				+ " _dataIndex  INTEGER DEFAULT 999"
				+ "  )");
		
		// Has the same columns and the same 999 default for _dataIndex as PlaySpecialList.
		db.execSQL(" CREATE table IF NOT EXISTS ToySpecialList ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " id INTEGER , " 
				+ " albumName TEXT , "
				+ " minAge INTEGER , "
				+ " maxAge INTEGER , "
				+ " albumDesc TEXT , "
				+ " coverImage TEXT , "
				+ " likeNum INTEGER ," 
				+ " shareNum INTEGER ,"
				+ " commentNum INTEGER ," 
				+ " hasLike INTEGER ,"
				+ " type INTEGER ,"
				+ " coverImageWidth INTEGER , "
				+ " coverImageHeight INTEGER ,"
				+ "_updateTime NUMERIC  ,"
				+ " _dataIndex  INTEGER DEFAULT 999"
				+ "  )" );

		// Diary_Attention, Diary_Play and Diary_My share one column set. version1 adds status to
		// all three, so they stay alike after creation.
		db.execSQL(" CREATE table IF NOT EXISTS Diary_Attention ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " postId INTEGER , " 
				+ " gameId INTEGER , " 
				+ " content TEXT , "
				+ " attachmentType INTEGER , "
				+ " attachment TEXT,"
				+ " pics TEXT ,"
				+ " defaultImg TEXT , "
	    		+ " shareType INTEGER , " 
	    		+ " imageWidth INTEGER , "
	    		+ " imageHeight INTEGER , "
	    		+ " longitude TEXT , "
	    		+ " latitude TEXT , "
	    		+ " loc TEXT , "
	    		+ " diaryWeather TEXT , "
	    		+ " tags TEXT , "
	    		+ " audioPath TEXT , "
				+ " userNickname TEXT , "
				+ " userId INTEGER , "
				+ " hasLike INTEGER , "
				+ " likeNum INTEGER , "
				+ " submitTime NUMERIC ,"
				+ " _updateTime NUMERIC  ,"
				+ " _dataIndex  INTEGER DEFAULT 999"
				+ "  )" );

		// Has the same columns in the same order as Diary_Attention; only the layout of the string
		// differs.
		db.execSQL(" CREATE table IF NOT EXISTS Diary_Play ("
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " 
				+ " postId INTEGER , "
				+ " gameId INTEGER , " 
				+ " content TEXT , " 
				+ " attachmentType INTEGER , "
				+ " attachment TEXT , " 
				+ " pics TEXT ," 
				+ " defaultImg TEXT ,"
				+ " shareType INTEGER , " 
				+ " imageWidth INTEGER , " 
				+ " imageHeight INTEGER , "
				+ " longitude TEXT , " 
				+ " latitude TEXT , " 
				+ " loc TEXT , "
				+ " diaryWeather TEXT , " 
				+ " tags TEXT , " 
				+ " audioPath TEXT , "
				+ " userNickname TEXT , " 
				+ " userId INTEGER , " 
				+ " hasLike INTEGER , "
				+ " likeNum INTEGER , " 
				+ " submitTime NUMERIC   " 
				+",_updateTime NUMERIC "
				+", _dataIndex  INTEGER DEFAULT 999"
				+ " )");
		
		
		// Diary_My also receives the status column in version1, and version1 deletes all of its
		// rows.
		db.execSQL(" CREATE table IF NOT EXISTS Diary_My (" 
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " 
				+ " postId INTEGER , "
				+ " gameId INTEGER , " 
				+ " content TEXT , " 
				+ " attachmentType INTEGER , "
				+ " attachment TEXT , " 
				+ " pics TEXT ," 
				+ " defaultImg TEXT ,"
				+ " shareType INTEGER , " 
				+ " imageWidth INTEGER , " 
				+ " imageHeight INTEGER , "
				+ " longitude TEXT , " 
				+ " latitude TEXT , " 
				+ " loc TEXT , "
				+ " diaryWeather TEXT , " 
				+ " tags TEXT , " 
				+ " audioPath TEXT , "
				+ " userNickname TEXT , " 
				+ " userId INTEGER , " 
				+ " hasLike INTEGER , "
				+ " likeNum INTEGER , " 
				+ " submitTime NUMERIC   " 
				+",_updateTime NUMERIC "
				+", _dataIndex  INTEGER DEFAULT 999"
				+ " )");		
		

		// Unlike the diary tables, _dataIndex here has no default, so rows inserted without it
		// hold NULL.
		db.execSQL(" CREATE table IF NOT EXISTS BabyInfo (" 
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "  id INTEGER,"
				+ "babySex INTEGER,"
				+ "babyBirthday TEXT,"
				+ "babyNickname TEXT , " 
				+ "babyImpressions TEXT,"
				+ "userId INTEGER,"
				+ "babyRelationName TEXT " 
				+",_updateTime NUMERIC " 
				+" , _dataIndex  INTEGER "
				+ ")");

		// Diary_Comments and Diary_Like have neither _updateTime nor _dataIndex.
		db.execSQL(" CREATE table IF NOT EXISTS Diary_Comments (" 
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " 
				+ " postId INTEGER , "
				+ " message TEXT ," 
				+ " userId INTEGER ,"
				+ " userNick TEXT ,"
				+ " submitTime NUMERIC ,"
				+" id INTEGER" 
				+ ")");

		db.execSQL(" CREATE table IF NOT EXISTS Diary_Like ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ " postId INTEGER ,"
				+ " nickname TEXT ,"
				+ " userId INTEGER"
				+ ")");

		//create TABLE CommonData
		db.execSQL(CommonDB.CREATE_COMMON);

		// friendInfo has two separate id columns, _userId and userId, plus _updateTime but no
		// _dataIndex.
		db.execSQL(" CREATE table IF NOT EXISTS friendInfo (" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
				" _userId INTEGER , " + 
				" userId INTEGER , " + 
				" nickName TEXT , " +
				" sign TEXT , " + 
				" sex INTEGER , " +
				" friendship INTEGER , " + 
				" friendType INTEGER , " + 
				" country TEXT , " +
				" city TEXT , " + 
				" province TEXT , " + 
				" safflowerNum INTEGER , "+
				" experience INTEGER  " + 
				" , _updateTime  NUMERIC " +
				")");

		// game declares _dataIndex and _updateTime as NUMERIC, after submitTime. SQLite types
		// columns by affinity, so these columns still accept integer values.
		db.execSQL(" CREATE table IF NOT EXISTS game (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " + " id INTEGER , " + " title TEXT , "
				+ " tag TEXT , " + " gameType INTEGER , " + " categoryType INTEGER , " + " pic TEXT , " + " picIcon TEXT , " + " maxAge INTEGER , "
				+ " minAge INTEGER , " + " content TEXT , " + " preConditions TEXT , " + " comeFrom TEXT , " + " imageWidth INTEGER , "
				+ " imageHeight INTEGER , " + " hasLike INTEGER , " + " likeNum INTEGER , " + " commentCount INTEGER , " + " submitTime NUMERIC  "
				+ "," + "  _dataIndex NUMERIC  " + "," + "  _updateTime NUMERIC  " + "   )");

		// GameTutorial and MyGameTutorial have identical columns, except that MyGameTutorial adds
		// userId at the end. In both, _updateTime and submitTime are INTEGER rather than NUMERIC.
		db.execSQL(" CREATE table IF NOT EXISTS GameTutorial (" 
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "id INTEGER," 
				+ "title TEXT," 
				+ "summarize TEXT," 
				+ "minAge INTEGER," 
				+ "maxAge INTEGER,"
				+ "coverImage TEXT," 
				+ "latitude TEXT," 
				+ "longitude TEXT,"
				+ "coverImageWidth INTEGER," 
				+ "converImageHeight INTEGER,"
				+ "favoriteNum INTEGER," 
				+ "hasProps INTEGER," 
				+ "relationPostNum INTEGER,"
				+ "talentId INTEGER," 
				+ "talentNickName TEXT," 
				+ "talentHeadImage TEXT,"
				+ "gameTutorialType INTEGER," 
				+ "province TEXT," 
				+ "city TEXT," 
				+ "commentNum INTEGER,"
				+ "shareNum INTEGER," 
				+ "hasLike INTEGER," 
				+ "visitNum INTEGER," 
				+ "pics TEXT,"
				+ "ability TEXT," 
				+ "category TEXT, " 
				+ "_dataIndex INTEGER," 
				+ "_updateTime INTEGER,"
	    		+ "submitTime INTEGER"
				+")" );

		db.execSQL(" CREATE table IF NOT EXISTS MyGameTutorial (" 
				+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "id INTEGER," 
				+ "title TEXT," 
				+ "summarize TEXT," 
				+ "minAge INTEGER," 
				+ "maxAge INTEGER,"
				+ "coverImage TEXT," 
				+ "latitude TEXT," 
				+ "longitude TEXT,"
				+ "coverImageWidth INTEGER," 
				+ "converImageHeight INTEGER,"
				+ "favoriteNum INTEGER," 
				+ "hasProps INTEGER," 
				+ "relationPostNum INTEGER,"
				+ "talentId INTEGER," 
				+ "talentNickName TEXT," 
				+ "talentHeadImage TEXT,"
				+ "gameTutorialType INTEGER," 
				+ "province TEXT," 
				+ "city TEXT," 
				+ "commentNum INTEGER,"
				+ "shareNum INTEGER," 
				+ "hasLike INTEGER," 
				+ "visitNum INTEGER," 
				+ "pics TEXT,"
				+ "ability TEXT," 
				+ "category TEXT, " 
				+ "_dataIndex INTEGER," 
				+ "_updateTime INTEGER,"
	    		+ "submitTime INTEGER,"
	    		+ "userId INTEGER"
				+")" );
		
		// GropuList gives _dataIndex no default, and both it and _updateTime are INTEGER; userId
		// is the last column.
		db.execSQL(" CREATE table IF NOT EXISTS GropuList ("
				   + "  _id INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "groupId INTEGER, "
					+ "groupName Text,"
					+ "createUser INTEGER, "
					+ "memberIds TEXT ,"
					+"memberNum INTEGER,"
					+ "_dataIndex INTEGER"
					+",_updateTime INTEGER"
					+" ,"
					+"userId INTEGER"
					+ ")");

		// Here the time column is spelled _updatetime. SQLite matches column names without regard
		// to case, so a query naming _updateTime still reaches it.
		db.execSQL(" CREATE table IF NOT EXISTS MyFriendInfo (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " + " _userId INTEGER , "
				+ " friendUserId INTEGER , " + " friendNickname TEXT , " + " headImgUrl TEXT , " + " friendType INTEGER , "
				+ " _updatetime NUMERIC" + ", _dataIndex  INTEGER     " + " )");

		// Organize_List and My_Organize_List have the same columns, except that My_Organize_List
		// places userId after hasJoin. In both, latitude and longitude are INTEGER, unlike the
		// TEXT columns of the diary tables.
		db.execSQL(" CREATE table IF NOT EXISTS Organize_List (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT ,  " + "activityTitle TEXT ,themeImg TEXT ,themeImageHeight  INTEGER , themeImageWidth INTEGER, activityId INTEGER, latitude INTEGER,longitude INTEGER,publicType INTEGER,createUser INTEGER,deadline INTEGER,activityTime INTEGER,distance INTEGER,joinNum TEXT,activityAddress TEXT,activityInfo TEXT,relationGameId TEXT,createUserNick TEXT,activityPics TEXT,_dataIndex INTEGER,_updateTime INTEGER,status INTEGER,hasJoin INTEGER,activityType INTEGER,activityCustomStr TEXT,joinLimitNum INTEGER,activityCosts INTEGER,minAge INTEGER,maxAge INTEGER" + ")");

		// 创建My_Organize_List表
		db.execSQL(" CREATE table IF NOT EXISTS My_Organize_List (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT ,  " + "activityTitle TEXT ,themeImg TEXT ,themeImageHeight  INTEGER , themeImageWidth INTEGER, activityId INTEGER, latitude INTEGER,longitude INTEGER,publicType INTEGER,createUser INTEGER,deadline INTEGER,activityTime INTEGER,distance INTEGER,joinNum TEXT,activityAddress TEXT,activityInfo TEXT,relationGameId TEXT,createUserNick TEXT,activityPics TEXT,_dataIndex INTEGER,_updateTime INTEGER,status INTEGER,hasJoin INTEGER,userId INTEGER,activityType INTEGER,activityCustomStr TEXT,joinLimitNum INTEGER,activityCosts INTEGER,minAge INTEGER,maxAge INTEGER" + ")");

		// 创建PushMessage表(保存消息推送的内容)
		db.execSQL(" CREATE table IF NOT EXISTS pushMessage (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  " + " addTime NUMERIC  , "
				+ " msgType INTEGER , " + " content TEXT , " + " param TEXT , " + " uid INTEGER   " + " )");

		// Talent is created without signInfo; version1 adds it as a TEXT column.
		db.execSQL(" CREATE table IF NOT EXISTS Talent (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT , talentId INTEGER, nickName Text,"
				+ "fansNum INTEGER, favoriteNum INTEGER, visitNum INTEGER, spaceVisitNum INTEGER, talentHeadImg Text,talentSpaceImg Text,followed INTEGER,userId INTEGER," + "_dataIndex INTEGER"
				+ ",_updateTime INTEGER)");

		    // Like the diary tables, TheFriendDynamic gives _dataIndex a default of 999.
		    db.execSQL(" CREATE table IF NOT EXISTS TheFriendDynamic (" +
					"  _id INTEGER PRIMARY KEY AUTOINCREMENT,"+
					" feedId INTEGER , " +
					" userId INTEGER , " +
					" content TEXT , " +
					" friendUserId INTEGER , " +
					" friendNick TEXT," +
					" pics TEXT ," +
					" link TEXT , " +
					" shareType INTEGER, " +
					" eventType INTEGER , " +
					" relationId INTEGER , " +
					" hasLike INTEGER , " +
					" status INTEGER , " +
					" addTimeline NUMERIC ," +
					"_updateTime NUMERIC  ,"+
					" _dataIndex  INTEGER DEFAULT 999"
					 +"  )");

		// In Titbits, _dataIndex has no default, and status, submitTime and _updateTime are
		// INTEGER.
		db.execSQL(" CREATE table IF NOT EXISTS Titbits (" + "  _id INTEGER PRIMARY KEY AUTOINCREMENT , sidelightsId INTEGER,activityId INTEGER,userId INTEGER,userNick TEXT,note TEXT,weather TEXT,attachmentType INTEGER,address TEXT,longitude INTEGER,latitude INTEGER,ext TEXT,pics TEXT,defaultImg TEXT,imageWidth INTEGER,imageHeight INTEGER"
				+ "," + " status INTEGER, submitTime INTEGER" + ",_dataIndex INTEGER" + ",_updateTime INTEGER" + ")");

		// Must run after all the CREATE statements, because ALTER TABLE needs the tables to exist.
		// None of the added columns are defined above, so ADD COLUMN does not collide with an
		// existing name.
		version1(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the old version and changes no table, so a device moving to a higher VERSION
		// keeps its earlier layout.
		L.d(TAG, "数据库升级:" + oldVersion);
	}
	
	/**
	 * Adds status to the three diary tables and signInfo to Talent, then deletes all rows of
	 * Diary_My. In this file it is called only from onCreate.
	 */
	private void version1(SQLiteDatabase db){
		db.execSQL("ALTER TABLE Diary_My ADD COLUMN status integer");
		db.execSQL("ALTER TABLE Diary_Attention ADD COLUMN status integer");
		db.execSQL("ALTER TABLE Diary_Play ADD COLUMN status integer");
		db.execSQL("ALTER TABLE Talent ADD COLUMN signInfo TEXT");
		db.execSQL("delete from Diary_My");
	}

}
