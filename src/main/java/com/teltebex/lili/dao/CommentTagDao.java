/*
 * Stores CommentTagInfo objects as Gson JSON in the comment_tag table, filed under their courseId,
 * and reads them back for one course, newest first. A single lazily built instance shares one
 * DataBaseHelper and one Gson, and insert, query and clear each open the database through that
 * helper.
 */
package com.teltebex.lili.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltebex.lili.dao.DataBase.CommentTagEntry;
import com.teltebex.lili.model.CommentTagInfo;
import com.teltebex.lili.tool.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CommentTagDao {
    private static CommentTagDao instance;
    private DataBaseHelper helper;
    private Gson gson;

    private CommentTagDao(Context context) {
        this.helper = new DataBaseHelper(context);
        this.gson = new Gson();
    }

    /**
     * Synchronized so that first calls racing each other still build one instance; only the first
     * caller's Context reaches DataBaseHelper, and later contexts are ignored.
     */
    public static synchronized CommentTagDao getInstance(Context context) {
        if (instance == null)
            instance = new CommentTagDao(context);
        return instance;
    }

    /*插入*/
    public void insert(CommentTagInfo tags){
        if(gson != null){
            ContentValues values = new ContentValues();
            // The star column holds the course id, which query later filters on.
            values.put(CommentTagEntry.COLUMN_NAME_STAR,tags.courseId);
            values.put(CommentTagEntry.COLUMN_NAME_JSON,gson.toJson(tags));
            helper.getWritableDatabase().insert(CommentTagEntry.TABLE_NAME,null,values);
        }
    }



    public ArrayList<CommentTagInfo> query(String courseid){
        // _id comes from BaseColumns, so descending order returns the latest insert first;
        // courseid is bound as a parameter rather than joined into the SQL.
        String sql = "select * from "+CommentTagEntry.TABLE_NAME+" where "+CommentTagEntry.COLUMN_NAME_STAR+"=? order by _id desc";
        LogUtil.d("lilidatabase","查询："+sql);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql,new String[]{courseid});
        ArrayList<CommentTagInfo> data = new ArrayList<CommentTagInfo>();
        // No matching rows gives an empty list, never null.
        while (cursor.moveToNext()){
            String json = cursor.getString(cursor.getColumnIndex(CommentTagEntry.COLUMN_NAME_JSON));
            data.add(gson.fromJson(json,CommentTagInfo.class));
        }
        cursor.close();
        return data;
    }



    public void clear(){
        String sql = "delete from "+ CommentTagEntry.TABLE_NAME;
        LogUtil.d("lilidatabase","清除："+sql);
        // Removes rows for every course, not just one.
        helper.getReadableDatabase().execSQL(sql);
    }
}
