/*
 * Settings tab: a fixed user id line and four image items. The first and third items open the
 * service and privacy URLs from manifest meta-data in an outside viewer, the second opens
 * ActivityFeedback, and the fourth does nothing on tap. The URLs are read when createView runs,
 * which FragmentBase limits to once per instance.
 */
package com.obrobex.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.djing.datiyouqu.R;

public class FragmentToolsSetting extends FragmentBase
{
    private String privacyUrl = "";
    private String serviceUrl = "";

    private void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for the parsed URI.
        Uri content_url = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, content_url));
    }

    @Override
    protected View createView()
    {
        Log.e("问题分析", "FragmentToolsSetting initView");

        // Stored in fields that the click handlers read at tap time.
        privacyUrl = AppInfo.getMetaData(context, "privacyUrl");
        serviceUrl = AppInfo.getMetaData(context, "serviceUrl");

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_tools_setting, null, false);

        TextView userIdView = rootView.findViewById(R.id.tools_setting_userid);
        TextView versionView = rootView.findViewById(R.id.tools_setting_version);

        // %06d pads to six digits with zeros, so 22222 shows as "用户ID:022222".
        userIdView.setText(String.format("用户ID:%06d", 22222));

        ImageView item1 = rootView.findViewById(R.id.tools_setting_item1);
        ImageView item2 = rootView.findViewById(R.id.tools_setting_item2);
        ImageView item3 = rootView.findViewById(R.id.tools_setting_item3);
        ImageView item4 = rootView.findViewById(R.id.tools_setting_item4);

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(serviceUrl);
            }
        });

        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityFeedback.class);
                startActivity(intent);
            }
        });

        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(privacyUrl);
            }
        });

        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rootView;
    }

    @Override
    protected void initData()
    {
    }

}
