/*
 * Shows the "content" text of one joke held by LocalConfigStore and lets the user step to the next
 * joke or close the screen. loadJoke reads the current joke on creation, and again when a new
 * intent reuses this instance. The next button asks LocalConfigStore.nextJoke and shows its
 * result, so which joke is current is tracked in LocalConfigStore, not here.
 */
package com.obrobex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.djing.datiyouqu.R;

import org.json.JSONObject;

public class ActivityJoke extends FragmentActivity
{
    private Activity activity = null;

    private TextView contentView = null;

    private void loadJoke() {
        JSONObject joke = LocalConfigStore.getCurrentJoke();
        // optString returns "" when the key is absent, so a joke without "content" shows an empty
        // view instead of failing.
        contentView.setText(joke.optString("content"));
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math);
        contentView = findViewById(R.id.lab_joke_content);
        // Kept as an effectively final local so the anonymous listener can animate it.
        View nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shrinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_down);
                nextButton.startAnimation(shrinkAnimation);//启动动画
                JSONObject joke = LocalConfigStore.nextJoke();
                contentView.setText(joke.optString("content"));
            }
        });
        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Assigned after the listeners are registered. They only read it when clicked, which
        // happens after onCreate returns.
        activity = this;
        loadJoke();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for the reused instance. loadJoke then re-reads the
        // current joke, so a change made in LocalConfigStore elsewhere shows up.
        setIntent(intent);
        loadJoke();
    }
}
