/*
 * Keeps one process-wide instance that hands out a RecordPackage per name and drives the
 * RecordPackageQueue lifecycle. A package is created and cached on its first request. init stores
 * the context and starts the queue, and release stops and clears the queue and drops every cached
 * package.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.RecordPackage;
import com.chinamobile.mcloud.sdk.backup.bean.RecordPackageQueue;

import java.util.HashMap;

public class RecordPackageUtils
{
    private static RecordPackageUtils mInstance = null;
    private Context context;
    private HashMap<String, RecordPackage> packageMap = null;
    private RecordPackageUtils()
    {
        packageMap = new HashMap<String, RecordPackage>();
    }

    /**
     * 获取实例
     */
    public synchronized static RecordPackageUtils getInstance()
    {
        // The method is synchronized on the class, so concurrent first calls still create a single
        // instance.
        if ( mInstance == null)
        {
            mInstance = new RecordPackageUtils();
        }
        return mInstance;
    }

    /**
     * Replaces each '.' and ' ' with '_', so "a.b c" becomes "a_b_c"; null or empty input gives
     * null.
     */
    public String ToUMengEvenID(String eventID)
    {
        if (eventID == null || eventID.length() == 0)
        {
            return null;
        }

        if( eventID.contains(".") || eventID.contains(" ") )
            return eventID.replace(".", "_").replace(" ", "_");

        return eventID;
    }

    /**
     * 获取实例
     */
    public RecordPackage get(String name)
    {
        if (name == null || name.length() == 0)
        {
            return null;
        }
        // Repeated calls with one name return the same RecordPackage until release clears the map.
        RecordPackage mRecord = packageMap.get(name);
        if ( mRecord == null)
        {
            mRecord = new RecordPackage(name);
            packageMap.put(name, mRecord);
        }
        return mRecord;
    }

    public void init(Context context)
    {
        this.context = context;
        RecordPackageQueue.getInstance().init(context);
        RecordPackageQueue.getInstance().start();;
    }

    public void release()
    {
        RecordPackageQueue.getInstance().stop();
        RecordPackageQueue.getInstance().clear();
        if(packageMap != null)
            packageMap.clear();
    }

}
