/*
 * A Result subclass with no fields, used as a marker that nothing changed.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

import com.zentaza.doctalk.common.core.Result

internal class NothingChangedResult : Result()
