/*
 * Extracts a change id from a branch name by trying four patterns in a fixed order and returning
 * the first hit. For the dated feature/hotfix/support/release convention it returns the whole
 * branch name, and it returns "" when nothing matches.
 */
package com.alibaba.tala.codeup.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class AlibabaGitBranchConventionUtil {

    private final static Pattern AONE_ANT_ID_PATTERN = Pattern.compile("(ANT[0-9]*)");
    private final static Pattern AONE_BANK_ID_PATTERN = Pattern.compile("(ANTM[0-9]*)");
    private final static Pattern LINKE_ANT_ID_PATTERN = Pattern.compile("(EI[0-9]*)");
    private final static Pattern AONE_ALIBABA_ID_PATTERN = Pattern.compile("(^(feature|hotfix|support|release)/[0-9]{8}_[0-9]*_)");

    public static String parseAoneOrLinkeChangeId(@NotNull String branch) {
        // ANTM must be tried before ANT. "ANTM12" also matches the ANT pattern, because [0-9]*
        // allows zero digits, so it would yield just "ANT".
        Matcher matcher = AONE_BANK_ID_PATTERN.matcher(branch);
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = AONE_ANT_ID_PATTERN.matcher(branch);
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = LINKE_ANT_ID_PATTERN.matcher(branch);
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = AONE_ALIBABA_ID_PATTERN.matcher(branch);
        if (matcher.find()) {
            // The whole branch is returned, not the matched prefix: "feature/12345678_9_x" comes
            // back unchanged.
            return branch;

        }
        return "";
    }

}
