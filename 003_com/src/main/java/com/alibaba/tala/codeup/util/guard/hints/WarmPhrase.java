/*
 * Supplies a short greeting text built from phrase lists held by a lazily created single instance.
 * The constructor fills fixed welcome lines. For a logged-in user it also adds the server's phrase
 * and support messages. getPhrase then picks one random line from the welcome list and one from
 * the usage list. The lists are filled only once, so the login state at first use decides whether
 * server phrases ever appear.
 */
package com.alibaba.tala.codeup.util.guard.hints;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.GuardRestService;
import com.alibaba.tala.codeup.model.TalaGuardModel;
import com.alibaba.tala.codeup.model.TalaGuardModelImpl;
import com.alibaba.tala.codeup.model.entity.TalaPhrase;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.request.PhraseRequest;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

public class WarmPhrase {
    private static final Logger logger          = Logger.getInstance(WarmPhrase.class);
    private TalaGuardModel talaGuardModel;
    protected RetrofitService retrofitService;

    private static final String TIRO    = "tiro";
    private static final String STRANGE = "strange";
    private static final String USAGE   = "usage";

    /**
     * Keyed by TIRO, STRANGE and USAGE; the raw List values hold strings.
     */
    private final Map<String, List> phrases = new HashMap<>();

    private static       WarmPhrase warmPhrase;

    /**
     * Synchronized so that concurrent first calls build only one instance, and so make only one
     * server request.
     */
    private static synchronized WarmPhrase getInstance() {
        if (warmPhrase == null) {
            warmPhrase = new WarmPhrase();
        }
        return warmPhrase;
    }

    private WarmPhrase() {
        List<String> strange = new ArrayList<>();
        strange.add("Tala使用中遇到问题,可加入支持群:10000001咨询.");
        List<String> tiro = new ArrayList<>();
        tiro.add("很高兴认识你,希望未来Tala可以陪你一起成长.");
        tiro.add("Tala支持群:10000001,欢迎加入.");

        List<String> usage = new ArrayList<>();
        phrases.put(STRANGE, strange);
        phrases.put(TIRO, tiro);
        phrases.put(USAGE, usage);

        // Any exception from the server lookup is caught and logged. The fixed lines added above
        // stay in place.
        try {
            retrofitService = RetrofitService.getInstance();
            GuardRestService service = retrofitService.create(GuardRestService.class);
            if (service != null) {
                talaGuardModel = new TalaGuardModelImpl(service);
            }
            Optional<User> optional = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
            if (optional.isPresent()) {
                User user = optional.get();
                PhraseRequest request = new PhraseRequest();
                request.setUserId(user.getEmpId());
                // The returned phrase goes to the usage list, and its support messages join the
                // welcome list.
                TalaPhrase talaPhrase = talaGuardModel.getPhrase(request);
                if (talaPhrase != null) {
                    usage.add(talaPhrase.getPhrase());
                    tiro.addAll(talaPhrase.getSupportMessage());
                }
            }

        } catch (Exception e) {
            logger.warn("WarmPhrase init error:{0}", e);
        }
    }

    public Map<String, List> getPhrases() {
        return phrases;
    }


    /**
     * Builds at most two lines, each followed by a newline: a random welcome line, then a random
     * usage line. Blank picks are skipped and empty lists add nothing, so the result can be an
     * empty string. With three welcome lines, for example, nextInt(3) picks index 0, 1 or 2.
     */
    public static String getPhrase() {
        WarmPhrase warmPhrase = WarmPhrase.getInstance();
        StringBuilder builder = new StringBuilder(128);
        Map<String, List> listMap = warmPhrase.getPhrases();

        List<String> tiroList = listMap.get(TIRO);
        Random random = new Random();
        if (tiroList != null && tiroList.size() > 0) {
            String msg = tiroList.get(random.nextInt(tiroList.size()));
            if (Utils.isNotBlank(msg)) {
                builder.append(msg).append("\n");
            }
        }

        List<String> usageList = listMap.get(USAGE);
        if (usageList != null && usageList.size() > 0) {
            String msg = usageList.get(random.nextInt(usageList.size()));
            if (Utils.isNotBlank(msg)) {
                builder.append(msg).append("\n");
            }
        }
        return builder.toString();
    }
}
