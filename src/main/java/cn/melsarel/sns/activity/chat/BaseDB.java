/*
 * Builds and runs SQLite statements from a class's declared fields using reflection. createTable
 * maps each Long/long, String, Double/double/Float/float, Integer/int and Date field to a column
 * type and skips names listed in filterFiled. It adds an autoincrement _id column and an
 * _insertTime column that defaults to local time, then creates one index for each field listed in
 * indexFiled. insertPojo reads the same kinds of fields from an object and issues a parameterised
 * insert, so its filter has to leave only columns the table really has. dropTable removes the
 * table when it exists.
 */
package cn.melsarel.sns.activity.chat;

import android.database.sqlite.SQLiteDatabase;

import cn.melsarel.sns.util.L;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BaseDB {
	
	final String TAG ="BaseDB" ;
	
	public String sql_inert = null;
	
	/**
	 * A null db or name is only logged. IF EXISTS makes dropping an absent table a no-op.
	 */
	public synchronized void dropTable(SQLiteDatabase db ,String tablename){
		
		if(db==null||tablename==null){
			L.d("BaseDB.dropTable","传值为空");
			return ;
		}
		
		db.execSQL(" DROP TABLE  if  exists   " +  tablename   );
		L.d("BaseDB.dropTable","删除表成功");
		
	}
	public synchronized void createTable(SQLiteDatabase db,final String tablename ,Class pojo ,String[] filterFiled ,String[] indexFiled){
		if(db==null||tablename==null){
			L.d("BaseDB.createTable","传值为空");
			return ;
		}
	
			// The table name is concatenated into the SQL, so it must be a valid identifier.
			StringBuffer sql = new StringBuffer( " CREATE table IF NOT EXISTS " + tablename + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		
			Field[] fields = pojo.getDeclaredFields();
			int sumFiled = 0 ;
			List<String> indexFiledList  = new ArrayList<String>() ;
			// binarySearch below needs sorted arrays
			if(filterFiled!=null){
				// The sort happens in place, so the caller's arrays come back reordered.
				Arrays.sort(filterFiled) ;
			}
			if(indexFiled!=null){
				Arrays.sort(indexFiled) ;
			}
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
				String name = field.getName();
				// Names are matched case-sensitively. Because of the continue, a filtered field is
				// never indexed even when it is also listed in indexFiled.
				if(filterFiled!=null&&filterFiled.length>0&&Arrays.binarySearch(filterFiled, name)>=0){
					 continue ;
				}
				if(indexFiled!=null&&indexFiled.length>0&&Arrays.binarySearch(indexFiled, name)>=0){
					indexFiledList.add(name);
				}
				// Fields of any other type, such as boolean or object fields, get no column. For
				// example, fields String content, long time and boolean flag append "content TEXT
				// ,time NUMERIC ," and give sumFiled 2.
				if(field.getType().equals(Long.class)||field.getType().equals(long.class)){
					sql.append(name+" NUMERIC ,");
					sumFiled++ ;
				}else if(field.getType().equals(String.class)){
					sql.append(name+" TEXT ,");
					sumFiled++ ;
				}else if(field.getType().equals(Double.class)||field.getType().equals(double.class)||
						field.getType().equals(Float.class)||field.getType().equals(float.class)){
					sql.append(name+" REAL ,");
					sumFiled++ ;
				}else if(field.getType().equals(Integer.class) || field.getType().equals(int.class)){
					sql.append(name+" INTEGER ,");
					sumFiled++ ;
				}else if(field.getType().equals(Date.class) ){
					sql.append(name+" timestamp  ,");
					sumFiled++ ;
				}
			}
			// When no field maps to a column, neither the table nor any index is created.
			if(sumFiled<=0){
				L.d(TAG,"创建表失败："+tablename);
				return ;
			}
			
			// Every column appended above ends with a comma, so this final column closes the list
			// cleanly.
			sql.append(" _insertTime TIMESTAMP default (datetime('now', 'localtime')) ) ");
			
		
			L.d(TAG,"创建表："+sql);
			db.execSQL(sql.toString());
			
			L.d(TAG,"创建表成功："+sql.toString());
			
			for(int i=0 ;i<indexFiledList.size();i++){
				String name = indexFiledList.get(i);
				// Each index is named tablename_field; for example, table t and field x give index
				// t_x on t(x).
				db.execSQL("create index if not exists  "+tablename+"_"+name+" on "+tablename+"("+name+")" );
			}
				
	}
	/**
	 * Only fields declared on the item's own class are read; inherited fields are ignored. A null
	 * db, name or item is only logged.
	 */
	public void insertPojo( SQLiteDatabase db,String tablename , Object item,String[] filterFiled  ){
		if(db==null||tablename==null||item==null  ){
			L.d("BaseDB.insert","传值为空");
			return ;
		}
		Field[] fields = item.getClass().getDeclaredFields();
		
		List<Object> values = new ArrayList<Object>() ; 
		
		StringBuffer sql_field= new StringBuffer(""); 
		
		StringBuffer sql_mark= new StringBuffer(""); 
		
		if(filterFiled!=null){
			Arrays.sort(filterFiled) ;
		}
		
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			String name = field.getName();
			
			// Unlike createTable, there is no length check here, but an empty filter simply
			// matches nothing.
			if((filterFiled!=null&&Arrays.binarySearch(filterFiled, name)>=0)){
				continue ;
			}
			// These are the same types createTable turns into columns, so with matching filters
			// the insert names exactly the created columns.
			if(field.getType().equals(Long.class)||field.getType().equals(long.class)||
					field.getType().equals(String.class)|| 
					field.getType().equals(Double.class)||field.getType().equals(double.class)||
							field.getType().equals(Float.class)||field.getType().equals(float.class)||
									field.getType().equals(Integer.class) || field.getType().equals(int.class)||
					field.getType().equals(Integer.class) || field.getType().equals(int.class)||
					field.getType().equals(Date.class) ){
				
				try {
					// Null field values are bound as SQL NULL.
					values.add(field.get(item)) ;
					 
					// A separator goes before every entry but the first, which keeps names and
					// placeholders aligned: fields a, b and c give "a,b,c" and "?,?,?".
					if(sql_field.length()>0){
						sql_mark.append(",");
						sql_field.append(",");
					}
					sql_mark.append("?") ;
					sql_field.append(name);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		String sql = "insert into "+tablename+"("+sql_field.toString()+")  values( "+sql_mark.toString()+" ) ";
		 
		db.execSQL( sql , values.toArray());
	}
	public static  void main(String[] args){
		System.out.println("------------------");
	}
}
