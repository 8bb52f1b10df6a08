/*
 * Assigns this device to one group of each A/B experiment. ABTest() groups the downloaded entries
 * by exName in config order and reads the install channel and whether the app was installed less
 * than 24 hours ago. For each experiment it then reuses or draws a number from 0 to 99 and walks
 * the groups, summing their random shares, to find the group that owns the draw. counts filters a
 * group by its open flag, new-user flag, channel, country list, version rule and start and end
 * times. The results live in SharedPreferences, so they survive restarts.
 */
package com.qq.control;

import android.app.Application;
import android.text.TextUtils;

import com.qq.control.configBean.AbTest;
import com.qq.control.http.HttpAbTestManager;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.DeviceUtils;
import com.qq.tools.ToolsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Compares the downloaded A/B config with this device and keeps, per experiment, the group that
 * the user falls in. The entries of one exName are its groups; random is a group's share in
 * percent of a number 0-99 that the user draws once per experiment.
 */
public class ABTest {
    /**
     * Each key is this prefix followed by the exName; KEY_RANDOM holds the draw as decimal text.
     */
    public static final String KEY_RANDOM = "ab_random_";
    public static final String KEY_GROUP_NAME = "ab_group_name_";
    public static final String KEY_GROUP_ARG = "ab_group_arg_";
    /**
     * Created lazily by instance(), with no locking.
     */
    private static ABTest instance;
    private boolean initABSuccess;
    private long requestTime;

    public static ABTest instance() {
        if (instance == null) {
            instance = new ABTest();
        }
        return instance;
    }

    public void setInitABSuccess(boolean initABSuccess) {
        this.initABSuccess = initABSuccess;
    }

    /** The time the config download started. */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void ABTest() throws Exception {
        // LinkedHashMap keeps experiments and their groups in config order, and that order decides
        // which group owns each slice of 0 to 99.
        Map<String, List<AbTest>> experiments = new LinkedHashMap<>();
        for (AbTest test : HttpAbTestManager.getTestConfigBean().getList()) {
            experiments.computeIfAbsent(test.getExName(), name -> new ArrayList<>()).add(test);
        }
        Application app = ToolsUtil.getApplication();
        String channel = DeviceUtils.getChannelName(app.getApplicationInfo().sourceDir);
        long installTime = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        // newUser is true only when the first install was less than 24 hours ago; the time passes
        // through text because is24Hour parses the yyyy-MM-dd HH:mm:ss format.
        boolean newUser = CommonUtils.is24Hour(CommonUtils.getDate2String(installTime));
        for (Map.Entry<String, List<AbTest>> experiment : experiments.entrySet()) {
            String exName = experiment.getKey();
            String kept = CommPrefersUtils.getString(KEY_RANDOM + exName, "");
            // A stored draw is reused, so the user keeps the same number across runs; a fresh
            // number is drawn only the first time an experiment is seen.
            int draw = kept.isEmpty() ? new Random().nextInt(100) : Integer.parseInt(kept);
            CommPrefersUtils.putString(KEY_RANDOM + exName, String.valueOf(draw));
            AbTest group = null;
            boolean recover = false;
            int covered = 0;
            // Shares add up in order. With groups A at 30 and B at 70 and a draw of 45, A's sum of
            // 30 is not above 45 but B's sum of 100 is, so B is picked if it counts. Once the sum
            // passes the draw, a group that fails counts hands the slot to the next group that
            // does count.
            for (AbTest test : experiment.getValue()) {
                recover |= test.getRecover() == 1;
                covered += test.getRandom();
                if (group == null && draw < covered && counts(test, channel, newUser)) {
                    group = test;
                }
            }
            if (group != null) {
                CommPrefersUtils.putString(KEY_GROUP_NAME + exName, group.getGroupName());
                CommPrefersUtils.putString(KEY_GROUP_ARG + exName, group.getGroupArg());
            } else if (recover) {
                CommPrefersUtils.remove(KEY_GROUP_NAME + exName);
                CommPrefersUtils.remove(KEY_GROUP_ARG + exName);
            }
        }
    }

    private boolean counts(AbTest test, String channel, boolean newUser) {
        // Any failed check excludes the group; an empty channel, country, version or time field
        // sets no limit.
        if (test.getOpen() != 1 || (test.getNewUser() == 1 && !newUser)) {
            return false;
        }
        if (!TextUtils.isEmpty(test.getChannel()) && !test.getChannel().equals(channel)) {
            return false;
        }
        if (!TextUtils.isEmpty(test.getCountryCode()) && !listsCountry(test.getCountryCode(), DeviceUtils.getSystemCountry())) {
            return false;
        }
        if (!TextUtils.isEmpty(test.getVer()) && !versionMatches(DeviceUtils.getVersionName(), test.getVerComparator(), test.getVer())) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Text that does not parse becomes 0, so a bad start time counts as already started and a
        // bad end time as already ended.
        boolean started = TextUtils.isEmpty(test.getSTime()) || now >= CommonUtils.getString2Date(test.getSTime());
        return started && (TextUtils.isEmpty(test.getETime()) || now <= CommonUtils.getString2Date(test.getETime()));
    }

    private static boolean listsCountry(String countryCodes, String country) {
        // countryCode is a comma-separated list compared without case or surrounding spaces: "US,
        // gb" matches GB.
        return Arrays.stream(countryCodes.split(",")).anyMatch(code -> code.trim().equalsIgnoreCase(country));
    }

    private static boolean versionMatches(String appVersion, String comparator, String ver) {
        int c = compareVersions(appVersion, ver);
        // Any other comparator, such as == or an empty one, tests equality.
        return switch (comparator.trim()) {
            case "<" -> c < 0;
            case "<=" -> c <= 0;
            case ">=" -> c >= 0;
            case ">" -> c > 0;
            default -> c == 0;
        };
    }

    /** Dotted numbers compared part by part; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b.split("\\.");
        // Example: 1.10 against 1.9 compares 1 with 1, then 10 with 9, giving 1; 2.0 equals 2.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int number(String part) {
        // Non-digits are dropped, so 3-beta reads as 3 and a part with no digits as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
