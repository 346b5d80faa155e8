/*
 * Generic BaseAdapter holding a list of T. Subclasses build a row once in createConvertView and
 * fill it in freshConvertView, which runs on every getView whether or not the row was recycled.
 */
package com.dalnevex.teacher.activity.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的列表适配器基类：没有复用视图时调用 createConvertView 创建，之后总是调用 freshConvertView 刷新。
 * Context 取自 parent。
 */
public abstract class CustomizeAdapter<T> extends BaseAdapter
{
    private List<T> mData = new ArrayList<T>();
    private Context mContext;

    public Context getContext()
    {
        return mContext;
    }

    public List<T> getData()
    {
        return mData;
    }

    public void setData(List<T> data)
    {
        // A null list becomes an empty one. A non-null list is kept as given rather than copied,
        // so later edits to it show up after notifyDataSetChanged.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public T getItem(int position)
    {
        // An out-of-range position returns null instead of throwing, so callers must check the
        // result.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (mContext == null)
        {
            // getContext returns null until the first getView call supplies a parent.
            mContext = parent.getContext();
        }
        if (convertView == null)
        {
            convertView = createConvertView(position, parent);
        }
        freshConvertView(position, convertView, parent);
        return convertView;
    }

    protected abstract View createConvertView(int position, ViewGroup parent);

    protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);
}
