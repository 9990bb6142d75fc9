/*
 * Summary statistics for one measured quantity, with Lombok generating the builder, constructors,
 * accessors, equals and toString; every field is boxed, so any of them may be null when unset.
 */
package com.tordenix.intellij.qoder.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Data
@ToString
public class BaseMetric {

    /**
     * 指标里包含的元素数量
     */
    private Long size;

    /**
     * 指标之和
     */
    private Long sum;

    /**
     * 指标平均值
     */
    private Double avg;

    /**
     * 指标正90值（排序后90%位置数值）
     */
    private Long p90;

}
