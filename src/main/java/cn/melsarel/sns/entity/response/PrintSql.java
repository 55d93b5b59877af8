/*
 * Development entry point that reads GameListData's declared fields by reflection and prints Java
 * source for an Android SQLite helper. The printed helper has a constructor, create and drop
 * table, insert, get, delete, update, updateOrSave and a paged list. One pass over the fields
 * fills a set of StringBuffers, each holding one fragment such as the column list, placeholders,
 * column types, getters or constructor parameters. The buffers are only read after the loop, so
 * every fragment lists the mapped fields in the same order. After the generated code, main prints
 * several unrelated experiments with list views, random share codes and date parsing.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.time.TimeUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 根据实体字段打印数据库操作代码
 */
public class PrintSql {

	public static void main(String[] args) {

		// getDeclaredFields returns GameListData's own fields, static and private included, but
		// not inherited ones. The JDK does not fix their order, so the column order of the output
		// follows whatever order this call gives.
		Field[] fields = GameListData.class.getDeclaredFields();

		String className = GameListData.class.getSimpleName();

		// Counts mapped fields; the count is only shown in the intro comment stamped into each
		// generated method.
		int success = 0;

		// sql_field is the comma-separated column list. It is reused as the insert columns, the
		// select list and the argument list of the generated constructor call.
		StringBuffer sql_field = new StringBuffer("");
		StringBuffer sql_mark = new StringBuffer("values(");
		// Emitted as Java text: the escaped quotes become string literals in the generated code,
		// with tablename left as a variable of the target class.
		StringBuffer createtable = new StringBuffer("db.execSQL( \" CREATE table IF NOT EXISTS \"  +tablename +\" (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  ");
		StringBuffer sql_Object_array = new StringBuffer("new Object[] { ");
		StringBuffer sql_update = new StringBuffer(" \" update \"  +tablename +\" set  ");
		StringBuffer sql_query_get = new StringBuffer("");

		// Collects "type name , " per field; the trailing comma is cut off after the loop.
		StringBuffer constructor_h = new StringBuffer("public " + className + "(");
		StringBuffer constructor_v = new StringBuffer("");

		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			String name = field.getName();

			// Each branch maps a Java type to a SQLite column type and a Cursor getter: long to
			// NUMERIC, String to TEXT, double or float to REAL, int to INTEGER. A field of any
			// other type, such as boolean, gets no fragment at all.
			if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
				success++;
				sql_field.append(name);
				sql_mark.append("?");
				createtable.append(" " + name + " NUMERIC ");
				sql_Object_array.append("entity." + name);
				sql_update.append(name + " =? ");
				sql_query_get.append("\tlong " + name + " = c.getLong(c.getColumnIndex(\"" + name + "\")) ;\r\n");
				constructor_h.append("long " + name + " , ");
				constructor_v.append("\tthis." + name + "=" + name + " ;\r\n");
			} else if (field.getType().equals(String.class)) {
				success++;
				sql_field.append(name);
				sql_mark.append("?");
				createtable.append(" " + name + " TEXT");
				sql_Object_array.append("entity." + name);
				sql_update.append(name + " =? ");
				sql_query_get.append("\tString " + name + " = c.getString(c.getColumnIndex(\"" + name + "\")) ;\r\n");
				constructor_h.append("String " + name + " , ");
				constructor_v.append("\tthis." + name + "=" + name + " ;\r\n");
			} else if (field.getType().equals(Double.class) || field.getType().equals(double.class) || field.getType().equals(Float.class) || field.getType().equals(float.class)) {
				success++;
				sql_field.append(name);
				sql_mark.append("?");
				createtable.append(" " + name + " REAL");
				sql_Object_array.append("entity." + name);
				sql_update.append(name + " =? ");
				sql_query_get.append("\tdouble " + name + " = c.getDouble(c.getColumnIndex(\"" + name + "\")) ;\r\n");
				constructor_h.append("double " + name + " , ");
				constructor_v.append("\tthis." + name + "=" + name + " ;\r\n");
			} else if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
				success++;
				sql_field.append(name);
				sql_mark.append("?");
				createtable.append(" " + name + " INTEGER");
				sql_Object_array.append("entity." + name);
				sql_update.append(name + " =? ");
				sql_query_get.append("\tint " + name + " = c.getInt(c.getColumnIndex(\"" + name + "\")) ;\r\n");
				constructor_h.append("int " + name + " , ");
				constructor_v.append("\tthis." + name + "=" + name + " ;\r\n");
			} else if (field.getType().equals(Date.class)) {
				success++;
				sql_field.append(name);
				sql_mark.append("?");
				createtable.append("\t============== ");
				sql_Object_array.append("\t============== ");
				sql_update.append(name + " =? ");
				sql_query_get.append("\t============== ");
				constructor_h.append("\t============== ");
				constructor_v.append("\tthis." + name + "=" + name + " ;\r\n");
			}

			// A separator follows every mapped field except the last mapped one.
			if (isMapped(field.getType()) && hasMappedAfter(fields, i)) {
				createtable.append(" , ");
				sql_field.append(" , ");
				sql_mark.append(" , ");
				sql_Object_array.append(" , ");
				sql_update.append(" , ");
			}

		}

		// Closed only after the loop, so an empty field set still yields "values()".
		sql_mark.append(")");
		createtable.append("    )\");");
		sql_Object_array.append("}");

		// The intro is printed at the top of most generated methods, showing the field count and
		// the time it was generated.
		String intro = "\t/*代码自动生成，映射字段数：" + success + "个；" + "生成时间：" + TimeUtils.getCurrentTimeInString() + "*/";

		System.out.println("----------------------------------------------字段列表------------------------------------------------------");

		System.out.println(sql_field);
		System.out.println("");
		System.out.println("//----------------------------------------------构造函数------------------------------------------------------");

		String head = constructor_h.toString().trim();
		// trim drops the last space of "… , ", leaving a trailing comma that substring then
		// removes. For example, "public X(int a , String b ," becomes "public X(int a , String b
		// ".
		head = head.substring(0, head.length() - 1);

		StringBuffer constructor = new StringBuffer(head);
		constructor.append("){\r\n");
		constructor.append(constructor_v);
		constructor.append("}");

		System.out.println(constructor);
		System.out.println("");

		System.out.println("//----------------------------------------------构造函数(空)------------------------------------------------------");

		System.out.println("public " + className + "(){}");

		System.out.println("");

		System.out.println("//----------------------------------------------创建表------------------------------------------------------");

		// The generated constructor expects the target class to provide db, MSG_DBNAME, tablename
		// and IdField. The index line is printed commented out.
		System.out.println("public DB操作构造函数(Context context) {\r\n" + intro + "\r\n\t db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE, null);" + "\r\n\t " + createtable
				+ "\r\n\t //db.execSQL(\"create index if not exists  \"+tablename+\"_\"+IdField+\"  on \"+tablename+\"(\"+IdField+\")\");" + "\r\n}");

		System.out.println("");

		System.out.println("//----------------------------------------------删除表------------------------------------------------------");

		System.out.println("public void dropTable() {\r\n" + intro + "\r\n\t db.execSQL( \" DROP TABLE  if  exists  \" +tablename   ); \r\n" + "}");

		System.out.println("");

		System.out.println("//----------------------------------------------插入SQL------------------------------------------------------");

		System.out.println("public void save(" + className + " entity) {");

		System.out.println(intro);
		System.out.println("\tdb.execSQL(");
		System.out.print("\t\t\" insert into  \"  +tablename +\"");
		// Columns, placeholders and the Object[] are built in the same order, so the nth ? binds
		// the nth entity value.
		System.out.println("( " + sql_field + ") " + sql_mark + "\"");
		System.out.println("\t\t,");
		System.out.println("\t\t" + sql_Object_array);
		System.out.println("\t);");
		System.out.println("}");

		System.out.println("//----------------------------------------------获取单个数据------------------------------------------------------");

		// The generated query puts entityId straight into the SQL text and matches it against the
		// column named by IdField.
		System.out.println("public " + className + " get( int entityId) {\r\n" + intro + "\r\n\t" + className + " item=null;"
				+ "\r\n\tCursor c = db.rawQuery( \"  select  " + sql_field + " from \"+tablename+\"  where \"+IdField+\"=\"+entityId , null ); \r\n");

		// In the generated loop each row overwrites item, so with several matches the last row is
		// returned, and with none it returns null.
		System.out.println("\twhile (c.moveToNext()) {");

		System.out.print(sql_query_get);

		// The getter locals are named after the fields, so the column list can be printed again as
		// the constructor arguments, in the same order as the parameters.
		System.out.println("\titem = new " + className + "( " + sql_field + " );");

		System.out.println("\t}");

		System.out.println("\tc.close();\r\n\treturn item;");
		System.out.println("}");

		System.out.println("//----------------------------------------------删除数据------------------------------------------------------");

		System.out.println("public void delete( int entityId) {\r\n" + intro + "\r\n\t db.execSQL( \" delete from   \" +tablename +\" where \"+IdField+\"=\"  +entityId   ); \r\n" + "}");

		System.out.println("//----------------------------------------------更新数据------------------------------------------------------");

		// sql_update reads like "a =? , b =? ". It is followed by the WHERE clause and binds the
		// same Object[] as insert.
		System.out
				.println("public void update( int entityId," + className + " entity) {\r\n" + intro + "\r\n\t db.execSQL( " + sql_update + "where  \"+IdField+\"=\"  +entityId  " + "," + sql_Object_array + " );\r\n" + "}");

		System.out.println("//----------------------------------------------更新或保存------------------------------------------------------");

		// The generated method decides between insert and update by calling get: null means save,
		// otherwise update.
		System.out.println(" public void updateOrSave( int entityId," + className + " entity) { ");
		System.out.println("\t " + className + " old=this.get(entityId); ");
		System.out.println("\t  if(old==null){ ");
		System.out.println("\t\t   this.save(entity); ");
		System.out.println("\t  }else{ ");
		System.out.println("\t\t   this.update(entityId, entity); ");
		System.out.println("\t  } ");
		System.out.println(" }  ");

		System.out.println("//----------------------------------------------查询查询------------------------------------------------------");

		System.out.println("public List<" + className + "> getList(int pager) {");

		System.out.println(intro);
		System.out.println("List<" + className + "> list = new LinkedList<" + className + ">();");

		// Page size is 20. pager 1 gives LIMIT 0 , 20, and pager 3 gives start 40, so LIMIT 40 ,
		// 20.
		System.out.println("int start = 20 * (pager - 1);");
		System.out.println("int end = 20 * (pager);");

		// Rows are ordered by the column "id", not by IdField, newest first. The later
		// Collections.reverse puts each page back in ascending order.
		System.out.println("Cursor c = db.rawQuery(\"select " + sql_field + " from \"" + "  +tablename +\""
				+ " ORDER BY id DESC LIMIT \" + start" + "+ \" , \" +(end - start), null);");

		System.out.println("while (c.moveToNext()) {");

		System.out.print(sql_query_get);

		System.out.println("\t" + className + " item = new " + className + "( " + sql_field + " );");

		System.out.println("\tlist.add(item);");
		System.out.println("}");
		System.out.println("c.close();");

		System.out.println("Collections.reverse(list);");

		System.out.println("return list;");

		System.out.println("}");

		System.out.println("");

		System.out.println("=============测试=============");

		int[] msgTypes = new int[] { 1 };

		String ins = Arrays.toString(msgTypes);

		System.out.println(ins);

		// Arrays.toString gives "[1]"; cutting the first and last characters leaves "1". With {1,
		// 2} it would leave "1, 2".
		System.out.println(ins.subSequence(1, ins.length() - 1));

		List<Integer> list = new ArrayList<Integer>();
		list.add(0);
		list.add(1);
		list.add(2);
		list.add(3);
		list.add(4);
		list.add(5);
		list.add(6);
		list.add(7);
		list.add(8);
		list.add(9);

		// subList's end is exclusive, so this prints [2, 3].
		System.out.println(list.subList(2, 4));

		System.out.println("=============测试2=============");

		List<Object> lists = new ArrayList<Object>();
		lists.add("1");
		lists.add("2");
		lists.add("3");
		lists.add("4");

		// subList is a view, so adding "6" to it also inserts into lists. tempList prints [3, 4,
		// 6] and lists prints [1, 2, 3, 4, 6]. subList(0, 0) prints [].
		List<Object> tempList = lists.subList(2, lists.size());

		tempList.add("6");

		System.out.println(tempList);

		System.out.println(lists);

		System.out.println(lists.subList(0, 0));

		System.out.println("=============测试3=============");

		int postId = 111;

		int shareType = 2;

		// Math.random()*900 lies in [0, 900), the cast gives 0–899, and adding 100 gives 100–999,
		// always three digits.
		int random = ((int) (Math.random() * 900)) + 100;

		System.out.println(random);

		// Keeps characters 16 to 31, so code is 16 characters long. A hash string shorter than 32
		// would throw StringIndexOutOfBoundsException.
		String code = MD5.MD5Encode("exampleapp" + postId + random).substring(16, 32);

		System.out.println(code + "==>" + code.length());

		// The parts are joined with no separator. For example, random 523, postId 111 and
		// shareType 2 give "5231112" followed by the code.
		String path = "http://m.sns.example/w/activities/share/" + random + postId + shareType + code;

		System.out.println(path);

		System.out.println("=============测试4=============" + TimeUtils.getLongFromToday());

		System.out.println(System.currentTimeMillis());

		// Parsed in the default time zone, so this prints the epoch milliseconds of local midnight
		// on that day.
		System.out.println("=============测试5=============" + transferStringDateToLong("yyyy-MM-dd", "2014-06-24"));

		List lt = new ArrayList();
		lt.add("1");
		lt.add("2");
		lt.add("3");
		lt.add("4");
		lt.add("5");

		System.out.println("=============测试5=============" + lt);
	}

	private static boolean isMapped(Class<?> t) {
		return t.equals(Long.class) || t.equals(long.class) || t.equals(String.class) || t.equals(Double.class) || t.equals(double.class) || t.equals(Float.class) || t.equals(float.class)
				|| t.equals(Integer.class) || t.equals(int.class) || t.equals(Date.class);
	}

	private static boolean hasMappedAfter(Field[] fields, int i) {
		for (int j = i + 1; j < fields.length; j++) {
			if (isMapped(fields[j].getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns epoch milliseconds for date in formatDate's pattern, or -1 when parsing fails.
	 */
	private static Long transferStringDateToLong(String formatDate, String date) {

		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);

		Date dt;
		try {
			dt = sdf.parse(date);
			return dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return -1l;
	}

}
