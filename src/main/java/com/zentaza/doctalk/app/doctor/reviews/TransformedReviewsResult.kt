/*
 * Carries the flattened header-and-review list from the view model to its reducer.
 */
package com.zentaza.doctalk.app.doctor.reviews

import com.zentaza.doctalk.common.core.Result

internal class TransformedReviewsResult(
    val uiModels: List<BaseReviewModel>
) : Result()
