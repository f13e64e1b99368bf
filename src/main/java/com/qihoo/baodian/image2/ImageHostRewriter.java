/*
 * Rewrites image URLs by replacing the first matching host regex with a configured prefix. Rules
 * come from the saved cloud config, or from built-in defaults when nothing has been saved.
 * updateConfig stores new config, reparses it and recomputes enabled. The enabled flag is off on
 * Wi-Fi and otherwise on only when the SIM's carrier environment appears in the config's env
 * array; ImageUrlLoader checks it before calling rewrite. parseConfig and rewrite share the class
 * lock, so rules are not swapped during a lookup.
 */
package com.qihoo.baodian.image2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.settings.SettingsStore;
import com.qihoo.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片域名替换
 */
public class ImageHostRewriter {

    /**
     * Environment ids from the config's "env" array. updateEnabled matches them against its
     * carrier code minus one, so the ids that can match are 1 to 4.
     */
    private List<Integer> envList;
    /**
     * HashMap iteration order decides which rule wins when several patterns match the same URL.
     */
    private Map<Pattern, String> patternMap = null;
    public boolean enabled = false;

    private ImageHostRewriter() {
        initConfig();
    }

    private static ImageHostRewriter inst = null;

    public synchronized static ImageHostRewriter getInstance() {
        if (null == inst) {
            inst = new ImageHostRewriter();
        }
        return inst;
    }

    private void initConfig() {
        patternMap = new HashMap<Pattern, String>();
        envList = new ArrayList<Integer>();
        // A null setting means nothing was ever saved and selects the defaults. The stored "none"
        // marker instead reaches parseConfig, which clears all rules.
        String conf = ((BDSettings) SettingsStore.getSettings()).imageHttpConf;
        if (conf != null) {
            parseConfig(conf);
        } else {  //无云控配置时使用默认替换规则
            String patterns[] = {
                    "^http://p(\\d*)\\.imgcdn\\.example",
                    "^http://p(\\d*).so.imgcdn.example",
                    "^http://i(\\d*).imgcdn.example"
            };
            String values[] = {
                    "https://p.ssl.imgcdn.example",
                    "https://ps.ssl.imgcdn2.example",
                    "https://i.ssl.imgcdn.example"
            };

            // Patterns and replacements pair by index; any extra entry in the longer array is
            // ignored.
            for (int index = 0, len = Math.min(values.length, patterns.length); index < len; index++) {
                Pattern pattern = Pattern.compile(patterns[index]);
                if (null != pattern) {
                    patternMap.put(pattern, values[index]);
                }
            }
        }
        updateEnabled();
    }

    /**
     * Worked case: SIM operator "46001" gives env 3, so enabled becomes true only if envList
     * contains 2. A null or unlisted operator keeps env 5 and needs 4. An exception leaves enabled
     * at its previous value.
     */
    private void updateEnabled() {
        //根据云控配置及当前网络和运营商判断是否替换https协议
        try {
            if (NetworkUtils.isWifi(BDApplication.getContext())) {
                enabled = false;
                return;
            }
            String carrier = ((TelephonyManager) BDApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            int env = 5;
            if (null != carrier) {
                if (carrier.equals("46000")
                        || carrier.equals("46002")
                        || carrier.equals("46007")) { // 中国移动
                    env = 2;
                } else if (carrier.equals("46001") || carrier.equals("46006")) { // 中国联通
                    env = 3;
                } else if (carrier.equals("46003") || carrier.equals("46005")) { // 中国电信
                    env = 4;
                }
            }

            if (envList != null && envList.size() > 0) {
                for (int index = 0; index < envList.size(); index++) {
                    if (envList.get(index) == env - 1) {
                        enabled = true;
                        return;
                    }
                }
            }
            enabled = false;
        } catch (Exception ignored) {
        }
    }

    private void parseConfig(String conf) {
        synchronized (ImageHostRewriter.class) {
            // 域名替换云控配置
            if (!TextUtils.isEmpty(conf) && !conf.equals("none")) {
                try {
                    JSONObject imageSettings = new JSONObject(conf);
                    // Each array replaces the current list only when present and non-empty, so a
                    // config lacking "env" keeps the previous environments, and likewise for
                    // "conf".
                    JSONArray envIds = imageSettings.optJSONArray("env");
                    JSONArray patternValues = imageSettings.optJSONArray("conf");
                    //生效环境
                    if (null != envIds && envIds.length() > 0) {
                        envList.clear();
                        for (int i = 0; i < envIds.length(); i++) {
                            envList.add(envIds.optInt(i));
                        }
                    }
                    //替换规则
                    if (null != patternValues && patternValues.length() > 0) {
                        patternMap.clear();
                        for (int index = 0, len = patternValues.length(); index < len; index++) {
                            JSONObject obj = patternValues.optJSONObject(index);
                            String str = obj.optString("pattern");
                            String value = obj.optString("value");
                            // An invalid regex throws out of the loop, leaving only the rules
                            // added before it.
                            Pattern pattern = Pattern.compile(str);
                            if (null != pattern) {
                                patternMap.put(pattern, value);
                            }
                        }
                    }
                } catch (Exception e) {}
            } else {
                envList.clear();
                patternMap.clear();
            }
        }
    }

    /**
     * Returns the input unchanged when no pattern matches or every matching rule has an empty
     * value. replaceFirst treats the value as a replacement string, so $1 in it refers to the
     * pattern's first capture.
     */
    public final String rewrite(String url) {
        String result = url;
        synchronized (ImageHostRewriter.class) {
            for (Pattern pattern : patternMap.keySet()) {
                Matcher matcher = pattern.matcher(result);

                if (!matcher.find()) {
                    continue;
                }

                String value = patternMap.get(pattern);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                result = matcher.replaceFirst(value);
                break;
            }
        }

        return result;
    }

    public final void updateConfig(String conf) {
        //保存图片服务器配置信息
        final BDSettings st = (BDSettings) SettingsStore.getSettings();
        if (TextUtils.isEmpty(conf)) {
            // Storing "none" rather than an empty value makes the next start clear the rules
            // instead of falling back to the defaults.
            st.imageHttpConf = "none";
        } else {
            st.imageHttpConf = conf;
        }
        st.sync();
        parseConfig(conf);
        updateEnabled();
    }
}
