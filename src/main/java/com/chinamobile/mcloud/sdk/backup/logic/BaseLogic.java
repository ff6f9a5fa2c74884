/*
 * Base class for logic components that sends messages through the shared MessageCenter singleton
 * and manages content observers for each URI. init stores the Context and then registers an
 * observer for every URI that getObserverUris returns. Each observer passes its change callbacks
 * to onChangeByUri, together with the URI it was registered for. mObserverCache lets
 * unRegisterObserver find the observer again by its URI. init must run before any register or
 * unregister call, because those calls use mContext.
 */
package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;

import java.util.HashMap;
import java.util.Map;

/** Logic的基类，提供消息管理和数据库监听管理 */
public abstract class BaseLogic implements ILogic
{

    protected Context mContext;

    /**
     * Holds the last observer registered for each URI. Registering the same URI again overwrites
     * the entry, so unRegisterObserver then finds only the newer observer.
     */
    private final Map<Uri, ContentObserver> mObserverCache = new HashMap<Uri, ContentObserver>();

    @Override
    public final void addHandler(Handler handler)
    {
        MessageCenter.getInstance().addHandler(handler);
    }

    @Override
    public void init(Context context)
    {
        this.mContext = context;

        Uri[] uris = getObserverUris();
        // A null array from getObserverUris, which is the default, means no observers are
        // registered.
        if (uris != null)
        {
            for (Uri uri : uris)
            {
                registerObserver(uri);
            }
        }
    }

    /** 子类可通过重写该方法来拦截、处理对应URI的数据库内容变化回调，默认不做任何处理 */
    protected void onChangeByUri(boolean selfChange, Uri uri)
    {}

    /** 注册指定的URI监听 */
    protected final void registerObserver(final Uri uri)
    {
        // new Handler() binds to the Looper of the calling thread, so onChange is delivered on
        // that thread. Calling this from a thread without a Looper throws.
        ContentObserver observer = new ContentObserver(new Handler())
        {
            @Override
            public void onChange(boolean selfChange)
            {
                // Only the boolean overload is overridden, so subclasses receive the registered
                // URI rather than the exact child URI that changed.
                onChangeByUri(selfChange, uri);
            }
        };
        // notifyForDescendants is true, so changes under child paths of uri also trigger the
        // observer.
        mContext.getContentResolver().registerContentObserver(uri, true, observer);
        mObserverCache.put(uri, observer);
    }

    @Override
    public final void removeHandler(Handler handler)
    {
        MessageCenter.getInstance().removeHandler(handler);
    }

    public void sendEmptyMessage(int type)
    {
        MessageCenter.getInstance().sendEmptyMessage(type);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis)
    {
        MessageCenter.getInstance().sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendMessage(int what, Object obj)
    {
        MessageCenter.getInstance().sendMessage(what, obj);
    }

    public void sendMessage(Message message)
    {
        MessageCenter.getInstance().sendMessage(message);
    }

    public void sendMessage(Message message, long delay)
    {
        MessageCenter.getInstance().sendMessageDelayed(message, delay);
    }

    public void sendMessageDelayed(int what, Object obj, long delayMillis)
    {
        MessageCenter.getInstance().sendMessageDelayed(what, obj, delayMillis);
    }

    protected final void unRegisterObserver(Uri uri)
    {
        // An unknown URI finds no observer here, so the method does nothing.
        ContentObserver observer = mObserverCache.get(uri);
        if (observer != null)
        {
            mContext.getContentResolver().unregisterContentObserver(observer);
            mObserverCache.remove(uri);
        }
    }

    /** 子类重写该方法用以添加需要监听的URI，注册监听 */
    protected Uri[] getObserverUris()
    {
        return null;
    }

    /** 使用指定的ContentObserver注册URI监听 */
    protected final void registerObserver(final Uri uri, final ContentObserver observer)
    {
        // Same registration as the one-argument overload, but the caller supplies the observer, so
        // it also receives onChange with the URI and its callbacks run wherever that observer's
        // own Handler runs.
        mContext.getContentResolver().registerContentObserver(uri, true, observer);
        mObserverCache.put(uri, observer);
    }
}
