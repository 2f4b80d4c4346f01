/*
 * Declares one static method that takes a context and a file name and has an empty body.
 */
package com.gallerel.xiyijiang.utils;

import android.content.Context;

public class UUIDUtils {

    public static void creatUUIDFile(Context mContext,String saveFileName){
    }

}
