/*
 * Result pairing whether sending is enabled with the current attached-file model.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Result

internal class InputChangedResult(
        val isSendButtonEnable: Boolean,
        val attachedFileModel: AttachedFileModel
) : Result()
