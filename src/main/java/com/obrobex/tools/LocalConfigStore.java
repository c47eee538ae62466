/*
 * Loads jokes and questions from the LocalConfigs.json asset via loadConfigs, indexes both by id,
 * and keeps per-difficulty answer counters in memory. Jokes are served in order with a wrapping
 * index. Questions are drawn at random from a cached id list for one difficulty, and each served
 * id is removed, so it does not repeat until the list empties. loadConfigs must run first: before
 * it, jokes, questions and statsByDifficulty are null, and the other methods return null or throw.
 * Counters start at zero on every load and are not saved.
 */
package com.obrobex.tools;

import android.app.Application;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏内的一些全局数据放在这里
 */
public class LocalConfigStore {

    public static JSONArray jokes;
    public static JSONArray questions;
    private static JSONObject configRoot;
    private static HashMap<Integer, JSONObject> jokesById = new HashMap<Integer, JSONObject>();
    /**
     * Id-to-question lookup used by randomQuestion; with duplicate ids, the last entry wins.
     */
    private static HashMap<Integer, JSONObject> questionsById = new HashMap<Integer, JSONObject>();
    public static int jokeIndex = 0;// 当前笑话的索引值，按顺序轮流取
    public static int questionIndex = 0;

    /**
     * Maps each difficulty key to an object with "total" and "right" counts; every loadConfigs
     * rebuilds it at zero.
     */
    private static JSONObject statsByDifficulty = null;
    /**
     * Ids not yet served for groupDifficulty; each draw removes one, and the next call rebuilds an
     * empty list.
     */
    private static ArrayList<Integer> groupIds = new ArrayList<Integer>();
    private static String groupDifficulty = null;

    /**
     * Null when jokes is not loaded, the index is out of range, or the entry is not an object.
     */
    public static JSONObject getCurrentJoke() {
        try {
            return jokes.getJSONObject(jokeIndex);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Advances first, then wraps: with 3 jokes, index 2 becomes 3 and then 0. If jokes is not
     * loaded, jokes.length() throws here, outside the try.
     */
    public static JSONObject nextJoke() {
        jokeIndex += 1;
        if (jokeIndex >= jokes.length()) jokeIndex = 0;
        try {
            return jokes.getJSONObject(jokeIndex);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Draws a question without repeats until the cached id list is used up. The list is filled
     * when it is empty, or when the difficulty passed differs from the one it was filled for.
     */
    public static JSONObject randomQuestion(String difficulty, int preId) {
        try {
            // A null difficulty throws here, and the method returns null through the catch.
            if (groupIds.size() == 0 || !difficulty.equals(groupDifficulty)) { // 为空或换了难度时先缓存起来
                groupIds = new ArrayList<Integer>();
                groupDifficulty = difficulty;
                JSONObject q;
                for (int i = 0; i < questions.length(); i++) {
                    q = (JSONObject)questions.get(i);
                    String g = q.optString("group");
                    // optString gives "" for a missing group, and optInt gives 0 for a missing id.
                    if (g.equals(difficulty)) groupIds.add(q.optInt("id"));
                }
            }
            int length = groupIds.size();
            if (length == 0) return null;    //数据配置错误
            int i = 0, randomId;
            // Draws again while it hits preId, unless that is the only id left.
            do {
                // Picks an index in [0, length): with 4 ids and Math.random() at 0.6, i is 2.
                i = (int) Math.floor(Math.random() * length);
                randomId = groupIds.get(i);
            } while (randomId == preId && length > 1);
            JSONObject question = questionsById.get(randomId);
            // An id with no question, such as 0 from a missing "id", clears the cache, so the
            // recursive call rebuilds it from questions for the same difficulty.
            if (question == null) {
                Log.e("题目找不到了！重置！", "" + randomId);
                groupIds = new ArrayList<Integer>();
                return randomQuestion(difficulty, preId);
            }
            // This is remove(int), which drops position i rather than the value randomId.
            groupIds.remove(i);
            return question;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回包括起始值，但是不包括结束值
     * 使用方法如 randomInt(4, 6) --> 得到 4、5 的随机数
     */
    public static int randomInt(int minValueInclude, int maxValueExclude) {
        // Equal bounds return minValueInclude.
        return minValueInclude + (int)Math.floor(Math.random() * (maxValueExclude - minValueInclude));
    }

    /**
     * Null for an unknown difficulty; throws before loadConfigs has run.
     */
    public static JSONObject getStats(String difficulty) {
        return statsByDifficulty.optJSONObject(difficulty);
    }

    public static void loadConfigs(Application application) {
        try {
            // The UTF-8 text is read line by line and rejoined with "\n", so the JSON parses the
            // same whatever line endings the asset uses.
            BufferedReader reader = new BufferedReader(new InputStreamReader(application.getResources().getAssets().open("LocalConfigs.json"), "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            String configContent = sb.toString();
            // Any failure below stops the load and is only logged, keeping whatever was parsed
            // before it. For example, on a first load a missing "JokeConfigs" leaves questions
            // loaded, jokes null and statsByDifficulty null.
            configRoot = new JSONObject(configContent);
            questions = configRoot.getJSONArray("QuestionConfig");
            JSONObject item;
            for (int i = 0; i < questions.length(); i++) {
                item = (JSONObject)questions.get(i);
                // getInt throws when an item has no numeric "id", which ends the whole load.
                questionsById.put(item.getInt("id"), item);
            }
            jokes = configRoot.getJSONArray("JokeConfigs");
            for (int i = 0; i < jokes.length(); i++) {
                item = (JSONObject)jokes.get(i);
                jokesById.put(item.getInt("id"), item);
            }

            statsByDifficulty = new JSONObject();
            JSONObject easy = new JSONObject();
            easy.put("total", 0);
            easy.put("right", 0);
            statsByDifficulty.put("简单", easy);
            JSONObject medium = new JSONObject();
            medium.put("total", 0);
            medium.put("right", 0);
            statsByDifficulty.put("中等", medium);
            JSONObject hard = new JSONObject();
            hard.put("total", 0);
            hard.put("right", 0);
            statsByDifficulty.put("困难", hard);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("AppData", ex.getMessage());
        }
    }

    /**
     * 记录答题情况
     * @param difficulty 题目的难度
     * @param correct 是否正确
     */
    public static void recordAnswer(String difficulty, boolean correct) {
        try {
            // An unknown difficulty gives null stats; the resulting exception is caught and
            // nothing is counted.
            JSONObject stats = getStats(difficulty);
            int total = stats.optInt("total");
            total += 1;
            stats.put("total", total);
            int right = stats.optInt("right");
            // total grows on every call and right only on a correct answer, so right never exceeds
            // total.
            if (correct) {
                right += 1;
                stats.put("right", right);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
