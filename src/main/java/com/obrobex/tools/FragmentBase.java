/*
 * Base fragment that builds its view once and reuses it. onCreateView returns the cached rootView
 * when present and otherwise calls the subclass's createView; initData runs once the host activity
 * is created. Subclasses must assign rootView inside createView, because this class never sets it.
 */
package com.obrobex.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentBase extends Fragment
{

    protected Context context;

    protected abstract View createView();
    protected abstract void initData();

    protected View rootView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before onCreateView runs, so createView can inflate with it.
        context = this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView != null) {
            //避免重复调用createView，createView只调用一次
            return rootView;
        }
        return createView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initData();
    }


}
