package com.tordenix.intellij.cosy.ui.chat.inline;

/**
 * States of the inline chat's bottom buttons and send label: nothing to send, input ready to send,
 * an answer or an edit in progress, and edits waiting to be accepted or rejected.
 */
public enum InlineChatButtonStateEnum {
    INIT,
    CAN_SEND,
    WAIT_FOR_ASK_FINISH,
    WAIT_FOR_EDIT_FINISH,
    NEED_CONFIRM
}
