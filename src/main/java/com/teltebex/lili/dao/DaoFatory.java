/*
 * Hands out the shared CommentTagDao, so callers need not call getInstance themselves.
 */
package com.teltebex.lili.dao;

import android.content.Context;

public class DaoFatory {
    private DaoFatory(){

    }

    public static CommentTagDao getCommentTagDAO(Context context){
        return CommentTagDao.getInstance(context);
    }
}
