/*
 * Links one user to a review task, with how that user takes part and that user's own state, both
 * kept as text.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 评审任务的参与人
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TalaReviewTaskParticipant {

    private User participant;

    /**
     * 参与类型, 见 TalaReviewTaskParticipantTypeEnum
     */
    private String type;

    /**
     * 参与人的处理状态, 见 TalaReviewTaskStatusEnum
     */
    private String participantStatus;
}
