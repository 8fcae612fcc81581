/*
 * Holds resource ids for one bottom sheet button: its text color, its label string, and the
 * drawable drawn above the label.
 */
package com.zentaza.doctalk.common.bottomsheetpicker

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class BottomSheetModel(@ColorRes val textColorRes: Int,
                            @StringRes val buttonTextRes: Int,
                            @DrawableRes val buttonDrawableRes: Int)
