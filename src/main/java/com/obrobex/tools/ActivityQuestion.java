/*
 * Quiz screen. It draws a question of the difficulty given by the "diff" extra, shows four
 * options, marks the tapped option right or wrong, records the result and loads the next question
 * one second later. Control runs readDifficulty → requestQuestion → loadQuestion on the UI thread;
 * onOptionClick clears the answering flag and schedules requestQuestion on a Timer. The flag and
 * the close button's visibility together allow one answer per question and hide closing while the
 * next question is pending. Numbering uses the shared LocalConfigStore.questionIndex, so it
 * continues across screens.
 */
package com.obrobex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.djing.datiyouqu.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityQuestion extends FragmentActivity {

    /**
     * Index 0 means random, and indexes 1 to 3 are the names passed to LocalConfigStore. The order
     * matches the grid position that FragmentToolsMain sends as "diff".
     */
    private String[] difficultyNames = new String[]{"随机", "简单", "困难", "中等"};
    private Activity activity = null;
    private int difficulty = 0;
    private String difficultyName = "";

    private TextView indexView = null;
    private TextView subjectView = null;
    private View closeView = null;
    private ArrayList<View> optionViews = new ArrayList<>();

    /**
     * Id of the question on screen, 0 before the first. It is passed to randomQuestion when the
     * next question is drawn.
     */
    private int questionId = 0;
    /**
     * 1-based, compared with the 1 to 4 index of the tapped option.
     */
    private int correctIndex = 0;

    private Timer timer = null;
    /**
     * True while a question waits for an answer.
     */
    private boolean answering = false;

    private void readDifficulty() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when "diff" is missing, which selects random mode; the extras
        // bundle itself must be present.
        difficulty = bundle.getInt("diff");
        difficultyName = difficultyNames[difficulty];

        closeView = findViewById(R.id.btn_close);
        // Registered again on each call; setOnClickListener replaces the earlier listener, so only
        // one stays attached.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        requestQuestion();
    }

    private void loadQuestion() {
        answering = true;
        // In random mode a concrete difficulty is drawn on the first load and stored in
        // difficulty. Later questions on this screen keep that difficulty until readDifficulty
        // resets it from the intent.
        if (difficulty == 0) {
            difficulty = LocalConfigStore.randomInt(1, 4);
            difficultyName = difficultyNames[difficulty];
        }
        LocalConfigStore.questionIndex += 1;
        // Receives the id of the question just shown, or 0 on the first load.
        JSONObject question = LocalConfigStore.randomQuestion(difficultyName, questionId);
        correctIndex = question.optInt("correct");
        // For example, a questionIndex of 4 before this load becomes 5 and shows "第5题".
        indexView.setText("第" + LocalConfigStore.questionIndex + "题");
        subjectView.setText(question.optString("subject"));
        this.questionId = question.optInt("id");
        // Option i reads key "option"+(i+1). Both marks are hidden and the text is set back to
        // black, which undoes the previous answer's styling.
        for (int i = 0; i < optionViews.size(); i++) {
            View optionView = optionViews.get(i);
            optionView.findViewById(R.id.option_item_correct).setVisibility(View.INVISIBLE);
            optionView.findViewById(R.id.option_item_incorrect).setVisibility(View.INVISIBLE);
            TextView valueView = optionView.findViewById(R.id.option_item_value);
            valueView.setText(question.optString("option" + (i+1)));
            valueView.setTextColor(Color.BLACK);
        }
        // The close button is shown again only once a new question is in place.
        closeView.setVisibility(View.VISIBLE);
    }

    private void onOptionClick(View v) {
        // Taps after the first answer are ignored until loadQuestion sets answering again. During
        // the one-second delay a second tap therefore cannot record another answer or schedule
        // another task.
        if (!answering) {
            return;
        }
        answering = false;
        closeView.setVisibility(View.INVISIBLE);
        boolean correct = false;
        // A view id outside the four cases leaves index 0. That equals correctIndex only when
        // "correct" is 0 or missing, since optInt defaults to 0.
        int index = 0;
        switch(v.getId()) {
            case R.id.option_item_1:
                index = 1;
            break;
            case R.id.option_item_2:
                index = 2;
            break;
            case R.id.option_item_3:
                index = 3;
            break;
            case R.id.option_item_4:
                index = 4;
            break;
        }
        // Tapping option_item_3 gives true when correct is 3 and false when it is 2. Only the
        // tapped option is marked; the right option is not highlighted.
        correct = index == correctIndex;
        LocalConfigStore.recordAnswer(difficultyName, correct);

        if (index == correctIndex) {
            v.findViewById(R.id.option_item_correct).setVisibility(View.VISIBLE);
            v.findViewById(R.id.option_item_incorrect).setVisibility(View.INVISIBLE);
        } else {
            v.findViewById(R.id.option_item_correct).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.option_item_incorrect).setVisibility(View.VISIBLE);
        }
        ((TextView)v.findViewById(R.id.option_item_value)).setTextColor(Color.WHITE);

        // TimerTask runs off the UI thread, which is why requestQuestion posts loadQuestion back
        // to it. One timer serves every answer on this screen.
        if (timer == null) {
            timer = new Timer();
        }
        // The 1000 ms delay keeps the answer marks visible for one second before the next question
        // replaces them.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestQuestion();
            }
        }, 1000);
    }

    private void requestQuestion() {
        // runOnUiThread runs the action at once when called on the UI thread (from onCreate or
        // onNewIntent) and posts it when called from the Timer thread.
        activity.runOnUiThread(() -> loadQuestion());
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        activity = this;
        indexView = findViewById(R.id.lab_idx);
        subjectView = findViewById(R.id.qa_lab_subject);
        // The add order makes list index i show key "option"+(i+1) and match option_item_(i+1).
        optionViews.add(findViewById(R.id.option_item_1));
        optionViews.add(findViewById(R.id.option_item_2));
        optionViews.add(findViewById(R.id.option_item_3));
        optionViews.add(findViewById(R.id.option_item_4));
        for (int i = 0; i < optionViews.size(); i++) {
            optionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        // Must come last, because loadQuestion uses indexView, subjectView, optionViews and the
        // closeView that readDifficulty looks up.
        readDifficulty();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending next-question task so it does not run after the screen is gone, and
        // ends the timer's thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so readDifficulty reads the new "diff". The difficulty is replaced,
        // but questionId and the shared count carry on.
        setIntent(intent);
        readDifficulty();
    }

}
