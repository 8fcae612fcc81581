/*
 * Declares an empty class with no members, state or behavior.
 */
package com.zentaza.doctalk.app.doctor.onboarding

class GetFeeActivityKt
