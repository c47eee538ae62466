/*
 * First home tab: a four-cell grid of topic icons. Tapping a cell opens ActivityQuestion with the
 * tapped position as the "diff" extra. The adapter takes each cell's icon from iconRes by
 * position, and onResume asks the grid to redraw.
 */
package com.obrobex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.djing.datiyouqu.R;

public class FragmentToolsMain extends FragmentBase
{
    private final String TAG = FragmentToolsMain.class.getName();

    /**
     * The order decides difficulty: position 0 sends diff 0 (random), and positions 1 to 3 select
     * difficultyNames entries 1 to 3 in ActivityQuestion.
     */
    private final int[] iconRes = new int[] {R.drawable.topic_btn02, R.drawable.topic_btn03, R.drawable.topic_btn05, R.drawable.topic_btn04};
    /**
     * Gives the adapter its item count of 4 and the values getItem returns; it must be no longer
     * than iconRes, or getView indexes past the end.
     */
    private final int[] indexes = new int[] {0, 1, 2, 3};

    private GridView gridView = null;
    private IconAdapter adapter = null;

    @Override
    protected View createView()
    {
        Log.e(TAG, "FragmentToolsMain initView");
        // Inflated without a parent and stored in rootView, so FragmentBase can hand the same view
        // back later.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_tools_main, null, false);
        gridView = rootView.findViewById(R.id.tools_grid_view);
        adapter = new IconAdapter(indexes, (Activity)context);
        gridView.setAdapter(adapter);        

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(context, ActivityQuestion.class);
                Bundle bundle = new Bundle();
                // Tapping the third cell (position 2) sends diff 2, which ActivityQuestion maps to
                // "困难".
                bundle.putInt("diff", position);
                intent.putExtras(bundle);
                FragmentToolsMain.this.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    protected void initData()
    {
    }

    private class IconAdapter extends BaseAdapter {
        private int[] indexes;
        private Activity activity;

        public IconAdapter(int[] indexes, Activity activity) {
            this.indexes = indexes;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return indexes.length;
        }

        @Override
        public Object getItem(int position) {
            return indexes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView passed in is reused; only newly inflated cells are disabled, and
            // recycled ones keep their earlier state.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_main, parent, false);
                view.setEnabled(false);
            }

            ImageView icon = view.findViewById(R.id.main_item_icon);
            icon.setImageResource(iconRes[position]);
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is set in createView, which the fragment lifecycle runs before onResume.
        adapter.notifyDataSetChanged();
    }
}
