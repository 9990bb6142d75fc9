package com.tordenix.intellij.util;

import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse.Invocation.InvocationResult;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;

/**
 * The string helpers of commons-lang3, with the toolkit's date and command-output formatting.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }

    /** A cloud API time ("2020-01-02T03:04:05Z") in this machine's time zone; other text as it is. */
    public static String formatDateStr(String utc) {
        if (isBlank(utc)) {
            return utc;
        }
        try {
            return DateTimeFormatter.ofPattern(PATTERN).withZone(ZoneId.systemDefault()).format(Instant.parse(utc));
        } catch (DateTimeParseException e) {
            return utc;
        }
    }

    /** The decoded output of a cloud assistant command. */
    public static String printOutput(InvocationResult result) {
        String output = result.getOutput();
        if (isEmpty(output)) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(output), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return output;
        }
    }
}
