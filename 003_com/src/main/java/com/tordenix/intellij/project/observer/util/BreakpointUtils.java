/*
 * Builds user-facing text from a status message by substituting the description's parameters into
 * the numbered $N placeholders of its format string.
 */
package com.tordenix.intellij.project.observer.util;

import com.aliyun.ide.web.contract.dto.StatusMessageDTO;

import java.util.List;

public class BreakpointUtils {

    public static String getUserMessage(StatusMessageDTO statusMessage) {
        // Returns null when either the message or its description is missing; when the parameter
        // list is null, the format string comes back unchanged.
        if(statusMessage!=null && statusMessage.getDescription()!=null){
            String formatString = statusMessage.getDescription().getFormat();
            List<String> parameters = statusMessage.getDescription().getParameters();
            if(parameters!=null) {
                // Replacing from the highest index down keeps short placeholders from matching
                // inside longer ones: with eleven parameters, "$10" is replaced before "$1", so it
                // never turns into the first value followed by "0".
                for(int idx=parameters.size()-1;idx>=0;idx--) {
                    String argString = "$"+idx;
                    formatString = formatString.replace(argString, parameters.get(idx));
                }
            }
            return formatString;
        }else{
            return null;
        }
    }

}
