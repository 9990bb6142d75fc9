/*
 * Builds two tables once, when the class loads: region ids mapped to display names, and the list
 * of offered region ids for each product type. It then hands out fresh RegionModel lists built
 * from them. Every type gets all twenty regions except EDAS, SAE and MSE, which get the ten ids in
 * the main subset.
 */
package com.tordenix.commons.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The regions each cloud product is offered in.
 */
public final class RegionWrapper {
    public enum RegionType {
        ECS, EDAS, ACS, FC, SAE, MSE, SLS, RDS, ROS
    }

    /**
     * Insertion-ordered, so the all-regions list keeps the order of the table below.
     */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    private static final Map<RegionType, List<String>> REGIONS = new EnumMap<>(RegionType.class);

    static {
        String[][] all = {
                {"cn-hangzhou", "华东1（杭州）"}, {"cn-shanghai", "华东2（上海）"}, {"cn-qingdao", "华北1（青岛）"},
                {"cn-beijing", "华北2（北京）"}, {"cn-zhangjiakou", "华北3（张家口）"}, {"cn-huhehaote", "华北5（呼和浩特）"},
                {"cn-shenzhen", "华南1（深圳）"}, {"cn-chengdu", "西南1（成都）"}, {"cn-hongkong", "中国（香港）"},
                {"ap-southeast-1", "新加坡"}, {"ap-southeast-2", "澳大利亚（悉尼）"}, {"ap-southeast-3", "马来西亚（吉隆坡）"},
                {"ap-southeast-5", "印度尼西亚（雅加达）"}, {"ap-northeast-1", "日本（东京）"}, {"ap-south-1", "印度（孟买）"},
                {"us-east-1", "美国（弗吉尼亚）"}, {"us-west-1", "美国（硅谷）"}, {"eu-central-1", "德国（法兰克福）"},
                {"eu-west-1", "英国（伦敦）"}, {"me-east-1", "阿联酋（迪拜）"}};
        for (String[] r : all) {
            NAMES.put(r[0], r[1]);
        }
        List<String> every = new ArrayList<>(NAMES.keySet());
        for (RegionType type : RegionType.values()) {
            // All types first share one list instance; the next lines overwrite three of them.
            REGIONS.put(type, every);
        }
        List<String> main = Arrays.asList("cn-hangzhou", "cn-shanghai", "cn-qingdao", "cn-beijing", "cn-zhangjiakou",
                "cn-huhehaote", "cn-shenzhen", "cn-chengdu", "cn-hongkong", "ap-southeast-1");
        REGIONS.put(RegionType.EDAS, main);
        REGIONS.put(RegionType.SAE, main);
        REGIONS.put(RegionType.MSE, main);
    }

    private RegionWrapper() {
    }

    public static List<RegionModel> getAllRegion(RegionType type) {
        List<RegionModel> result = new ArrayList<>();
        // Each call builds new RegionModel objects in a new list, so callers may change the result
        // without touching the static lists.
        for (String id : REGIONS.getOrDefault(type, Collections.emptyList())) {
            result.add(new RegionModel(id, NAMES.get(id)));
        }
        return result;
    }

    /** The region of the id among the type's regions, or null. */
    public static RegionModel getRegion(String regionId, RegionType type) {
        // Searches only the type's list; for example, getRegion("us-east-1", EDAS) returns null,
        // because EDAS offers only the main ten.
        return getAllRegion(type).stream().filter(r -> r.getRegionId().equals(regionId)).findFirst().orElse(null);
    }
}
