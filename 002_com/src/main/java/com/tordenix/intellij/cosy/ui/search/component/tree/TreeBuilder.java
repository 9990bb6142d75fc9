/*
 * Builds task trees for display. Two helpers place a list of TaskItems, either parsed by Gson from
 * JSON or passed in directly, under a synthetic root whose id is "virtualRoot". parseTaskTree
 * collects the ids of a response's result operations and parses the plan's task-tree JSON with
 * fastjson. It then prunes that tree with the two private recursive methods and returns the pruned
 * forest serialised by Gson.
 */
package com.tordenix.intellij.cosy.ui.search.component.tree;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskItem;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskOperation;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskResponseItem;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskTreeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class TreeBuilder {

    /**
     * 从JSON字符串构建树结构
     *
     * @param jsonString JSON字符串
     * @return 树结构的根节点
     */
    public static TaskItem buildTreeFromJson(String jsonString) {
        // The anonymous TypeToken keeps the List<TaskItem> element type for Gson, which a plain
        // List.class would lose to erasure.
        Gson gson = new Gson();

        // 创建虚拟根节点
        TaskItem virtualRoot = TaskItem.builder()
                .id("virtualRoot")
                .build();

        // 解析JSON字符串为实际的节点列表
        List<TaskItem> taskItems = gson.fromJson(jsonString, new TypeToken<List<TaskItem>>() {
        }.getType());

        // 设置根节点的children为实际解析的节点列表
        virtualRoot.setChildren(taskItems);
        return virtualRoot;
    }

    /**
     * 从列表构建树结构
     *
     * @param taskItems 树节点列表
     * @return 树结构的根节点
     */
    public static TaskItem buildTreeFromList(List<TaskItem> taskItems) {
        // 创建虚拟根节点
        TaskItem virtualRoot = TaskItem.builder()
                .id("virtualRoot")
                .children(taskItems)
                .build();
        // Nothing is filtered here; the root simply wraps the given items.
        return virtualRoot;
    }

    /**
     * 解析任务树，返回UI展示树
     *
     * @param item agent消息体
     * @return 筛选后的ui树
     */
    public static String parseTaskTree(TaskResponseItem item) {
        if (item == null || item.getResults() == null ||
                item.getDetailPlan() == null || item.getDetailPlan().getTaskTreeJson() == null) {
            // Each early exit returns the JSON text of an empty array, so callers get parseable
            // output when input is missing.
            return "[]";
        }
        // 提取results中的所有id形成ID集合
        Set<String> targetTaskIds = item.getResults().stream()
                .map(TaskOperation::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // If every result has a null id, the set is empty and no node could match, so filtering is
        // skipped.
        if (targetTaskIds.isEmpty()) {
            return "[]";
        }
        Gson gson = new Gson();
        // 解析完整的任务树
        TaskTreeItem taskTreeItem = JSONObject.parseObject(item.getDetailPlan().getTaskTreeJson(), TaskTreeItem.class);
        if (null == taskTreeItem || CollectionUtils.isEmpty(taskTreeItem.getTasks())) {
            return "[]";
        }
        List<TaskItem> taskItems = taskTreeItem.getTasks();
        if (taskItems == null || taskItems.isEmpty()) {
            return "[]";
        }
        // 构建过滤后的树
        List<TaskItem> filteredTree = buildFilteredTree(taskItems, targetTaskIds);
        // 返回JSON字符串
        return gson.toJson(filteredTree);
    }

    /**
     * 构建只包含指定ID节点的过滤树
     */
    private static List<TaskItem> buildFilteredTree(List<TaskItem> originalItems, Set<String> targetTaskIds) {
        // Top-level order is kept, and items whose whole subtree holds no target id are left out.
        List<TaskItem> result = new ArrayList<>();

        // 递归处理每个顶级节点
        for (TaskItem item : originalItems) {
            TaskItem filteredItem = buildFilteredNode(item, targetTaskIds);
            if (filteredItem != null) {
                result.add(filteredItem);
            }
        }

        return result;
    }

    /**
     * 递归构建过滤节点
     * 保留条件：节点ID在目标ID集合中 或者 存在有效子节点
     */
    private static TaskItem buildFilteredNode(TaskItem node, Set<String> targetTaskIds) {
        // A null child yields null, which callers treat as a node to drop.
        if (node == null) {
            return null;
        }
        // 检查当前节点是否在目标ID集合中
        boolean isTargetNode = node.getId() != null && targetTaskIds.contains(node.getId());

        // 递归处理子节点
        List<TaskItem> filteredChildren = new ArrayList<>();
        // Children are filtered before the node is judged, because a node outside the target set
        // survives only when some descendant does. For example, with tree A{B, C{D}} and targets
        // {D}, D is kept, C is kept because of D, B is dropped, and A comes back as A{C{D}}.
        if (node.getChildren() != null) {
            for (TaskItem child : node.getChildren()) {
                // Each kept node is rebuilt as a new TaskItem from its fields. A node left with no
                // surviving children gets null children rather than an empty list.
                TaskItem filteredChild = buildFilteredNode(child, targetTaskIds);
                if (filteredChild != null) {
                    filteredChildren.add(filteredChild);
                }
            }
        }

        // 保留条件：目标节点直接保留，或者存在有效子节点
        if (isTargetNode || !filteredChildren.isEmpty()) {
            // 创建新的过滤后的节点
            return TaskItem.builder()
                    .id(node.getId())
                    .status(node.getStatus())
                    .content(node.getContent())
                    .parentId(node.getParentId())
                    .relatedMessageIDs(node.getRelatedMessageIDs())
                    .children(filteredChildren.isEmpty() ? null : filteredChildren)
                    .build();
        }

        // 不满足保留条件，返回null表示不保留此节点
        return null;
    }
}
