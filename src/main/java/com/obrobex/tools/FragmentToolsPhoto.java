/*
 * Second home tab: a numbered grid with one cell per entry of LocalConfigStore.jokes. Tapping a
 * cell stores its position as LocalConfigStore.jokeIndex and opens ActivityJoke. The cell at
 * jokeIndex is highlighted with an indicator icon and white number. onResume redraws the grid, so
 * the highlight follows any change to jokeIndex made while another screen was on top.
 */
package com.obrobex.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.djing.datiyouqu.R;

public class FragmentToolsPhoto extends FragmentBase
{
    private final String TAG = FragmentToolsPhoto.class.getName();

    private GridView gridView = null;
    private JokeAdapter adapter = null;

    @Override
    protected View createView()
    {
        Log.e(TAG, "FragmentToolsPhoto initView");
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_tools_photo, null, false);
        gridView = rootView.findViewById(R.id.tools_grid_view);
        adapter = new JokeAdapter((Activity)context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(context, ActivityJoke.class);
                    // Set before startActivity, so the index already holds the tapped position
                    // when the joke screen starts.
                    LocalConfigStore.jokeIndex = position;
                    FragmentToolsPhoto.this.startActivity(intent);
                }
            });

        return rootView;
    }

    @Override
    protected void initData()
    {
    }

    private class JokeAdapter extends BaseAdapter {
        private Activity activity;

        public JokeAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Read at every call, so a redraw picks up changes to the array's length.
            return LocalConfigStore.jokes.length();
        }

        @Override
        public Object getItem(int position) {
            // optJSONObject returns null when the entry is not a JSON object.
            return LocalConfigStore.jokes.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_math, parent, false);
                view.setEnabled(false);
            }

            ImageView ingView = view.findViewById(R.id.math_item_ing);
            TextView idView = view.findViewById(R.id.math_item_id);
            // With jokeIndex 2, the cell at position 2 shows the icon and a white "3", and every
            // other cell hides the icon and shows black text.
            ingView.setVisibility(position == LocalConfigStore.jokeIndex ? View.VISIBLE : View.INVISIBLE);
            // Numbers are 1-based. Concatenating "" turns the int into a String, because
            // setText(int) would treat it as a string resource id.
            idView.setText((position+1) + "" );
            idView.setTextColor(position == LocalConfigStore.jokeIndex ? Color.WHITE : Color.BLACK);
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }
}
