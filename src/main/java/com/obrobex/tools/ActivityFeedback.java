/*
 * Feedback form screen: three type labels work as a single-choice group, and the submit button
 * checks the text field, disables itself and issues an HTTP GET through RemoteLogger.httpGet. The
 * request callback goes through onFeedbackResult onto the UI thread. A code of 200 clears both
 * fields, and any other code keeps them; either way the button is enabled again. All views are
 * looked up in onCreate, so every click handler relies on onCreate having run.
 */
package com.obrobex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.djing.datiyouqu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback screen: one of three type tabs is always highlighted, and submit sends a request
 * once the entered text is not empty.
 */
public class ActivityFeedback extends FragmentActivity
{
    private final String TAG = ActivityFeedback.class.getName();

    /**
     * -1 means no type is chosen yet, so the selectType(0) call in onCreate is not skipped by the
     * same-index check.
     */
    private int selectedType = -1;

    /**
     * Reached only from onFeedbackResult after a 200 result. It clears both the feedback and the
     * phone field.
     */
    private void onSubmitSuccess() {
        submitButton.setEnabled(true);
        inputText.setText("");
        phoneText.setText("");
        Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the entered text, so the user can submit it again.
     */
    private void onSubmitFailure() {
        submitButton.setEnabled(true);
        Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * The clicked view is not used; the index captured when the listener was created picks the
     * type.
     */
    private void onTypeClick(int type, View v) {
        selectType(type);
    }

    private void onSubmitClick(View v) {
        Log.i(TAG, "点击，提交反馈内容");
        // The animation is only visual: submitFeedback runs at once, not after the animation ends.
        Animation shrinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_down);
        submitButton.startAnimation(shrinkAnimation);
        submitFeedback();
    }

    private void onCloseClick(View v) {
        this.finish();
    }

    /**
     * Only exactly 200 counts as success, so a code such as 204 or -1 takes the failure path. The
     * response body is not inspected.
     */
    private void onFeedbackResult(int code, String content) {
        Log.i(TAG, "反馈结果" + code);
        // Toast, button and field changes are posted to the UI thread, where view work belongs.
        activity.runOnUiThread(() -> {
            if (code == 200) onSubmitSuccess(); else onSubmitFailure();
        });
    }

    /**
     * Shown when the cleaned text is empty; whatever the user typed is left in the field.
     */
    private void showEmptyToast() {
        submitButton.setEnabled(true);
        Toast.makeText(activity, "内容输入为空", Toast.LENGTH_SHORT).show();
    }

    private void submitFeedback() {
        // trim drops leading and trailing characters up to U+0020, and replace removes every
        // remaining ASCII space. Input "  a b " becomes "ab", and "   " becomes "" and is
        // rejected. A lone full-width space is removed by neither call, so it passes.
        String content = inputText.getText().toString().trim().replace(" ", "");
        if (content.isEmpty()) {
            showEmptyInput();
            return;
        }
        // Stays disabled until the result comes, so repeat taps cannot send again while the request
        // runs.
        submitButton.setEnabled(false);
        String threadUrl = "https://www.baidu.com";
        // The callback may arrive off the UI thread, which is why onFeedbackResult posts its view
        // work.
        RemoteLogger.httpGet(threadUrl, (int code, String response) -> onFeedbackResult(code, response));
    }

    /**
     * Tapping the current type returns early with no restyling. Otherwise every label is restyled:
     * the chosen one gets fb_option_bg and white text, and the others get resource 0 (no
     * background) and black text. For example, selectType(2) after 0 turns label 0 black with no
     * background and label 2 white on fb_option_bg.
     */
    private void selectType(int index) {
        if (selectedType == index) {
            return;
        }
        selectedType = index;
        for (int i = 0; i < typeViews.size(); i++) {
            int drawable = i == index ? R.drawable.fb_option_bg : 0;
            typeViews.get(i).setBackgroundResource(drawable);
            typeViews.get(i).setTextColor(i == index ? Color.WHITE : Color.BLACK);
        }
    }

    private void showEmptyInput() {
        activity.runOnUiThread(() -> showEmptyToast());
    }

    /**
     * Set to this activity in onCreate. It serves as the Context for toasts and animations and as
     * the target of runOnUiThread.
     */
    private Activity activity = null;

    /**
     * Filled in onCreate in the order setting_type_01 to 03, so a list index equals the type index
     * passed to selectType.
     */
    List<TextView> typeViews = new ArrayList<>();
    Button submitButton = null;
    EditText inputText = null;
    EditText phoneText = null;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        activity = this;
        getResources().getColor(R.color.color_type_normal);
        getResources().getColor(R.color.color_type_selected);
        // The array order defines type indexes 0 to 2, and the loop bound 3 must match its length.
        int[] ids = new int[]{R.id.setting_type_01, R.id.setting_type_02, R.id.setting_type_03};
        for (int i =0; i < 3; i++) {
            TextView typeView = findViewById(ids[i]);
            typeViews.add(typeView);
            // A per-iteration copy of i is needed for lambda capture, so each listener keeps its
            // own index.
            int index = i;
            typeView.setOnClickListener((View v) -> onTypeClick(index, v));
        }
        // Must run after the loop: with an empty typeViews list only selectedType would change and
        // no label would be highlighted.
        selectType(0);
        submitButton = findViewById(R.id.feedback_btn_summit);
        submitButton.setOnClickListener((View v) -> onSubmitClick(v));
        findViewById(R.id.btn_close).setOnClickListener((View v) -> onCloseClick(v));
        inputText = findViewById(R.id.feedback_txt_input);
        phoneText = findViewById(R.id.feedback_txt_phone);
    }
}
