/*
 * Wraps the app's SQLite access. Most methods build their own DatabaseHelper on the static dbname,
 * open a database, run one query, write or transaction, and close the database and the helper in
 * finally, so no connection is kept between calls. CreateDatabase creates any listed table that is
 * missing, using DDL from string resources. Query methods turn rows into Hashtables keyed by the
 * requested column names and append them to a list the caller supplies. Several methods catch
 * exceptions and report them only through a return code or a log line.
 */
package com.elvifen.eduapp.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DatabaseOperation extends Application {
    /**
     * Used by every method except the CreateDatabase overload that takes a name; since it is
     * public and static, changing it redirects all later calls.
     */
    public static String dbname = "eduappdb";

    /**
     * 创建数据库
     * @param context
     * @return
     */
    public int CreateDatabase(Context context) {
        return CreateDatabase(context,dbname);
    }
    /**
     * 创建数据库
     * @param context
     * @return
     */
    public int CreateDatabase(Context context,String databasename) {
        // The schema version is read from a string resource and converted with
        // StringUtils.StrToInt before the helper is built.
        String dbversion=context.getString(R.string.dbversion);
        DatabaseHelper dbHelper = new DatabaseHelper(context,databasename, StringUtils.StrToInt(dbversion));
        System.out.println("=====CreateDatabase=" + databasename);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String dbtables = context.getString(R.string.dbtables);
            Logger.d("=====dbtables=" + dbtables);
            // dbtables is a comma-separated list of table names; each one is checked against
            // sqlite_master on the already-open db and created only if it is absent.
            String[] dbtable = dbtables.split(",");
            for (int i = 0; i < dbtable.length; i++) {
                String tablename = dbtable[i];
                // Passes the open db to the overload that reads count(*) from column 0, so the
                // count itself decides whether the table exists.
                boolean blnturn = QueryDatabase(this, "select count(*) as intcount from Sqlite_master  where type ='table' and name ='" + tablename + "'", db);
                Logger.d(tablename + "=====存在否=" + blnturn);
                if (!blnturn) {
                    String sql = "";
                    // Only basetable and msgtable have DDL resources; any other name leaves sql
                    // empty and is skipped without error.
                    if (tablename.equals("basetable")) {
                        sql = context.getString(R.string.table_base);
                    }
                    else if (tablename.equals("msgtable")){
                        sql = context.getString(R.string.table_msg);
                    }
                    if (!"".equals(sql)) {
                        db.execSQL(sql);
                        Logger.d(tablename + "=====创建表成功===" + sql);
                    }
                }

            }
            // Returns 0 once every name has been handled, or 1 if a lookup or CREATE throws;
            // tables created before that failure remain, since no transaction wraps them.
            return 0;

        } catch (Exception e) {
            Logger.d("====创建数据库=e=" + e.toString());
            return 1;
        }finally {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * 插入记录
     *
     * @param tbname
     * @param values
     * @return
     */
    public int InsertDatabase(Context context, String tbname, ContentValues values) {
        DatabaseHelper dbHelper=null;
        SQLiteDatabase db=null;
        try {
            dbHelper = new DatabaseHelper(context,dbname);
            db = dbHelper.getWritableDatabase();
            String sql="";

            if("".equals(sql)) {
                db.insert(tbname, null, values);
            }else {
                boolean blnturn = QueryDatabase(context, sql);
                if (!blnturn) {
                    db.insert(tbname, null, values);
                }
            }

        } catch (Exception e) {
            Logger.d("====插入数据失败：" + tbname + "=e=" + e.toString());
            return 1;
        } finally {
            db.close();
            dbHelper.close();
        }
        // Returns 0 whenever no exception was thrown; the row id from insert is not passed back.
        return 0;
    }

    /**
     * 删除记录
     *
     * @param tbname
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int DeleteDatabase(Context context, String tbname, String whereClause, String[] whereArgs) {
        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Returns the number of rows deleted, or -1 only if delete throws.
            return db.delete(tbname, whereClause, whereArgs);
        } catch (Exception e) {
            System.out.println("====删除数据失败：" + tbname + "=e=" + e.toString());
            return -1;
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * 更新记录
     *
     * @param tbname
     * @param values      需要更新的字段
     * @param wheres      where 条件字段
     * @param wherevalues where 条件字段
     * @return
     */
    public int UpdateDatabase(Context context, String tbname, ContentValues values, String wheres, String[] wherevalues) {
        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Returns the number of rows changed, or -1 only if update throws.
            return db.update(tbname, values, wheres, wherevalues);
        } catch (Exception e) {
            System.out.println("====更新数据失败：" + tbname + "=e=" + e.toString());
            return -1;
        } finally {
            db.close();
            dbHelper.close();
        }
    }


    //执行SQL
    public void execSingleSQL(Context context,String sql){
        DatabaseHelper dbHelper=null;
        SQLiteDatabase db=null;
        try {
            dbHelper = new DatabaseHelper(context, dbname);
            db = dbHelper.getWritableDatabase();
            // Exceptions are printed and swallowed, so the caller cannot tell whether the
            // statement ran.
            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    //执行多个参数的SQL语句
    public void execSingleSQL(Context context,String sql,String[] values){
        DatabaseHelper dbHelper=null;
        SQLiteDatabase db=null;
        try {
            dbHelper = new DatabaseHelper(context, dbname);
            db = dbHelper.getWritableDatabase();
                Logger.d(sql + "===" + values);
                 // The values fill the ? placeholders in order.
                 db.execSQL(sql, values);
        }catch (Exception e) {
            Logger.d(e);
        }  finally {
            db.close();
            dbHelper.close();
        }
    }

    //删除数据
    public int deleteSQL(Context context,String tabName,String whereClause, String[] whereArgs){
        DatabaseHelper dbHelper=null;
        SQLiteDatabase db=null;
        int ret=0;
        try {
            dbHelper = new DatabaseHelper(context, dbname);
            db = dbHelper.getWritableDatabase();
            Logger.d(whereClause + "===" + whereArgs);
            ret =db.delete(tabName,whereClause, whereArgs);
        }catch (Exception e) {
            Logger.d(e);
        }  finally {
            db.close();
            dbHelper.close();
            // The return inside finally supplies ret, so a delete that throws yields 0, the same
            // result as matching no rows.
            return ret;
        }
    }


    //事务添加sql语句
    public void execBatchSQL(Context context,List<String> sqlList) {

        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase  db = dbHelper.getWritableDatabase();
        try {
            // All statements share one transaction; if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every statement in
            // the list.
            db.beginTransaction();
            for(int i= 0;i<sqlList.size();i++){
                db.execSQL(sqlList.get(i));
            }
            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
            dbHelper.close();
        }
    }

    public boolean execBatchMsgSQL(Context context,List<Hashtable> messages) {

        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase  db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Messages are stored from the last list entry to the first.
            for(int i=messages.size()-1;i>=0;i--){
                Hashtable tab=messages.get(i);
                //去掉重复消息
                Cursor c = db.rawQuery("select * from table_msg where msgid=?", new String[]{tab.get("instant_message_id").toString()});
                boolean exists = c.getCount() > 0;
                c.close();
                if(exists){
                    Logger.d(tab.get("instant_message_id").toString()+" " + tab.get("text").toString()+"      已存在");
                    return true;
                }

                String sql="insert into table_msg(msgid,myid,herid,adduserid,addusername,msgtype,msgtime,sex,photo,texts,img,embed) values" +
                        "(?,?,?,?,?,?,?,?,?,?,?,?)";
                // The argument order matches the column list: instant_message_id goes to msgid,
                // add_user to addusername, text to texts, and so on.
                Object[] arr={tab.get("instant_message_id"),tab.get("myid"),tab.get("herid"),tab.get("add_userid"),tab.get("add_user"),
                        tab.get("instant_message_type"),tab.get("add_time"),tab.get("user_sex"),tab.get("user_photo"),tab.get("text"),
                        tab.get("mimages"),tab.get("membeds")};
                db.execSQL(sql,arr );
                Logger.d(tab.get("instant_message_id").toString()+"  "+tab.get("text").toString()+"      已保存!!!");
            }
        } catch (Exception e) {
           // After an exception, including a missing key whose get(...).toString() throws, the
           // finally block still marks the transaction successful, so the rows inserted so far are
           // committed and the method returns false.
           Logger.d(e);

        }finally {
            //设置事务处理成功
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            dbHelper.close();
        }
        // false means the loop either finished or stopped on an exception; true means only that an
        // already-stored message was met.
        return false;
    }

    public void execUpdateUserPhoto(Context context,List<Hashtable> messages) {

        DatabaseHelper dbHelper = new DatabaseHelper(context, dbname);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Updates run from the last entry to the first, so if one add_userid appears at
            // indexes 3 and 0, the photo at index 0 is written last and stays.
            for (int i = messages.size() - 1; i >= 0; i--) {
                Hashtable tab = messages.get(i);
                String sql = "update table_msg set photo=? where adduserid=?";
                Object[] arr = {tab.get("user_photo"), tab.get("add_userid")};
                // Rewrites photo on every stored message from that sender, not only on the newest
                // ones.
                db.execSQL(sql, arr);
                Logger.d("修改用户头像=" + tab.get("add_userid") + "         " + tab.get("user_photo"));
            }
        } catch (Exception e) {
            // As in execBatchMsgSQL, the finally block commits the updates made before the
            // exception.
            Logger.d(e);

        } finally {
            //设置事务处理成功
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            dbHelper.close();
        }
    }

    /**
     * 查询记录
     *
     * @param tbname      表名
     * @param selectfield 要查询的字段
     * @param wheres      where 条件字段
     * @param wheresvalue where 条件值
     * @param orderby     排序字段
     * @param lstreturn   符合条件的记录集合
     * @return 0 成功，1 失败
     */
    public int QueryDatabase(Context context, String tbname, String[] selectfield, String wheres, String[] wheresvalue, String orderby, List lstreturn) {
        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The query runs outside the try, so a failure there reaches the caller as an exception
        // instead of the return code 1.
        Cursor cursor = db.query(tbname, selectfield, wheres, wheresvalue, null, null, orderby);
        try {
            while (cursor.moveToNext()) { //循环取字段值放到集合中
                Hashtable htfield = new Hashtable();
                for (int i = 0; i < selectfield.length; i++) {
                    // Hashtable rejects null values, so a NULL column makes put throw; the method
                    // then returns 1 and lstreturn keeps the rows added before it. A name missing
                    // from the result gives index -1, and getString on it also throws.
                    htfield.put(selectfield[i], cursor.getString(cursor.getColumnIndex(selectfield[i])));
                }
                lstreturn.add(htfield);
            }
        } catch (Exception e) {
            System.out.println("====查询返回数据list失败：" + tbname + "=e=" + e.toString());
            return 1;
        } finally {
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return 0;
    }

    //执行带参数的查询语句，空值转为空字符串
    public int QueryDatabase(Context context, String[] selectfield, String sql, String[] wheres, List lstreturn) {
        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,wheres);
        try {
            while (cursor.moveToNext()) { //循环取字段值放到集合中
                Hashtable htfield = new Hashtable();
                for (int i = 0; i < selectfield.length; i++) {
                    // Unlike the overload above, NULL columns become "" through nullToStr, so a
                    // NULL value does not stop the row from being stored.
                    htfield.put(selectfield[i], nullToStr(cursor.getString(cursor.getColumnIndex(selectfield[i]))));
                }
                lstreturn.add(htfield);
            }
        } catch (Exception e) {
            System.out.println("====查询返回数据list失败：" + sql + "=e=" + e.toString());
            return 1;
        } finally {
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return 0;
    }

    /**
     * Lets Hashtable.put accept NULL column values; non-null strings pass through unchanged.
     */
    public String nullToStr(String str){
        if (str==null){
            str="";
        }
        return str;
    }

    /**
     * 查询返回字符串
     * @param context
     * @param sql
     * @return
     */
    public String GetDatabase(Context context, String sql) {
        String value = "";
        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // Only column 0 of the first row is read; with no rows the result stays "".
            if (cursor.moveToNext()) { //取第一条记录的第一个字段
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            System.out.println("====获取单条记录失败：" + sql + "=e=" + e.toString());
        } finally {
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return value;
    }

    /**
     * 查询记录是否存在
     *
     * @param context
     * @return 是否存在记录
     */
    public boolean QueryDatabase(Context context, String sql) {
        boolean blnturn = false;
        System.out.println("========sql===" + sql);
        DatabaseHelper dbHelper = new DatabaseHelper(context,dbname);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // True when the result has any row at all; a count(*) query always returns one row, so
            // it reports true even for a count of 0.
            if (cursor.getCount()>0) {
                blnturn =true;
            }
        } catch (Exception e) {
            System.out.println("====判断记录是否存在失败：" + sql + "=e=" + e.toString());
        } finally {
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return blnturn;
    }

    /**
     * 查询记录是否存在（根据第一个字段的计数）
     *
     * @param context
     * @param db
     * @return 是否存在记录
     */
    public boolean QueryDatabase(Context context, String sql, SQLiteDatabase db) {
        boolean blnturn = false;
        // Uses the caller's open db and closes only the cursor, which lets CreateDatabase call it
        // without reopening the database.
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) { //取第一个字段的计数
                int count = cursor.getInt(0);
                if (count > 0) blnturn = true;
            }
        } catch (Exception e) {
            System.out.println("====判断记录是否存在失败：" + sql + "=e=" + e.toString());
        } finally {
            cursor.close();
        }
        return blnturn;
    }
    /**
     * 根据代码和单位Id取内容
     * @param context
     * @param txldm
     * @param unitid
     * @return
     */
    public  String getTable_txl(Context context,String txldm,String unitid){
        String s="";
        try{
            ArrayList lstry = new ArrayList();
            String  [] strfields ={"unitId","tContent"};
            String wheres=" unitId=? and tCode=?";
            String[] wheresvalue={unitid,txldm};
            // The return code is ignored, so a failed query leaves the list empty or partial and s
            // stays "".
            QueryDatabase(context,"table_txl",strfields,wheres,wheresvalue," unitId ",lstry);
            // Each pass overwrites s, so with several matching rows the last one in unitId order
            // wins, and no matching rows gives "".
            for(int i=0;i<lstry.size();i++){
                s= ((Hashtable)lstry.get(i)).get("tContent").toString();
            }
        }catch (Exception e){
            Logger.d(e);
            s="";
        }
        return s;
    }

    /**
     * 根据代码和单位Id取内容列表
     * @param context
     * @param txldm
     * @param unitid
     * @return
     */
    public ArrayList get_tcontent(Context context, String txldm, String unitid){
        ArrayList lstry = new ArrayList();
        String  [] strfields ={"unitId","tContent"};
        String wheres=" unitId=? and tCode=?";
        String[] wheresvalue={unitid,txldm};
        // Returns Hashtables keyed by unitId and tContent in unitId order, or an empty list when
        // nothing matches; the query's return code is not checked.
        QueryDatabase(context,"table_txl",strfields,wheres,wheresvalue," unitId ",lstry);

        return lstry;
    }



}
